/*
 * Keeps the app's language choices as rows in a local LocalLang table behind IUserLanguageDao,
 * using the entity's own static listAll, deleteAll and save calls. createUserLang seeds eight rows
 * from string resources with none marked selected. updateLocalLang marks the row whose code
 * matches, and getLocalLang reads the marked row back. getLocalLang depends on the other two: an
 * empty table triggers seeding, and a table with no selected row yields an unsaved English entry.
 * The Context is used only to read string resources.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.LocalLang;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class UserLanguageLocalDb implements IUserLanguageDao {

    private static final String TAG = UserLanguageLocalDb.class.getSimpleName();

    /**
     * Needed only for getString lookups of the language names and codes, and held for the object's
     * whole lifetime.
     */
    private Context context;

    public UserLanguageLocalDb(Context context) {
        this.context = context;
    }

    @Override
    public void createUserLang() {
        // Any exception is logged and swallowed, including a save that fails part way through, so
        // the table can be left holding only some of the eight rows.
        try {
            // Earlier rows are cleared first so repeated calls do not pile up duplicate languages;
            // a successful call leaves exactly these eight rows.
            if (getAllUserLang().size() > 0) {
                LocalLang.deleteAll(LocalLang.class);
            }
            // Every seeded row is saved with selected false, so right after seeding getLocalLang
            // finds no selected row and returns its English fallback.
            LocalLang localLang = new LocalLang(context.getString(R.string.lang_english_en),
                    context.getString(R.string.lang_english_local),
                    context.getString(R.string.lang_english_code),
                    false);
            localLang.save(); // default

            LocalLang localLang2 = new LocalLang(context.getString(R.string.lang_spanish_en),
                    context.getString(R.string.lang_spanish_local),
                    context.getString(R.string.lang_spanish_code),
                    false);
            localLang2.save();
            LocalLang localLang3 = new LocalLang(context.getString(R.string.lang_french_en),
                    context.getString(R.string.lang_french_local),
                    context.getString(R.string.lang_french_code),
                    false);
            localLang3.save();
            LocalLang localLang4 = new LocalLang(context.getString(R.string.lang_japanese_en),
                    context.getString(R.string.lang_japanese_local),
                    context.getString(R.string.lang_japanese_code),
                    false);
            localLang4.save();
            LocalLang localLang5 = new LocalLang(context.getString(R.string.lang_dutch_en),
                    context.getString(R.string.lang_dutch_local),
                    context.getString(R.string.lang_dutch_code),
                    false);
            localLang5.save();
            LocalLang localLang6 = new LocalLang(context.getString(R.string.lang_german_en),
                    context.getString(R.string.lang_german_local),
                    context.getString(R.string.lang_german_code),
                    false);
            localLang6.save();
            LocalLang localLang7 = new LocalLang(context.getString(R.string.lang_italian_en),
                    context.getString(R.string.lang_italian_local),
                    context.getString(R.string.lang_italian_code),
                    false);
            localLang7.save();
            LocalLang localLang8 = new LocalLang(context.getString(R.string.lang_russian_en),
                    context.getString(R.string.lang_russian_local),
                    context.getString(R.string.lang_russian_code),
                    false);
            localLang8.save();

            Logger.logInfo(TAG, "createUserLang Succefully");
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on creating new createUserLang", e);

        }
    }

    @Override
    public List<LocalLang> getAllUserLang() {
        return LocalLang.listAll(LocalLang.class);

    }

    @Override
    public void updateLocalLang(String theEn) {
        try {


            // The loop clears the flag on each row before testing it, so only rows whose code
            // matches stay selected; a code that differs from theEn only in letter case also
            // matches.
            List<LocalLang> localLangs = getAllUserLang();
            if (localLangs.size() > 0) {
                for (LocalLang localLang : localLangs) {
                    localLang.setSelected(false);
                    // If no code matches, every row ends up unselected, and getLocalLang then
                    // falls back to the English default.
                    if (localLang.getLangCode().equalsIgnoreCase(theEn)) {
                        localLang.setSelected(true);
                        Logger.logInfo(TAG, "update selected lang to :" + theEn);
                    }
                    // Rows are saved one by one, so a failure mid-loop leaves the earlier rows
                    // already written.
                    localLang.save();
                }
                Logger.logInfo(TAG, "createUserLang Succefully");

            } else {
                // An empty table is not seeded here, so the requested selection is dropped until
                // createUserLang runs.
                Logger.logInfo(TAG, "no Local user DB found");
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on creating new createUserLang", e);

        }
    }

    @Override
    public LocalLang getLocalLang() {
        try {
            List<LocalLang> localLangs = getAllUserLang();
            if (localLangs.size() > 0) {
                // Returns the first selected row in listAll order, and any later selected rows are
                // ignored.
                for (LocalLang localLang : localLangs) {
                    if (localLang.isSelected()) {
                        Logger.logInfo(TAG, "get local lang: " + localLang.getLangEn());
                        return localLang;
                    }
                }
            } else {
                Logger.logInfo(TAG, "no Local user DB found create new and return def english");
                // The table is seeded as a side effect, yet the returned object is a new unsaved
                // English entry rather than a stored row.
                createUserLang();
                return new LocalLang(context.getString(R.string.lang_english_en),
                        context.getString(R.string.lang_english_local),
                        context.getString(R.string.lang_english_code),
                        false);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on getLocalLang", e);

        }
        // Reached when rows exist but none is selected, or after a caught exception; the English
        // entry returned is built fresh and is not saved.
        return new LocalLang(context.getString(R.string.lang_english_en),
                context.getString(R.string.lang_english_local),
                context.getString(R.string.lang_english_code),
                false);

    }
}
