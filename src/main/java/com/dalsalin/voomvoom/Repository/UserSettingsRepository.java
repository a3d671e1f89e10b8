/*
 * Passes settings calls straight to the injected DAO, adding no state of its own.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.LocalDb.IUserSettingsDao;

public class UserSettingsRepository implements IUserSettingsRepository {

    private IUserSettingsDao userSettingsDao;

    public UserSettingsRepository(IUserSettingsDao userSettingsDao) {
        this.userSettingsDao = userSettingsDao;
    }

    @Override
    public Settings createUserSettings() {
        return userSettingsDao.createUserSettings();
    }

    @Override
    public Settings getUserSettings() {
        return userSettingsDao.getUserSettings();
    }

    @Override
    public void updateLocalLangCode(String langCode) {
        userSettingsDao.updateLocalLangCode(langCode);
    }

    @Override
    public LiveData<Resource<Settings>> getUserSettingsAsLiveData() {
        MutableLiveData<Resource<Settings>> liveData = new MutableLiveData<>();
        // Snapshot taken once at call time and set with setValue, so this must run on the main
        // thread, and later changes are not pushed to observers.
        liveData.setValue(new Resource<>(userSettingsDao.getUserSettings()));
        return liveData;
    }
}
