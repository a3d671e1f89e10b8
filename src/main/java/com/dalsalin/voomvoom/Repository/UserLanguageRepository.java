/*
 * Exposes the local language records through the repository interface by passing each call
 * straight to the injected DAO, adding no caching or threading of its own.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.LocalLang;
import com.dalsalin.voomvoom.Data.LocalDb.IUserLanguageDao;

import java.util.List;

public class UserLanguageRepository implements IUserLanguageRepository {
    private IUserLanguageDao userLanguage;
    public UserLanguageRepository(IUserLanguageDao userLangDao) {
        this.userLanguage = userLangDao;
    }

    @Override
    public void createUserLang() {
        userLanguage.createUserLang();
    }

    @Override
    public void updateLocalLang(String langId) {
        userLanguage.updateLocalLang(langId);
    }

    @Override
    public LocalLang getLocalLang() {
        return userLanguage.getLocalLang();
    }

    @Override
    public List<LocalLang> getAllUserLang() {
        return userLanguage.getAllUserLang();
    }

    @Override
    public LiveData<Resource<List<LocalLang>>> getAllUserLangAsLiveData() {
        // Wraps a one-time read: later DAO changes do not reach observers, and setValue needs the
        // main thread, so the DAO read runs there too.
        MutableLiveData<Resource<List<LocalLang>>> liveData = new MutableLiveData<>();
        liveData.setValue(new Resource<>(userLanguage.getAllUserLang()));
        return liveData;
    }
}
