package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * Stand-in for the anjlab in-app billing library's PurchaseData (Google Play billing is a host that
 * is not here; see BillingProcessor). The fields of one purchase, read by the app as public fields.
 */
public class PurchaseData {
    public String orderId;
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public boolean autoRenewing;
}
