/*
 * Serves the weekly top-ten leaderboard and its countdown to the UI, and maps a user's rank to a
 * display index. The user list uses a switchMap over reloadTrigger: each refresh asks the
 * repository for a new LiveData, which replaces the previous source. The weekly countdown is
 * requested once in the constructor and the same DocumentLiveData is handed out on every call. The
 * lifecycle handlers only log, and they fire only if the ViewModel is registered as an observer of
 * a lifecycle.
 */
package com.dalsalin.voomvoom.ViewModel;

import androidx.arch.core.util.Function;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.dalsalin.voomvoom.Controller.Common.DocumentLiveData;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.TopTenETA;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.Data.Service.ITopTenWeeklyService;
import com.dalsalin.voomvoom.Repository.TopTenDailyWeeklyRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class TopTenWeeklyViewModel extends ViewModel implements LifecycleObserver {
    private static final String TAG = "TopTenWeeklyViewModel";
    private MutableLiveData<Boolean> reloadTrigger = new MutableLiveData<>();
    private LiveData<Resource<List<TopTenUser>>> topTenUsersList;
    private ITopTenWeeklyService mTopTenWeeklyRepository;
    /**
     * Cached for the ViewModel's lifetime; unlike the list, refreshTopTenWeeklyUsers does not
     * re-query it.
     */
    private DocumentLiveData<TopTenETA> mWeeklyETA;

    //Constants
    private static final int HIGH_POSTIOTION = 1;
    private static final int MIDDLE_POSTIOTION = 2;
    private static final int LOW_MIDDLE_POSTIOTION = 3;
    private static final int LOW_POSTIOTION = 5;
    public static final int NONE_POSTIOTION = -1;

    public static final int DAY_OF_ETA = 1;
    public static final int WEEK_MAX_DAYS = 7;

    public TopTenWeeklyViewModel() {
        mTopTenWeeklyRepository = new TopTenDailyWeeklyRepository();
        // Requested before the list trigger is seeded, so the countdown source exists before any
        // observer attaches.
        mWeeklyETA = mTopTenWeeklyRepository.getWeeklyETA();

        // The trigger value is ignored; each emission runs getAllWeeklyTopTenUsers again, and
        // switchMap stops forwarding the superseded result.
        topTenUsersList = Transformations.switchMap(reloadTrigger, new Function<Boolean, LiveData<Resource<List<TopTenUser>>>>() {
            @Override
            public LiveData<Resource<List<TopTenUser>>> apply(Boolean reload) {
                return mTopTenWeeklyRepository.getAllWeeklyTopTenUsers();
            }
        });
        // Gives the trigger an initial value, so the first observer of fetchWeeklyTopTen receives
        // data with no extra call.
        refreshTopTenWeeklyUsers();
    }

    public LiveData<Resource<List<TopTenUser>>> fetchWeeklyTopTen() {
        return topTenUsersList;
    }

    public void refreshTopTenWeeklyUsers() {
        // Must be called on the main thread; repeated true values still trigger a reload because
        // setValue dispatches every time.
        reloadTrigger.setValue(true);
    }

    /**
     * Subtracts 3 from ranks above 5, 2 from ranks 3 to 5, and 1 from ranks 1 and 2. For example,
     * pos 9 becomes 6, pos 3 becomes 1 and pos 2 becomes 1. The first case-insensitive uid match
     * decides the result; NONE_POSTIOTION means there was no match or the list was empty.
     */
    public int getCurrentUserPositionToUi(List<TopTenUser> listedUsers, final String uuid) {
        for (TopTenUser user : listedUsers) {
            if (user.getUid().equalsIgnoreCase(uuid)) {
                if (user.getPos() > LOW_POSTIOTION) { //Pos 6 and lower
                    return (int) (user.getPos() - LOW_MIDDLE_POSTIOTION);
                } else if (user.getPos() > MIDDLE_POSTIOTION) { //Pos 3 to 5
                    return (int) (user.getPos() - MIDDLE_POSTIOTION);
                } else { //Pos 1 & 2
                    return (int) (user.getPos() - HIGH_POSTIOTION);
                }
            }
        }
        return NONE_POSTIOTION;
    }

    /**
     * Returns the rank as stored, cast to int, with no band adjustment.
     */
    public int getCurrentUserPosition(List<TopTenUser> listedUsers, final String uuid) {
        for (TopTenUser user : listedUsers) {
            if (user.getUid().equalsIgnoreCase(uuid)) {
                return (int) user.getPos();
            }
        }
        return NONE_POSTIOTION;
    }

    /**
     * Returns the same instance on every call, so every observer shares one countdown stream.
     */
    public DocumentLiveData<TopTenETA> getWeeklyETA() {
        return mWeeklyETA;
    }

    //LifeCycle specific methods-----------------
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Only logs; no work is tied to these lifecycle events.
        Logger.logDebug(TAG, "ON_RESUME observing lifecycle.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Logger.logDebug(TAG, "ON_PAUSE observing lifecycle.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Logger.logDebug(TAG, "ON_STOP observing lifecycle.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Logger.logDebug(TAG, "ON_DESTROY observing lifecycle.");
    }
}
