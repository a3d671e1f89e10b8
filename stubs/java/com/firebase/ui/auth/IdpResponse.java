package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

/**
 * Part of the FirebaseUI stand-in (stubs/): the answer of the sign-in screen, carried in its
 * result intent: the signed-in e-mail and provider, or the error. No response at all means the
 * user left the screen.
 */
public class IdpResponse implements Serializable {

    static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    private final String email;
    private final String providerType;
    private final FirebaseUiException error;

    IdpResponse(String email, String providerType, FirebaseUiException error) {
        this.email = email;
        this.providerType = providerType;
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return (IdpResponse) resultIntent.getSerializableExtra(EXTRA_IDP_RESPONSE);
    }

    public FirebaseUiException getError() {
        return error;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_IDP_RESPONSE, this);
    }

    @Override
    public String toString() {
        return "IdpResponse{email=" + email + ", provider=" + providerType + ", error=" + error + "}";
    }
}
