/*
 * Contract for the user's language: creating the language entries, reading all of them or the
 * current one, and updating it by language code.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.LocalLang;

import java.util.List;

public interface IUserLanguageRepository {
    //----- CREATE operation -----//
    void createUserLang();

    //----- READ operation -----//
    List<LocalLang> getAllUserLang();

    LocalLang getLocalLang();

    LiveData<Resource<List<LocalLang>>> getAllUserLangAsLiveData();

    //----- UPDATE operation -----//
    void updateLocalLang(String langCode);

}
