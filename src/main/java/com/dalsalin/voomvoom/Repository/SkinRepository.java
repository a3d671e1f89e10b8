/*
 * Pairs a local skin DAO with a remote skin service. Local reads (all skins, closed skins, a skin
 * by ID, the applied skin) and local writes go to the DAO. Server reads and the applied-skin
 * upload go to the service as Singles. The LiveData accessors wrap a single DAO read taken at call
 * time. Copying server state into local storage is left to the caller, for example passing
 * fetchPurchasedSkinsFromServer's list to updateSkinsPurchased.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.LocalDb.ISkinDao;
import com.dalsalin.voomvoom.Data.Service.ISkinService;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.List;

public class SkinRepository implements ISkinRepository {
    private static final String TAG = SkinRepository.class.getSimpleName();
    private ISkinDao skinDao;
    private ISkinService skinService;

    public SkinRepository(ISkinDao skinDao, ISkinService skinService) {
        this.skinDao = skinDao;
        this.skinService = skinService;
    }

    @Override
    public void createSkins() {
        skinDao.createSkins();
    }

    @Override
    public List<Skin> getAllSkinsList() {
        return skinDao.getAllSkins();
    }

    @Override
    public LiveData<Resource<List<Skin>>> getAllSkinsListAsLiveData() {
        MutableLiveData<Resource<List<Skin>>> liveData = new MutableLiveData<>();
        // The LiveData holds the list read when this method runs and is never updated afterwards,
        // so callers must call again to see changes. setValue requires the main thread.
        liveData.setValue(new Resource<>(skinDao.getAllSkins()));
        return liveData;
    }

    @Override
    public List<Skin> getAllCloseSkins() {
        return skinDao.getAllCloseSkins();
    }

    @Override
    public Single<Skin> insertSkinOnServer(String userId, Skin skin) {
        // The server and local inserts are independent, so recording an applied skin on both sides
        // needs both calls.
        return skinService.insertAppliedSkin(userId, skin);
    }

    @Override
    public void insertSkinOnLocal(Skin skin) {
        skinDao.insertAppliedSkin(skin);
    }

    @Override
    public Skin getSkinById(String skinId) {
        return skinDao.getSkinById(skinId);
    }

    @Override
    public Single<Skin> getAppliedSkinFromServer(String userId) {
        return skinService.getAppliedSkin(userId);
    }

    @Override
    public Skin getAppliedSkinFromLocal() {
        return skinDao.getAppliedSkin();
    }

    @Override
    public LiveData<Resource<Skin>> getAppliedSkinFromLocalAsLiveData() {
        MutableLiveData<Resource<Skin>> liveData = new MutableLiveData<>();
        // Same one-shot pattern as the skins list: the applied skin is read once and wrapped in a
        // Resource.
        liveData.setValue(new Resource<>(skinDao.getAppliedSkin()));
        return liveData;
    }

    @Override
    public Single<List<Skin>> fetchPurchasedSkinsFromServer(String userId) {
        return skinService.getPurchasedSkins(userId);
    }

    @Override
    public void updateSkinsPurchased(List<Skin> purchasedSkins) {
        skinDao.updateSkinsPurchased(purchasedSkins);
        // Logged after the DAO call returns, so the message means the update finished without
        // throwing.
        Logger.logInfo(TAG, "update purchased skins");
    }

    @Override
    public void updateSkinsTitleLanguage(Context context) {
        skinDao.updateSkinsTitleLanguage(context);
    }
}
