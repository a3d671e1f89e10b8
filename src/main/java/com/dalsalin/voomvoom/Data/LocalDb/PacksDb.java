/*
 * Seeds, localizes and looks up the purchasable packs kept in local storage. createPacks replaces
 * any stored rows with the fixed catalog from getPacksList, sorted by Packs' own ordering before
 * saving. updatePackTitlesLanguage later rewrites the stored titles from string resources of the
 * Context it is given. getPackByID scans all stored packs for a product id that matches
 * case-insensitively.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PacksDb implements IPacksDao {
    private final static String TAG = PacksDb.class.getSimpleName();

    /**
     * Kept for the object's lifetime and used only to resolve title strings in getPacksList.
     */
    private Context ctx;

    public PacksDb(Context context) {
        this.ctx = context;
    }

    @Override
    public List<Packs> getAllPacks() {
        return Packs.listAll(Packs.class);
    }

    @Override
    public void createPacks() {
        try {
            // Wiping first means repeated calls replace the rows rather than append fresh copies
            // of the catalog; the size check only skips the delete when the table is already
            // empty.
            if (getAllPacks().size() > 0)
                deleteAllPacks();
            List<Packs> list = getPacksList();
            // Relies on Packs' compareTo, so rows are saved in that order rather than in the order
            // the catalog builds them.
            Collections.sort(list);
            for (Packs pack : list) {
                pack.save();
            }
            Logger.logInfo(TAG, "Packs created Succefully");
        } catch (Exception ex) {
            // A failure partway through the save loop leaves the table partly seeded, because rows
            // saved before the exception stay.
            Logger.logError(TAG, "Crash on creating new packs", ex);
        }
    }

    @Override
    public void updatePackTitlesLanguage(Context context) {
        List<Packs> list = Packs.listAll(Packs.class);

        // Only the six base product ids get a new title. Discounted variants such as
        // all_in_mix_car_package_30_percent_off match no branch and keep their stored title, yet
        // every pack is still saved.
        for (Packs pack : list) {
            // There is no try here, so a stored pack with a null product id throws out to the
            // caller.
            if (pack.getProductId().equalsIgnoreCase("low_cost_package")) {
                pack.setTitle(context.getString(R.string.dialog_buy_500_pack_title));
            } else if (pack.getProductId().equalsIgnoreCase("profitable_package")) {
                pack.setTitle(context.getString(R.string.dialog_buy_1000_pack_title));

            }  else if (pack.getProductId().equalsIgnoreCase("all_in_muscle_car_package")) {
                pack.setTitle(context.getString(R.string.dialog_buy_3500_pack_title));
            } else if ( pack.getProductId().equalsIgnoreCase("all_in_mix_car_package")) {
                pack.setTitle(context.getString(R.string.dialog_buy_6000_pack_title));
            }else if ( pack.getProductId().equalsIgnoreCase("all_in_sports_car_package")) {
                pack.setTitle(context.getString(R.string.dialog_buy_10000_pack_title));
            } else if ( pack.getProductId().equalsIgnoreCase("all_in_one_package")) {
                pack.setTitle(context.getString(R.string.dialog_buy_15000_pack_title));
            }
            pack.save();

        }
        Logger.logInfo(TAG, "updateLangPackTitles sucess");

    }

    @Override
    public void deleteAllPacks() {
        Packs.deleteAll(Packs.class);
    }

    @Override
    public List<Packs> getPacksList() {
        // Builds new, unsaved objects on each call. Each discounted variant reuses its base pack's
        // title resource and first number, and differs only in its id and in the second number,
        // which equals the percentage in the id.
        List<Packs> packs = new ArrayList<>();

        // If a string lookup throws, the packs added before it are still returned, so the list can
        // be short rather than empty.
        try {
            packs.add(new Packs("low_cost_package", ctx.getString(R.string.dialog_buy_500_pack_title), 500, -1, true));
            packs.add(new Packs("profitable_package", ctx.getString(R.string.dialog_buy_1000_pack_title), 1000, -1, true));
            packs.add(new Packs("all_in_muscle_car_package", ctx.getString(R.string.dialog_buy_3500_pack_title), 4000, -1, true));
            packs.add(new Packs("all_in_mix_car_package", ctx.getString(R.string.dialog_buy_6000_pack_title), 6000, 0, true));
            packs.add(new Packs("all_in_mix_car_package_30_percent_off", ctx.getString(R.string.dialog_buy_6000_pack_title), 6000, 30, true));
            packs.add(new Packs("all_in_mix_car_package_50_percent_off", ctx.getString(R.string.dialog_buy_6000_pack_title), 6000, 50, true));
            packs.add(new Packs("all_in_mix_car_package_70_percent_off", ctx.getString(R.string.dialog_buy_6000_pack_title), 6000, 70, true));

            packs.add(new Packs("all_in_sports_car_package", ctx.getString(R.string.dialog_buy_10000_pack_title), 12000, 0, true));
            packs.add(new Packs("all_in_sports_car_package_30_percent_off", ctx.getString(R.string.dialog_buy_10000_pack_title), 12000, 30, true));
            packs.add(new Packs("all_in_sports_car_package_50_percent_off", ctx.getString(R.string.dialog_buy_10000_pack_title), 12000, 50, true));
            packs.add(new Packs("all_in_sports_car_package_70_percent_off", ctx.getString(R.string.dialog_buy_10000_pack_title), 12000, 70, true));


            packs.add(new Packs("all_in_one_package", ctx.getString(R.string.dialog_buy_15000_pack_title), 20000, 0, true));
            packs.add(new Packs("all_in_one_package_30_percent_off", ctx.getString(R.string.dialog_buy_15000_pack_title), 20000, 30, true));
            packs.add(new Packs("all_in_one_package_50_percent_off", ctx.getString(R.string.dialog_buy_15000_pack_title), 20000, 50, true));
            packs.add(new Packs("all_in_one_package_70_percent_off", ctx.getString(R.string.dialog_buy_15000_pack_title), 20000, 70, true));

        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on get Packs List", ex);
        }
        return packs;
    }

    @Override
    public Packs getPackByID(String productId) {
        List<Packs> packs;
        try {
            // A null productId throws inside the try and is logged, so null and empty ids both
            // yield null.
            if (!productId.isEmpty()) {
                packs = Packs.listAll(Packs.class);
                for (Packs pack : packs) {
                    // The first case-insensitive match wins; a stored pack with a null id throws,
                    // which ends the search and returns null.
                    if (pack.getProductId().equalsIgnoreCase(productId)) {
                        return pack;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on getPackByID", e);
        }
        return null;
    }
}
