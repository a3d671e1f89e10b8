package com.dalsalin.voomvoom.Model;

/**
 * A title shown in a row of TitlesDropdownAdapter.
 */
public class Title {

    private String title;

    public Title(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
