/*
 * Declares skin operations: listing all, closed or listed skins, getting the applied skin or one
 * by product id, creating and deleting skins, marking purchases, storing the applied skin and
 * retitling.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Skin;

import java.util.List;

public interface ISkinDao {

    List<Skin> getAllSkins();

    List<Skin> getAllCloseSkins();

    List<Skin> getSkinsList();

    Skin getAppliedSkin();

    Skin getSkinById(String productId);

    List<Skin> createSkins();

    void deleteAllSkins();

    void updateSkinsPurchased(List<Skin> skinsPurchased);

    void updateSkinPurchased(String productId);

    Skin insertAppliedSkin(Skin defSkin);

    void updateSkinsTitleLanguage(Context context);
}
