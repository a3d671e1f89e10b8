/*
 * Rewards the user with 20 coins for a share, capped by a running share total, and reports each
 * share to analytics. The caller first sets the share flags, then reports the outcome through
 * handleShareSuccess or handleShareFailed, reads isShareWithGolds and finally calls
 * resetShareData. A coin reward updates the local user, writes a gold transaction, pushes the
 * balance to the server and posts the refreshed user to getUserLiveData.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.FieldValue;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Model.GoldTransaction;
import com.dalsalin.voomvoom.Repository.IGoldTransactionRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

public class ShareUseCase {
    private static final String TAG = ShareUseCase.class.getSimpleName();
    /**
     * Set by the caller before the outcome arrives; it lets a share that is reported as failed
     * still earn coins.
     */
    private boolean shareWithImage;
    private boolean clickShare;
    /**
     * True only after a reward was granted for the current share; isShareWithGolds combines it
     * with clickShare.
     */
    private boolean shareIsOk;
    private MutableLiveData<Resource<User>> mutableUserLiveData;
    private Context context;
    private IUserRepository userRepository;
    private IEventAnalytics eventAnalytics;
    private IGoldTransactionRepository goldTransactionRepository;
    private final CompositeDisposable allDisposables = new CompositeDisposable();


    public ShareUseCase(Context context, IEventAnalytics eventAnalytics, IUserRepository userRepository
            , IGoldTransactionRepository goldTransactionRepository) {
        this.context = context;
        this.eventAnalytics = eventAnalytics;
        this.userRepository = userRepository;
        this.goldTransactionRepository = goldTransactionRepository;
        mutableUserLiveData = new MutableLiveData<>();
    }


    public void handleShareSuccess(boolean fromMainScreen) {
        try {
            User user = userRepository.getUser();
            // avoid share more then 500 coins
            if (user != null && user.getShareGolds() < 500) {
                if (fromMainScreen) {
                    uploadShareGolds("share_drive", 20);
                } else {
                    uploadShareGolds("share", 20);
                }
                shareIsOk = true;
            }

            // update firebase
            appShareCoinsEvent(fromMainScreen);

            Logger.logInfo(TAG, " share was successfully");
        } catch (Exception e) {
            shareIsOk = false;
            Logger.logError(TAG, "crash on activity result from share", e);
        }
    }


    /**
     * Without shareWithImage the share counts as canceled and shareIsOk is cleared; with it, the
     * same reward path as handleShareSuccess runs.
     */
    public void handleShareFailed(boolean fromMainScreen) {
        // in case the share was complete but reported as canceled
        if (shareWithImage) {
            try {
                User user = userRepository.getUser();
                // avoid share more then 500 coins
                if (user != null && user.getShareGolds() < 500) {
                    if (fromMainScreen) {
                        uploadShareGolds("share_drive", 20);
                    } else {
                        uploadShareGolds("share", 20);
                    }
                    shareIsOk = true;
                }

                // update firebase
                appShareCoinsEvent(fromMainScreen);

                Logger.logInfo(TAG, " share was successfully");

            } catch (Exception e) {
                shareIsOk = false;
                Logger.logError(TAG, "crash on activity result from share", e);
            }
        } else {
            shareIsOk = false;
        }
        Logger.logInfo(TAG, " share was canceled");
    }


    private void appShareCoinsEvent(boolean fromMainScreen) {
        try {
            // The reported value is 20 on every call, the same as the coin reward, even when the
            // cap blocked the reward.
            double default100 = 20;
            Bundle params = new Bundle();
            params.putDouble("value", default100);

            // update specific catch separately
            if (fromMainScreen) {
                eventAnalytics.firebasePushEvent("share_main_event", params);
            } else {
                eventAnalytics.firebasePushEvent("share_drive_event", params);
            }

            // update general catch separately
            eventAnalytics.firebasePushEvent("share", params);


            Logger.logDebug(TAG, "share coin event");
        } catch (Exception e) {
            Logger.logError(TAG, "crash on appShareEvent", e);
        }
    }


    public void setShareWithImage(boolean keyShareWithImage) {
        shareWithImage = keyShareWithImage;
    }

    public void setClickedShare(boolean keyClicked) {
        clickShare = keyClicked;
    }

    /**
     * Both a recorded click and a granted reward are needed.
     */
    public boolean isShareWithGolds() {
        return (clickShare && shareIsOk);
    }

    public void resetShareData() {
        shareIsOk = false;
        shareWithImage = false;
        clickShare = false;
    }

    /**
     * The total and the share counter grow by the same reward, so 100 golds and 40 share golds
     * become 120 and 60. Only the local record is written here; uploadTransacationGold then
     * receives a fresh getUser result, so the server map is built from the repository's current
     * values.
     */
    public void uploadShareGolds(String eventName, int goldsReward) {
        User user = userRepository.getUser();
        int shareGolds = user.getShareGolds();
        shareGolds += goldsReward;
        int golds = user.getGolds();
        golds += goldsReward;

        Map<String, Object> mapToUpdate = new HashMap<>();
        mapToUpdate.put(User.GOLDS, golds);
        mapToUpdate.put(User.SHARE_GOLD, shareGolds);
        userRepository.updateUserDetailsOnLocal(mapToUpdate);

        appEarnVirtualGoldsEvent(eventName, goldsReward);
        uploadTransacationGold(userRepository.getUser(), eventName, goldsReward);
        Logger.logDebug(TAG, "Golds: " + golds + " share: " + shareGolds);
    }


    public void uploadTransacationGold(User user, String eventName, int goldsReward) {
        // The repository builds the transaction, which is stored under the user's uid before the
        // balance is pushed to the server.
        GoldTransaction goldTransaction = goldTransactionRepository.addGoldTransaction(eventName, goldsReward);
        goldTransactionRepository.updateGoldTransaction(user.getUId(), goldTransaction.ToMap());

        // update server share coins
        Map<String, Object> mapToUpdateServer = new HashMap<>();
        mapToUpdateServer.put(User.GOLDS, user.getGolds());
        mapToUpdateServer.put(User.SHARE_GOLD, user.getShareGolds());
        mapToUpdateServer.put(User.LAST_ACTIVE_DATE, FieldValue.serverTimestamp());
        userRepository.updateUserDetailsOnServer(user.getUId(), mapToUpdateServer);

        Logger.logInfo(TAG, "upload golds Trans and update user balance");
        // Posts a fresh read so observers see the balance after the update.
        mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
    }


    /**
     * Analytics failures are logged and swallowed, so a reporting error does not stop
     * uploadTransacationGold, which runs after this in uploadShareGolds.
     */
    public void appEarnVirtualGoldsEvent(String name, int value) {
        try {
            Bundle params = new Bundle();
            params.putString("virtual_currency_name", name);
            params.putInt("value", value);
            eventAnalytics.firebasePushEvent("earn_virtual_currency", params);
            Logger.logDebug(TAG, "earn virtual golds  event");
        } catch (Exception e) {
            Logger.logError(TAG, "crash on appEarnGoldsEvent", e);
        }
    }


    public LiveData<Resource<User>> getUserLiveData() {
        return mutableUserLiveData;
    }


    /**
     * clear, rather than dispose, cancels the contained subscriptions while keeping the container
     * usable for later additions.
     */
    public void dispose() {
        if (!allDisposables.isDisposed()) {
            allDisposables.clear();
        }
    }
}
