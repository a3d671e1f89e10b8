/*
 * Combines locally stored packs with a second pack list from the same DAO and with Google Play
 * price details. getLatestPacks saves each pack from getPacksList whose product ID is not yet
 * stored, then re-reads the stored list. The pack LiveData uses that merged result, while the
 * product-ID LiveData uses stored packs only. updatePricesFromGooglePlay copies currency and price
 * fields from each SkuDetails onto the matching stored pack on a separate thread and emits the
 * refreshed list.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.LocalDb.IPacksDao;
import com.dalsalin.voomvoom.Data.Service.IPacksService;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacksRepository implements IPacksRepository {
    private final static String TAG = PacksRepository.class.getSimpleName();
    private IPacksDao packsLocalDao;
    private IPacksService packsService;

    public PacksRepository(IPacksDao packsLocalDao, IPacksService packsService) {
        this.packsLocalDao = packsLocalDao;
        this.packsService = packsService;

    }

    @Override
    public void createPacks() {
        packsLocalDao.createPacks();
    }

    @Override
    public void updatePackTitlesLanguage(Context context) {
        packsLocalDao.updatePackTitlesLanguage(context);
    }

    @Override
    public Packs getPackByID(String productID) {
        return packsLocalDao.getPackByID(productID);
    }

    @Override
    public List<Packs> getAllPacks() {
        return packsLocalDao.getAllPacks();
    }

    @Override
    public List<Packs> getLatestPacks() {
        List<Packs> packsListDirectus = packsLocalDao.getPacksList();
        List<Packs> packsListDB = packsLocalDao.getAllPacks();

        // Stored packs are indexed by product ID so each incoming pack is checked with one lookup.
        // If two stored packs share an ID, the later one wins, which changes nothing here because
        // only presence is tested.
        Map<String, Packs> packsMap = new HashMap();
        for (Packs p : packsListDB)
            packsMap.put(p.getProductId(), p);


        for (Packs newPack : packsListDirectus) {
            Packs oldPack = packsMap.get(newPack.getProductId());
            // Only missing packs are saved. An incoming pack whose ID is already stored is
            // skipped, so its fields do not replace the stored ones. Example: with A and B stored
            // and B and C incoming, only C is saved.
            if (oldPack == null) {
                Logger.logInfo(TAG, "missing : " + newPack.getProductId());
                newPack.save();
                Logger.logInfo(TAG, "added : " + newPack.getProductId());
            }

        }
        // Read again after saving so the returned list includes the packs just added.
        return packsLocalDao.getAllPacks();
    }

    @Override
    public LiveData<Resource<List<Packs>>> getAllPacksAsLiveData() {
        MutableLiveData<Resource<List<Packs>>> liveData = new MutableLiveData<>();

        // getLatestPacks, including its saves, runs on the calling thread before the value is set.
        // setValue must be called from the main thread.
        liveData.setValue(new Resource<>(getLatestPacks()));
        return liveData;
    }

    @Override
    public LiveData<Resource<List<String>>> getPacksProductsId() {
        MutableLiveData<Resource<List<String>>> liveData = new MutableLiveData<>();
        // Built from getAllPacks rather than getLatestPacks, so packs that exist only in the DAO's
        // other list are left out until something saves them.
        List<Packs> packsList = getAllPacks();
        List<String> productsId = new ArrayList<>();
        for (Packs pack : packsList) {
            productsId.add(pack.getProductId());
        }
        liveData.setValue(new Resource<>(productsId));
        return liveData;
    }

    @Override
    public Single<List<Packs>> updatePricesFromGooglePlay(List<SkuDetails> productDetails) {
        return Single.create(emitter -> {
            // Each subscription starts its own plain thread, so the work and the emission both
            // happen on that thread, not on the subscriber's.
            Thread packsThread = new Thread(() -> {
                try {
                    // An empty Play result is not an error: the stored packs are emitted
                    // unchanged.
                    if (productDetails.isEmpty()) {
                        Logger.logInfo(TAG, "packs play store empty");
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(getAllPacks());
                        }
                        return;
                    }
                    for (SkuDetails skuDetails : productDetails) {
                        // Each SkuDetails is matched to a stored pack by productId, and that
                        // pack's price fields are saved. Any exception ends the loop and is sent
                        // to onError, while packs saved before that point keep their new prices.
                        Packs p = getPackByID(skuDetails.productId);
                        p.setCurrency(skuDetails.currency);
                        p.setPriceValue(skuDetails.priceValue);
                        p.setPriceText(skuDetails.priceText);
                        Log.d(TAG, "price: "+p.getPriceText() + " added to local");
                        p.save();
                    }
                    // The stored list is read again after all saves so subscribers get the updated
                    // prices. The isDisposed checks skip emitting to a subscriber that has already
                    // gone away.
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(getAllPacks());
                    }
                    Logger.logInfo(TAG, "packs update from play success");
                } catch (Exception e){
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    Logger.logError(TAG, "unable to update packs from play store", e);
                }
            });
            packsThread.start();
        });
    }

    /**
     * Passed straight to the packs service, whose Single carries the String result of the upload.
     */
    @Override
    public Single<String> uploadPurchasePackToDb(String userUid, PurchaseInfo purchaseInfo, SkuDetails skuDetails) {
        return packsService.uploadPurchasePackToDb(userUid, purchaseInfo, skuDetails);
    }
}
