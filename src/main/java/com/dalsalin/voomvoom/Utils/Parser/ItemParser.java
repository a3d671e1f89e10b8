/*
 * Keeps the input lines it was given and the item list built by parseToRun. Each call to
 * parseToRun allocates a new list sized to the input count, which replaces any list given through
 * setmItemsList. A null input list fails at size().
 */
package com.dalsalin.voomvoom.Utils.Parser;

import java.util.ArrayList;
import java.util.List;

public class ItemParser {

    private List<String> mInputs;
    private List<Item> mItemsList;

    public ItemParser(List<String> inputs) {
        mInputs = inputs;
    }

    public List<Item> parseToRun() {
        mItemsList = new ArrayList<>(mInputs.size());

        for (String input : mInputs) {
            input.split(" ");
        }

        return mItemsList;
    }

    public List<Item> getmItemsList() {
        return mItemsList;
    }

    public void setmItemsList(List<Item> mItemsList) {
        this.mItemsList = mItemsList;
    }
}
