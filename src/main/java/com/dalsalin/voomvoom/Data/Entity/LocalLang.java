/*
 * LocalLang is a Sugar ORM record for one language, holding an English name, a local name, a code
 * and a selected flag; only the flag has a setter, so the other fields come from the constructor
 * or a loaded row.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

public class LocalLang extends SugarRecord {

    private String langEn;
    private String langLocal;
    private String langCode;
    private boolean isSelected;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public LocalLang(String langEn, String langLocal, String langCode, boolean isSelected) {
        this.langEn = langEn;
        this.langLocal = langLocal;
        this.langCode = langCode;
        this.isSelected = isSelected;
    }

    public LocalLang() {

    }

    public String getLangEn() {
        return langEn;
    }


    public String getLangLocal() {
        return langLocal;
    }

    public String getLangCode() {
        return langCode;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
