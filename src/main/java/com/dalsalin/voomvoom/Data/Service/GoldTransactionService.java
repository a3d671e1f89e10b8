/*
 * Appends gold transaction records for a user to Firestore.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

public class GoldTransactionService implements IGoldTransactionService {

    private final FirebaseFirestore firebaseFirestore;

    public GoldTransactionService() {
        firebaseFirestore = FirebaseFirestore.getInstance();
    }

    /**
     * add creates a new auto-id document under users/{uId}/goldsTransaction; its returned Task is
     * ignored, so the caller gets no success or failure signal.
     */
    public void updateGoldTransaction(String uId, final Map<String, Object> map) {
        //update transaction log
        firebaseFirestore.collection("users").document(uId)
                .collection("goldsTransaction").add(map);
    }
}
