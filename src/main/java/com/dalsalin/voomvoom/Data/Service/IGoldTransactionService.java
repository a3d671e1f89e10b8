/*
 * Contract for recording a gold transaction for a user from a field map.
 */
package com.dalsalin.voomvoom.Data.Service;

import java.util.Map;

public interface IGoldTransactionService {
    void updateGoldTransaction(String uId, final Map<String, Object> map);
}
