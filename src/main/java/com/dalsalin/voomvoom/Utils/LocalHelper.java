package com.dalsalin.voomvoom.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app language the user picked. The language code is kept in the default
 * SharedPreferences; onAttach wraps a context so that its resources use that language.
 */
public class LocalHelper {

    private static final String TAG = LocalHelper.class.getSimpleName();
    private static final String SELECTED_LANGUAGE_KEY = "local_helper_selected_language";

    /**
     * Meant for attachBaseContext: returns a context whose configuration uses the persisted
     * language, or defaultLanguage when none was persisted.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = getPersistedLocalLang(context, defaultLanguage);
        try {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(lang));
            return context.createConfigurationContext(configuration);
        } catch (Exception e) {
            Logger.logError(TAG, "unable to apply language " + lang, e);
            return context;
        }
    }

    /**
     * Persists the chosen language code (the one getPersistedLocalLang and onAttach read) and
     * returns a context whose resources use it.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_LANGUAGE_KEY, language).apply();
        return onAttach(context, language);
    }

    /**
     * The language code kept in SharedPreferences, or defaultLanguage when none was persisted.
     */
    public static String getPersistedLocalLang(Context context, String defaultLanguage) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE_KEY, defaultLanguage);
    }

    /**
     * The language code the context's resources are shown in (after onAttach, the persisted
     * one), or defaultLanguage when the configuration names none.
     */
    public static String getLocalLang(Context context, String defaultLanguage) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0)
                : configuration.locale;
        if (locale == null || locale.getLanguage().isEmpty()) {
            return defaultLanguage;
        }
        return locale.getLanguage();
    }
}
