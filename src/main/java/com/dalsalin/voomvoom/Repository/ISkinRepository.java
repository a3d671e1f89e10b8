/*
 * Contract for skins: creating them, listing all or closed ones, reading the applied skin locally
 * or from the server, and storing and updating purchases. Server calls are keyed by user id and
 * return RxJava Singles.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Skin;

import io.reactivex.Single;

import java.util.List;

public interface ISkinRepository {

    void createSkins();



    //----- READ operation -----//

    List<Skin> getAllSkinsList();

    List<Skin> getAllCloseSkins();

    LiveData<Resource<List<Skin>>> getAllSkinsListAsLiveData();

    Skin getAppliedSkinFromLocal();

    LiveData<Resource<Skin>> getAppliedSkinFromLocalAsLiveData();

    /**
     * Server counterpart of the two local applied-skin reads, keyed by user id.
     */
    Single<Skin> getAppliedSkinFromServer(String uid);

    Skin getSkinById(String selectedSkinId);


    //---- UPDATE operation -----//
    Single<Skin> insertSkinOnServer(String userID, Skin skin);

    void insertSkinOnLocal(Skin skin);

    void updateSkinsPurchased(List<Skin> purchasedSkins);

    /**
     * Takes the Firebase Auth user id.
     */
    Single<List<Skin>> fetchPurchasedSkinsFromServer(String firebaseAuthUID);

    void updateSkinsTitleLanguage(Context context);


}
