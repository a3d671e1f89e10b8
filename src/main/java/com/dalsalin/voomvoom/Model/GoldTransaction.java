package com.dalsalin.voomvoom.Model;

import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the user's gold ledger (users/{uid}/goldsTransaction). golds is negative when
 * golds are spent.
 */
public class GoldTransaction {

    /**
     * These strings are the stored document field names.
     */
    private static final String SOURCE = "source";
    private static final String GOLDS = "golds";
    private static final String DATE = "date";

    /**
     * One of the labels of Utils.GoldTransactionConstant.
     */
    private final String source;
    private final int golds;

    public GoldTransaction(String source, int golds) {
        this.source = source;
        this.golds = golds;
    }

    /**
     * The date is the Firestore server time at write.
     */
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(SOURCE, source);
        map.put(GOLDS, golds);
        map.put(DATE, FieldValue.serverTimestamp());
        return map;
    }
}
