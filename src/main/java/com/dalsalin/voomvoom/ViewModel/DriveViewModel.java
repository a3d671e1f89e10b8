/*
 * Builds the user, car-rating, gold-transaction and feedback dependencies and their use cases, and
 * forwards share, rating, rank and feedback actions to them. Three user LiveData sources are
 * merged into one mediator, so the value the UI sees is whichever source emitted last. Two event
 * streams are also managed: the drive summary for sharing, emitted again after storage permission
 * is granted, and the share-golds event raised on resume. The lifecycle methods act only when this
 * object is registered as a lifecycle observer.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.Entity.UserDriveSummaryData;
import com.dalsalin.voomvoom.Data.LocalDb.GoldTransactionLocalDB;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService;
import com.dalsalin.voomvoom.Data.Service.GoldTransactionService;
import com.dalsalin.voomvoom.Data.Service.UserRemoteService;
import com.dalsalin.voomvoom.Domain.DriveUseCase;
import com.dalsalin.voomvoom.Domain.FeedbackUseCase;
import com.dalsalin.voomvoom.Domain.MyFeedbackResults;
import com.dalsalin.voomvoom.Domain.ShareUseCase;
import com.dalsalin.voomvoom.Repository.CarRatingRepository;
import com.dalsalin.voomvoom.Repository.GoldTransactionRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Repository.UserRepository;

import java.util.Map;

public class DriveViewModel extends AndroidViewModel implements LifecycleObserver {

    private static final String TAG = "DriveViewModel";

    /**
     * A MediatorLiveData observes its sources only while it has active observers, so the user
     * sources are not listened to while the UI is not observing.
     */
    private MediatorLiveData<Resource<User>> userMediator = new MediatorLiveData<>();
    private MutableLiveData<Event<Boolean>> shareGoldsEvent = new MutableLiveData<>();
    private MutableLiveData<Event<UserDriveSummaryData>> driveSummaryEvent = new MutableLiveData<>();
    /**
     * Kept after shareMyDrive so that onStoragePermissionEnabled can emit the same summary again;
     * it stays null until shareMyDrive is first called.
     */
    private UserDriveSummaryData userDriveSummaryData;

    private DriveUseCase driveUseCase;
    private final FeedbackUseCase feedbackUseCas;
    private ShareUseCase shareUseCase;

    public DriveViewModel(@NonNull Application application) {
        super(application);

        Context applicationContext = application.getApplicationContext();

        EventAnalytics eventAnalytics = new EventAnalytics(applicationContext);

        FirebaseUserRemoteService userRemoteService = new FirebaseUserRemoteService();
        UserLocalDb userLocalDb = new UserLocalDb();
        UserRemoteService userService = new UserRemoteService(applicationContext);
        // The same repository instance is passed to the drive, share and feedback use cases.
        IUserRepository userRepository = new UserRepository(userRemoteService, userLocalDb, userService);

        CarRatingRepository carRatingRepository = new CarRatingRepository();
        driveUseCase = new DriveUseCase(applicationContext, eventAnalytics, userRepository, carRatingRepository);

        GoldTransactionLocalDB goldTransactionLocalDB = new GoldTransactionLocalDB();
        GoldTransactionService goldTransactionService = new GoldTransactionService();
        GoldTransactionRepository goldTransactionRepository = new GoldTransactionRepository(goldTransactionLocalDB, goldTransactionService);
        shareUseCase = new ShareUseCase(applicationContext, eventAnalytics, userRepository, goldTransactionRepository);

        feedbackUseCas = new FeedbackUseCase(applicationContext, eventAnalytics, userRepository);

        // Forward every user source into the single mediator
        userMediator.addSource(userRepository.getUserAsLiveData(), user -> userMediator.setValue(user));
        // Each source must be a different LiveData object, because adding one that is already a
        // source with a different observer makes MediatorLiveData throw.
        userMediator.addSource(shareUseCase.getUserLiveData(), user -> userMediator.setValue(user));
        userMediator.addSource(driveUseCase.getUserLiveData(), user -> userMediator.setValue(user));
    }

    /** SHARE PHOTO LOGIC **/
    public void handleShareSuccess(boolean shareSuccess) {
        shareUseCase.handleShareSuccess(shareSuccess);
    }

    public void handleShareFailed(boolean shareFailed) {
        shareUseCase.handleShareFailed(shareFailed);
    }

    public void setShareWithImage(boolean withImage) {
        shareUseCase.setShareWithImage(withImage);
    }

    public void setClickedShare(boolean clickedShare) {
        shareUseCase.setClickedShare(clickedShare);
    }

    public void shareMyDrive(UserDriveSummaryData userDriveSummaryData) {
        this.userDriveSummaryData = userDriveSummaryData;
        // A new Event wraps the summary on each call, so observers get a fresh emission even when
        // the same summary is shared twice. setValue requires the main thread.
        driveSummaryEvent.setValue(new Event<>(userDriveSummaryData));
    }

    public void onStoragePermissionEnabled() {
        // Nothing is emitted when permission arrives before any drive summary was shared.
        if (userDriveSummaryData != null) {
            driveSummaryEvent.setValue(new Event<>(userDriveSummaryData));
        }
    }

    public void uploadCarRating(String carId, float rating) {
        driveUseCase.uploadCarRating(carId, rating);
    }

    public void uploadUserRank(Map<String, Object> rankFields) {
        // Forwards the map unchanged to updateUserRank, which differs in name from this method.
        driveUseCase.updateUserRank(rankFields);
    }

    public void sendFeedback(String feedbackMessage, MyFeedbackResults results){
        feedbackUseCas.sendFeedback(feedbackMessage,results);

    }

    public LiveData<Resource<User>> getUserLiveData() {
        return userMediator;
    }

    public LiveData<Event<Boolean>> getShareGoldsEvent() {
        return shareGoldsEvent;
    }

    public LiveData<Event<UserDriveSummaryData>> getMyShareDriveSummary() {
        return driveSummaryEvent;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The golds flag is read before resetShareData runs, so the event reflects the share state
        // as it stood before the reset.
        if (shareUseCase.isShareWithGolds()) {
            shareGoldsEvent.setValue(new Event<>(true));
        }

        shareUseCase.resetShareData();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {}
}
