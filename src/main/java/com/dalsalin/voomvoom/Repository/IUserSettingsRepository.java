/*
 * Contract for the user's settings: read them plainly or as LiveData, create them, and update the
 * local language code.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Settings;

public interface IUserSettingsRepository {

    //----- READ operation -----//

    LiveData<Resource<Settings>> getUserSettingsAsLiveData();

    Settings getUserSettings();

    Settings createUserSettings();

    //---- UPDATE operation -----//
    void updateLocalLangCode(String languageCode);

}
