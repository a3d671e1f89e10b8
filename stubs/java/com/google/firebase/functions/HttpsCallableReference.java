package com.google.firebase.functions;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Part of the Cloud Functions replacement (stubs/): one callable by name. call runs it at once
 * and gives back a completed Task: its data, or a FirebaseFunctionsException.
 */
public class HttpsCallableReference {

    private static final String TAG = "FirebaseFunctions";
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        try {
            Object result = CloudFunctions.run(name, data, FirebaseAuth.getInstance().getCurrentUser());
            Log.i(TAG, name + " -> " + result);
            return Tasks.forResult(new HttpsCallableResult(result));
        } catch (FirebaseFunctionsException e) {
            Log.w(TAG, name + " failed: " + e.getCode() + " " + e.getMessage());
            return Tasks.forException(e);
        } catch (Exception e) {
            Log.e(TAG, name + " failed", e);
            return Tasks.forException(new FirebaseFunctionsException("INTERNAL",
                    FirebaseFunctionsException.Code.INTERNAL, null, e));
        }
    }
}
