/*
 * Records a finished drive. updateVVData merges the header fields into the user locally and on the
 * server, adds the drive's km to the local drive summary, and sends both the drive history and the
 * summary to the server. It then republishes the user through LiveData; the constructor sets the
 * analytics user identifier once.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Model.DriveHistory;
import com.dalsalin.voomvoom.Repository.IDriveSummaryRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.Map;

public class VoomVoomUseCase {

    private static final String TAG  = VoomVoomUseCase.class.getSimpleName();
    private IEventAnalytics     eventAnalytics;
    private IUserRepository     userRepository;
    private IDriveSummaryRepository
                                driveSummaryRepository;
    private Context             context;
    private MutableLiveData<Resource<User>> mutableUserLiveData;

    public VoomVoomUseCase(Context              context,
                           IEventAnalytics      eventAnalytics,
                           IUserRepository      userRepository,
                           IDriveSummaryRepository
                                                driveSummaryRepository ) {
        this.eventAnalytics                  = eventAnalytics;
        this.userRepository                  = userRepository ;
        this.driveSummaryRepository          = driveSummaryRepository;
        this.context                         = context;
        this.mutableUserLiveData             = new MutableLiveData<>();

        // The identifier is set once, at construction, from whichever user id the repository holds
        // at that time.
        this.eventAnalytics.setUserIdentifier(this.userRepository.getUserId());
    }

    /**
     * Must be called on the main thread, because it uses setValue. It also needs a stored user,
     * since that user's id is read before anything is written.
     */
    public void updateVVData(Map<String, Object> header, DriveHistory driveHistory) {

        User user = userRepository.getUser();
        userRepository.updateUserDetailsOnLocal(header);
        userRepository.updateUserDetailsOnServer(user.getUId(), header);
        // The drive is added to the local summary before getDriveSummary is read for the server
        // call below, so the summary sent is the one taken after this drive is added.
        driveSummaryRepository.insertDriveToDriveSummary(driveHistory.getProductId(), driveHistory.getKm());
        driveSummaryRepository.updateVVDriveHistoryToServer(user.getUId(),driveHistory);

        driveSummaryRepository.updateVVDriveSummaryToServer(user.getUId(), driveHistory.getProductId(),driveSummaryRepository.getDriveSummary());

        // The user is read again so observers receive the fields merged from the header.
        mutableUserLiveData.setValue(new Resource<>(userRepository.getUser()));

        Logger.logInfo(TAG, "finished update VV data");
    }

    public LiveData<Resource<User>> getUserLiveData() { return mutableUserLiveData;    }

    public void dispose() {

    }

}
