/*
 * Declares the stored LocalLang operations: listing, getting the current one, creating it and
 * replacing its value.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.LocalLang;

import java.util.List;

public interface IUserLanguageDao {
    List<LocalLang> getAllUserLang();

    LocalLang getLocalLang();

    void updateLocalLang(String newLocalLang);

    void createUserLang();
}
