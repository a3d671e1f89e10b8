/*
 * Builds the list of skins to show from a map keyed by skin name, always in the same fixed order
 * of four keys. get returns a new instance on every call.
 */
package com.dalsalin.voomvoom.Model;

import com.dalsalin.voomvoom.Data.Entity.Skin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkinStore {
    private static final String TAG = "CarStore";

    public static SkinStore get() {
        return new SkinStore();
    }

    private SkinStore() {
    }

    public List<Skin> getData(HashMap<String, Skin> skins) {
        return prepareSkinData(skins);
    }

    private List<Skin> prepareSkinData(HashMap<String, Skin> skins) {
        List<Skin> skinStoreList = new ArrayList<>();
        // A key missing from the map adds a null entry, so the list always has four elements in
        // this order.
        skinStoreList.add(skins.get("skin_metal"));
        skinStoreList.add(skins.get("skin_flames"));
        skinStoreList.add(skins.get("skin_leather_dark"));
        skinStoreList.add(skins.get("skin_wood_dark"));
        return skinStoreList;
    }
}
