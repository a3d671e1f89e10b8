/*
 * Serves the daily top-ten leaderboard to the UI and maps a user's rank to a display index. The
 * current list comes from a switchMap over reloadTrigger: each refresh pushes a value, which makes
 * the repository produce a fresh LiveData that replaces the previous source. Yesterday's list and
 * the daily countdown are fetched straight from the repository on each call, outside that reload
 * path. The two position helpers scan a list already delivered to the UI, matching the user id
 * without regard to case.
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

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Controller.Common.StateLiveData;
import com.dalsalin.voomvoom.Data.Entity.TopTenETA;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.Data.Service.ITopTenDailyService;
import com.dalsalin.voomvoom.Repository.TopTenDailyDailyRepository;

import java.util.List;

public class TopTenDailyViewModel extends ViewModel implements LifecycleObserver {
    private static final String TAG = "TopTenDailyViewModel";
    /**
     * The Boolean's value is never read; any setValue, even a repeated true, counts as a reload
     * request.
     */
    private MutableLiveData<Boolean> reloadTrigger = new MutableLiveData<>();
    private LiveData<Resource<List<TopTenUser>>> topTenUsersList;
    private ITopTenDailyService mTopTenRepository;

    //Constants
    public static final int MAX_USERS_REWARDED = 10;
    public static final int TOP_TEN_HALF_USERS = 50;
    private static final int HIGH_POSTIOTION = 1;
    private static final int MIDDLE_POSTIOTION = 2;
    private static final int LOW_MIDDLE_POSTIOTION = 3;
    private static final int LOW_POSTIOTION = 5;

    public static final int NONE_POSTIOTION = -1;

    public TopTenDailyViewModel() {
        mTopTenRepository = new TopTenDailyDailyRepository();

        // Runs the repository query once an observer is active and again on every later trigger
        // value; switchMap drops the previous source, so only the newest query's results reach
        // observers.
        topTenUsersList = Transformations.switchMap(reloadTrigger, new Function<Boolean, LiveData<Resource<List<TopTenUser>>>>() {
            @Override
            public LiveData<Resource<List<TopTenUser>>> apply(Boolean reload) {
                return mTopTenRepository.getAllDailyTopTenUsers();
            }
        });
        // Seeds the trigger so the first observer of fetchDailyTopTen gets data without having to
        // call refresh itself.
        refreshTopTenDailyUsers();
    }

    public LiveData<Resource<List<TopTenUser>>> fetchDailyTopTen() {
        return topTenUsersList;
    }

    public void refreshTopTenDailyUsers() {
        // setValue must run on the main thread, which is LiveData's rule for this call.
        reloadTrigger.setValue(true);
    }

    /**
     * Goes straight to the repository, so refreshTopTenDailyUsers does not reload it.
     */
    public StateLiveData<List<TopTenUser>> fetchYesterdayTopTen() {
        return mTopTenRepository.getAllYesterdayTopTenUsers();
    }

    public LiveData<Resource<TopTenETA>> getDailyTopTenETA() {
        return mTopTenRepository.getDailyETA();
    }

    /**
     * Maps a rank to a UI index by subtracting 1, 2 or 3 depending on the band the rank falls in.
     * For example, pos 8 gives 8-3=5, pos 4 gives 4-2=2 and pos 1 gives 1-1=0. listedUsers must be
     * non-null, and each listed user needs a non-null uid because equalsIgnoreCase is called on
     * it. Only the first user whose uid matches is used.
     */
    public int getCurrentUserPositionToUi(List<TopTenUser> listedUsers, String uid) {
        for (TopTenUser user : listedUsers) {
            if (user.getUid().equalsIgnoreCase(uid)) {
                if (user.getPos() > LOW_POSTIOTION) { //Pos 6 and lower
                    return (int) (user.getPos() - LOW_MIDDLE_POSTIOTION);
                } else if (user.getPos() > MIDDLE_POSTIOTION) { //Pos 3 to 5
                    return (int) (user.getPos() - MIDDLE_POSTIOTION);
                } else { //Pos 1 & 2
                    return (int) (user.getPos() - HIGH_POSTIOTION);
                }
            }
        }
        // Returned for an empty list or when no uid matches.
        return NONE_POSTIOTION;
    }

    /**
     * Returns the raw rank of the first matching uid, narrowed to int, or NONE_POSTIOTION if there
     * is none.
     */
    public int getCurrentUserPosition(List<TopTenUser> listedUsers, String uid) {
        for (TopTenUser user : listedUsers) {
            if (user.getUid().equalsIgnoreCase(uid)) {
                return (int) user.getPos();
            }
        }
        return NONE_POSTIOTION;
    }


    //LifeCycle specific methods-----------------
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    /**
     * These handlers run only if the ViewModel is added as a lifecycle observer, and all of them
     * are empty.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

}
