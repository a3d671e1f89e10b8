/*
 * Keeps one Settings row in the local table behind IUserSettingsDao. getUserSettings reads the
 * first row, createUserSettings replaces all rows with defaults, and the update methods change one
 * field and save. The default language is the device locale's language when the app's
 * lang_local_array lists it, and DEFAULT_LOCAL otherwise.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.google.common.collect.Sets;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class UserSettingsLocalDb implements IUserSettingsDao {

    private static final String TAG = UserSettingsLocalDb.class.getSimpleName();
    private Context context;

    public UserSettingsLocalDb(Context context) {
        this.context = context;
    }

    public static final String DEFAULT_LOCAL = "en"; // local default {en -> english }

    @Override
    public Settings getUserSettings() {
        // Stays null when no row exists or the read fails.
        Settings settings = null;
        try {
            List<Settings> settingsList = Settings.listAll(Settings.class);
            if (settingsList.size() > 0) {
                settings = settingsList.get(0);
                Logger.logInfo(TAG, "fetch settings state");
            } else {
                Logger.logWarn(TAG, "no settings ");
            }
        } catch (Exception e) {
            Logger.logError(TAG, "unable to fetch settings state", e);
        }
        return settings;
    }


    @Override
    public Settings createUserSettings() {
        Settings settings = null;
        try {
            List<Settings> settingsList = Settings.listAll(Settings.class);
            if (settingsList.size() > 0) {
                Settings.deleteAll(Settings.class);
            }
            // Defaults are state REGULAR and the three flags as passed, with the language chosen
            // by getLocalLang; the method returns null if the delete or the save throws.
            settings = new Settings(Settings.STATE.REGULAR, false, true, true, getLocalLang(DEFAULT_LOCAL));
            settings.save();
            Logger.logInfo(TAG, "Settings created Succefully");
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on creating new Settings", e);
        }
        return settings;
    }


    @Override
    public void updateUserSettingsState(Settings.STATE state) {
        try {
            // With no settings row this is null; the resulting exception is caught and logged, and
            // nothing is saved.
            Settings settings = getUserSettings();
            settings.setState(state);
            settings.save();
        } catch (Exception e) {
            Logger.logError(TAG, "crash on updateStateSettings", e);
        }
    }

    @Override
    public void updateLocalLangCode(String theEn) {
        Settings settings = getUserSettings();
        if (settings == null) {
            // Creating the defaults first lets a language be stored before any settings exist;
            // there is no try here, so failures reach the caller.
            settings = createUserSettings();
        }
        settings.setLocalLanguage(theEn);
        settings.save();
    }


    private String getLocalLang(String defaultLocal) {
        String defLang = Locale.getDefault().getLanguage();
        // Only the bare language part of the default locale is tested against the array, so the
        // region never affects the match.
        HashSet<String> hashSet = Sets.newHashSet(context.getResources().getStringArray(R.array.lang_local_array));
        if (hashSet.contains(defLang)) {
            return defLang;
        }
        return defaultLocal;
    }


}
