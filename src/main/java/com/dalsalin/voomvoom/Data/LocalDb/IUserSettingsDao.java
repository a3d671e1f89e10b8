/*
 * Declares user Settings operations: getting, creating, and updating its STATE or local language
 * code.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.Settings;

public interface IUserSettingsDao {

    Settings getUserSettings();

    Settings createUserSettings();

    void updateUserSettingsState(Settings.STATE settingsState);

    void updateLocalLangCode(String langCode);
}
