/*
 * Stores the skin catalog and tracks which skins are paid for and which one is applied.
 * createSkins replaces the stored rows with the fixed list from getSkinsList, and
 * updateSkinsTitleLanguage re-localizes their text from a given Context. Each lookup method scans
 * every stored row on each call and matches product ids case-insensitively. insertAppliedSkin sets
 * the applied flag on rows matching the given id and clears it on all the others. The purchase
 * methods only ever set paid flags, then save the rows.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SkinLocalDb implements ISkinDao {
    private final static String TAG = SkinLocalDb.class.getSimpleName();
    /**
     * Used only by getSkinsList to resolve resource strings; updateSkinsTitleLanguage uses its own
     * parameter of the same name instead.
     */
    private Context context;

    public SkinLocalDb(Context context) {
        this.context = context;
    }

    @Override
    public List<Skin> getAllSkins() {
        return Skin.listAll(Skin.class);
    }

    @Override
    public List<Skin> getAllCloseSkins() {
        List<Skin> skins = new ArrayList<>();
        List<Skin> list = getAllSkins();
        for (Skin skin : list) {
            // A skin is listed only when both flags are false, so a skin that is free but unpaid
            // is left out.
            if (!skin.isPaid() && !skin.isFree())
                skins.add(skin);
        }
        return skins;
    }

    @Override
    public List<Skin> createSkins() {
        // Stays null only if listing or deleting throws before getSkinsList runs; otherwise the
        // returned list holds the same objects that were just saved.
        List<Skin> list = null;
        try {
            // Wiping first means reseeding replaces the rows instead of adding duplicates.
            if (getAllSkins().size() > 0)
                Skin.deleteAll(Skin.class);
            list = getSkinsList();
            for (Skin obj : list) {
                obj.save();
            }
            Logger.logInfo(TAG, "Skins created Succefully");
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on creating new Skins", ex);
        }
        return list;
    }

    @Override
    public Skin getAppliedSkin() {
        Skin appliedSkin=null;
        try {
            List<Skin> skinList = getAllSkins();
            // The first flagged row wins if more than one is flagged, and null comes back when
            // none is.
            if (skinList != null) {
                for (Skin skin : skinList) {
                    if(skin.isHasApplied()){
                        appliedSkin=skin;
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger.logError(TAG, "Crash on getAppliedSkinFromServer", ex);
        }
        return appliedSkin;
    }

    @Override
    public Skin getSkinById(String productId) {
        Skin getSkin = null;
        try {
            List<Skin> skinList = getAllSkins();
            for (Skin skin : skinList) {
                // A null productId makes equalsIgnoreCase false for every row and gives null; a
                // stored row with a null id throws, is logged, and also gives null.
                if (skin.getProductId().equalsIgnoreCase(productId)) {
                    getSkin = skin;
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on getSkinById", ex);
        }
        return getSkin;
    }

    @Override
    public Skin insertAppliedSkin(Skin skin) {
        try {
            List<Skin> skinList = getAllSkins();
            // Every row is saved, not only the match, so the previously applied skin is also
            // cleared in storage. If no row matches, all skins end up unapplied.
            if (skinList != null && skin.getProductId() != null) {
                for (Skin obj : skinList) {
                    if (obj.getProductId().equalsIgnoreCase(skin.getProductId())) {
                        obj.setHasApplied(true);
                        Logger.logInfo(TAG, obj.getProductId() + " is applied");
                    } else
                        obj.setHasApplied(false);
                    obj.save();
                }
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on setAppliedSkin", ex);
        }
        // Returns the argument itself, not the stored row, so its own applied flag is not updated.
        return skin;
    }

    @Override
    public void updateSkinsPurchased(List<Skin> purchasedSkins) {
        List<Skin> skinList;

        try {
            skinList = getAllSkins();
            // Each stored skin is checked against every purchased entry. A skin absent from
            // purchasedSkins keeps its stored paid flag, because this only ever sets it to true. A
            // null purchasedSkins throws and is logged.
            if (skinList != null && !skinList.isEmpty()) {
                for (Skin skin : skinList) {
                    // match purchased skins by product id
                    for (Skin purchased : purchasedSkins) {
                        if (purchased != null && purchased.getProductId() != null
                                && purchased.getProductId().equalsIgnoreCase(skin.getProductId())) {
                            skin.setPaid(true);
                            break;
                        }
                    }
                    // Logged and saved for every row, whether or not it matched.
                    Logger.logInfo(TAG, "skin " + skin.getProductId() + " purchased");
                    skin.save();
                }
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on setPurchasedSkin", ex);
        }
    }

    @Override
    public void updateSkinPurchased(String productId) {
        // getAllSkins runs outside the try, so a failure there propagates to the caller; inside
        // the loop every row is re-saved even when it does not match.
        List<Skin> skinList = getAllSkins();
        if (skinList != null && productId != null) {
            try {
                for (Skin skin : skinList) {
                    if (skin.getProductId().equalsIgnoreCase(productId))
                        skin.setPaid(true);
                    skin.save();
                }
            } catch (Exception ex) {
                Logger.logError(TAG, "Crash on updateSkinPurchase", ex);
            }
        }
    }

    @Override
    public void updateSkinsTitleLanguage(Context context) {
        List<Skin> skinList = Skin.listAll(Skin.class);

        // Skins with any other id keep their stored text but are still saved. There is no try, so
        // errors propagate to the caller.
        for (Skin skin : skinList) {
            if (skin.getProductId().equalsIgnoreCase("skin_metal")) {
                skin.setTitle(context.getString(R.string.skin_title_metal));
                skin.setSkinName(context.getString(R.string.skin_name_metal));
                skin.setType(context.getString(R.string.skin_type));
            } else if (skin.getProductId().equalsIgnoreCase("skin_flames")) {
                skin.setTitle(context.getString(R.string.skin_title_flames));
                skin.setSkinName(context.getString(R.string.skin_name_flames));
                skin.setType(context.getString(R.string.skin_type));

            } else if (skin.getProductId().equalsIgnoreCase("skin_leather_dark")) {
                skin.setTitle(context.getString(R.string.skin_title_leather_dark));
                skin.setSkinName(context.getString(R.string.skin_name_leather_dark));
                skin.setType(context.getString(R.string.skin_type));

            } else if (skin.getProductId().equalsIgnoreCase("skin_wood_dark")) {
                skin.setTitle(context.getString(R.string.skin_title_wood_dark));
                skin.setSkinName(context.getString(R.string.skin_name_wood_dark));
                skin.setType(context.getString(R.string.skin_type));

            }
            skin.save();
        }
        Logger.logInfo(TAG, "Skins Titles updated successs");
    }

    @Override
    public void deleteAllSkins() {
        Skin.deleteAll(Skin.class);
    }

    @Override
    public List<Skin> getSkinsList() {
        // Returns unsaved objects: the first skin is built with its three flags true and 0.0, and
        // the other three with flags false and 200.0.
        List<Skin> skins = new ArrayList<>();

        try {
            skins.add(new Skin("skin_metal", context.getString(R.string.skin_title_metal), context.getString(R.string.skin_name_metal), context.getString(R.string.skin_type), true, true, true, 0.0, R.drawable.skin_metal));
            skins.add(new Skin("skin_flames", context.getString(R.string.skin_title_flames), context.getString(R.string.skin_name_flames), context.getString(R.string.skin_type), false, false, false, 200.0, R.drawable.skin_flames));
            skins.add(new Skin("skin_leather_dark", context.getString(R.string.skin_title_leather_dark), context.getString(R.string.skin_name_leather_dark), context.getString(R.string.skin_type), false, false, false, 200.0, R.drawable.skin_leather_dark));
            skins.add(new Skin("skin_wood_dark", context.getString(R.string.skin_title_wood_dark), context.getString(R.string.skin_name_wood_dark), context.getString(R.string.skin_type), false, false, false, 200.0, R.drawable.skin_wood_dark));
        } catch (Exception ex) {
            // A failed string lookup still returns the skins added before it, not an empty list.
            Logger.logError(TAG, "Crash on get Skins List", ex);
        }
        return skins;
    }
}
