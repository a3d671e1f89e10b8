/*
 * Decides when to ask the driver for app feedback and routes the answer. checkForFeedback reads
 * three first-driving flags from SharedDataManager along with the user's distance, and emits a
 * delayed show-feedback event when a threshold is crossed. sendFeedback turns the chosen option
 * into one of four one-shot LiveData events and sends the text to the server on the io scheduler.
 * A successful send marks the user as having feedback locally, pushes analytics events and posts a
 * result; dispose cancels the pending send.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class FeedbackUseCase {
    private static final String TAG = FeedbackUseCase.class.getSimpleName();
    /**
     * Public, unlike the other keys. Here it is read with a default of true and is only set false
     * in the has-feedback branch.
     */
    public static final String PREF_FIRST_DRIVING_OBD_2_KM = "PREF_FIRST_DRIVING_OBD_2_KM";
    private static final String PREF_FIRST_DRIVING_1_KM = "PREF_FIRST_DRIVING_1_KM";
    private static final String PREF_FIRST_DRIVING_10_KM = "PREF_FIRST_DRIVING_10_KM";
    private static final double FIRST_DRIVING_1_KM = 1.0;
    private static final double FIRST_DRIVING_10_KM = 10.0;
    /**
     * The value carried by the show-feedback event in both threshold branches; the observer
     * decides how to apply it.
     */
    private static final long DELAY = 2500L;
    private Disposable disposableFeedback;
    private MutableLiveData<Event<Boolean>> mutableShowBTWarningLiveData;
    private MutableLiveData<Event<Boolean>> mutableShowCarSettingsLiveData;
    private MutableLiveData<Event<Boolean>> mutableShowRatingLiveData;
    private MutableLiveData<Event<Boolean>> mutableShowTutorialVideoLiveData;
    private MutableLiveData<Event<Boolean>> mutableFeedbackResultLiveData;
    private MutableLiveData<Event<Long>> mutableShowFeedbackLiveData;
    private Context context;
    private IEventAnalytics eventAnalytics;
    private IUserRepository userRepository;

    public FeedbackUseCase(Context context, IEventAnalytics eventAnalytics,
                           IUserRepository userRepository) {
        this.eventAnalytics = eventAnalytics;
        this.userRepository = userRepository;
        this.context = context;
        mutableShowBTWarningLiveData = new MutableLiveData<>();
        mutableShowCarSettingsLiveData = new MutableLiveData<>();
        mutableShowRatingLiveData = new MutableLiveData<>();
        mutableShowTutorialVideoLiveData = new MutableLiveData<>();
        mutableFeedbackResultLiveData = new MutableLiveData<>();
        mutableShowFeedbackLiveData = new MutableLiveData<>();

    }

    /**
     * All flags default to true, so a fresh install counts as first for all three. Example with
     * all flags true: distance 12.0 takes the 10 km branch, shows the dialog and clears the 1 km
     * and 10 km flags but not the OBD flag. Distance 5.0 takes the 1 km branch and clears only
     * that flag. Distance 0.8, or exactly 1.0, does nothing, because both tests are strict.
     */
    public void checkForFeedback() {
        //check first driving
        boolean isFirst1Km = SharedDataManager.get().getBoolean(PREF_FIRST_DRIVING_1_KM, true);
        boolean isFirstObd2Km = SharedDataManager.get().getBoolean(PREF_FIRST_DRIVING_OBD_2_KM, true);
        boolean isFirst10Km = SharedDataManager.get().getBoolean(PREF_FIRST_DRIVING_10_KM, true);
        User user = userRepository.getUser();
        if (isFirst1Km || isFirst10Km || isFirstObd2Km) {
            if (!user.isHasFeedback()) {
                Map<String, Object> updateFeedbackValue = new HashMap<>();
                updateFeedbackValue.put(User.HAS_FEEDBACK, true);
                double userKm = user.getDistance();
                // Checked before the 1 km case, so any distance over 10 clears both the 1 km and
                // 10 km flags in one call.
                if (userKm > FIRST_DRIVING_10_KM && isFirst10Km) {
                    showFeedbackDialog(DELAY);
                    SharedDataManager.get().putBoolean(PREF_FIRST_DRIVING_1_KM,
                            false);
                    SharedDataManager.get().putBoolean(PREF_FIRST_DRIVING_10_KM,
                            false);
                    // Sets HAS_FEEDBACK in the local user details only; no server call is made on
                    // this path.
                    userRepository.updateUserDetailsOnLocal(updateFeedbackValue);
                } else if (isFirst1Km && userKm > FIRST_DRIVING_1_KM) {
                    showFeedbackDialog(DELAY);
                    SharedDataManager.get().putBoolean(PREF_FIRST_DRIVING_1_KM,
                            false);
                    userRepository.updateUserDetailsOnLocal(updateFeedbackValue);
                }
            } else {
                // When a user already has feedback on record, all three flags are cleared, so
                // later calls stop at the outer test.
                Logger.logInfo(TAG, " Has feedback");
                SharedDataManager.get().putBoolean(PREF_FIRST_DRIVING_1_KM,
                        false);
                SharedDataManager.get().putBoolean(PREF_FIRST_DRIVING_OBD_2_KM,
                        false);
                SharedDataManager.get().putBoolean(PREF_FIRST_DRIVING_10_KM,
                        false);
            }
        }
    }

    /**
     * Uses setValue rather than postValue, so it must be called on the main thread; the Event
     * wrapper carries the delay to the observer.
     */
    public void showFeedbackDialog(long delay) {
        mutableShowFeedbackLiveData.setValue(new Event<>(delay));
    }

    /**
     * Only the first true flag, in the order rate, car settings, tutorial video, BT warning,
     * produces an event; for example, rate and warningBt both true fires only the rating event.
     * The text is sent whatever the flags are. UI events are set on the caller's thread, while the
     * server outcome arrives later through postValue from the io thread.
     */
    public void sendFeedback(String txtFeedback, MyFeedbackResults myFeedbackResults) {
        if (myFeedbackResults.isRate()) {
            mutableShowRatingLiveData.setValue(new Event<>(true));
        } else if (myFeedbackResults.isCarSettings()) {
            mutableShowCarSettingsLiveData.setValue(new Event<>(true));
        } else if (myFeedbackResults.isTutorialVideo()) {
            mutableShowTutorialVideoLiveData.setValue(new Event<>(true));
        } else if (myFeedbackResults.isWarningBt()) {
            mutableShowBTWarningLiveData.setValue(new Event<>(true));
        }
        User user = userRepository.getUser();
        // Assigning here drops the reference to any earlier subscription, so dispose can cancel
        // only the latest send.
        disposableFeedback = userRepository.sendFeedbackToServer(user.getUId(), user.getEmail(),
                txtFeedback)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUserResponse, t -> {
                    // On failure the throwable is posted to the result stream in place of true,
                    // and the error is logged.
                    mutableFeedbackResultLiveData.postValue(new Event<>(t));
                    Logger.logError(TAG, "error on getting user from feedback reult", t);
                });

    }

    /**
     * Runs on the io thread, which is why the result goes out with postValue; the returned user is
     * used only for its id in the log.
     */
    private void handleUserResponse(User user) {
        Logger.logDebug(TAG, "update user feedback with :" + user.getUId());
        Map<String, Object> updateFeedbackValue = new HashMap<>();
        updateFeedbackValue.put(User.HAS_FEEDBACK, true);
        userRepository.updateUserDetailsOnLocal(updateFeedbackValue);
        appFeedbackDialogEvent();
        mutableFeedbackResultLiveData.postValue(new Event<>(true));
    }

    /**
     * Sends an empty Bundle to both analytics backends. Any exception is logged and swallowed, so
     * an analytics failure cannot stop the result post that follows in handleUserResponse.
     */
    private void appFeedbackDialogEvent() {
        try {
            Bundle params = new Bundle();
            eventAnalytics.firebasePushEvent("feedback_mail_event", params);
            eventAnalytics.facebookPushEvent("fb_mobile_rate", params);
        } catch (Exception e) {
            Logger.logError(TAG, "crash on appFeedbackDialogEvent", e);
        }

    }

    public LiveData<Event<Boolean>> getShowBTWarningResult() {
        return mutableShowBTWarningLiveData;
    }

    public LiveData<Event<Boolean>> getShowCarSettingsResult() {
        return mutableShowCarSettingsLiveData;
    }

    public LiveData<Event<Boolean>> getShowRateResult() {
        return mutableShowRatingLiveData;
    }

    public LiveData<Event<Boolean>> getShowTutorialResult() {
        return mutableShowTutorialVideoLiveData;
    }

    public LiveData<Event<Boolean>> getFeedbackResult() {
        return mutableFeedbackResultLiveData;
    }
    public LiveData<Event<Long>> getShowFeedbackResult() {
        return mutableShowFeedbackLiveData;
    }

    /**
     * Does nothing when no send was started, or when the last one already finished or was
     * disposed.
     */
    public void dispose() {
        if (disposableFeedback != null && !disposableFeedback.isDisposed()) {
            disposableFeedback.dispose();
        }
    }

}
