/*
 * Declares pack operations: listing, lookup by product id, creating packs, retitling them for a
 * Context's language and deleting all.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Packs;

import java.util.List;

public interface IPacksDao {
    List<Packs> getAllPacks();

    Packs getPackByID(String productId);

    List<Packs> getPacksList();

    void createPacks();

    void updatePackTitlesLanguage(Context context);

    void deleteAllPacks();
}
