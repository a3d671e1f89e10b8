/*
 * Forwards end-of-drive results to storage: a car rating goes to the car rating DAO, and a rank
 * map goes to the user repository under the current user's id, each followed by an info log. The
 * constructor tags analytics with the repository's user id, so the repository must already know
 * the user when this is built.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.ICarRatingDao;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.Map;

public class DriveUseCase {
    private static final String TAG = DriveUseCase.class.getSimpleName();
    private ICarRatingDao carRatingDao;
    private MutableLiveData<Resource<User>> mutableUserLiveData;
    private IUserRepository userRepository;

    public DriveUseCase(Context context, IEventAnalytics eventAnalytics, IUserRepository userRepository,
                        ICarRatingDao carRatingDao) {
        this.userRepository = userRepository;
        this.carRatingDao = carRatingDao;
        mutableUserLiveData = new MutableLiveData<>();
        eventAnalytics.setUserIdentifier(this.userRepository.getUserId());
    }

    public LiveData<Resource<User>> getUserLiveData() {
        return mutableUserLiveData;
    }

    /**
     * Hands the id and rating straight to the DAO; the log line runs only after that call returns.
     */
    public void uploadCarRating(String id, float rating) {
        carRatingDao.uploadCarRating(id, rating);
        Logger.logInfo(TAG, "finished update car Ratings");
    }

    /**
     * Looks up the current user on every call and passes that user's id with the map, so getUser
     * must return a user here.
     */
    public void updateUserRank(Map<String, Object> map) {
        User user = userRepository.getUser();
        userRepository.updateUserRank(user.getUId(), map);
        Logger.logInfo(TAG, "finished update VV rank");
    }

    public void dispose() {
    }
}
