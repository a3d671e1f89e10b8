package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

/**
 * Part of the FirebaseUI stand-in (stubs/): the sign-in screen. It signs in the user it is given,
 * with no screen of its own: the e-mail comes from the system property "voomvoom.signin.email"
 * (or else the environment variable VOOMVOOM_SIGNIN_EMAIL). It signs that account in to the
 * FirebaseAuth stand-in through the e-mail provider if offered (else the first offered one) and
 * finishes with RESULT_OK and an IdpResponse, as FirebaseUI does. With no e-mail set it finishes
 * with RESULT_CANCELED and no response, as when the user presses back.
 */
public class StandInSignInActivity extends Activity {

    private static final String TAG = "StandInSignInActivity";
    static final String EXTRA_PROVIDERS = "extra_providers";
    static final String EXTRA_THEME = "extra_theme";
    static final String EMAIL_PROPERTY = "voomvoom.signin.email";
    static final String EMAIL_ENV = "VOOMVOOM_SIGNIN_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);

        String email = System.getProperty(EMAIL_PROPERTY);
        if (email == null || email.trim().isEmpty()) {
            email = System.getenv(EMAIL_ENV);
        }
        if (email == null || email.trim().isEmpty()) {
            Log.i(TAG, "no user to sign in: cancelled");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        email = email.trim();

        ArrayList<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        String provider = AuthUI.EMAIL_PROVIDER;
        if (providers != null && !providers.isEmpty() && !providers.contains(AuthUI.EMAIL_PROVIDER)) {
            provider = providers.get(0);
        }

        String displayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        FirebaseAuth.getInstance().signInProviderUser(email, displayName);
        IdpResponse response = new IdpResponse(email, provider, null);
        Log.i(TAG, "signed in: " + response);
        setResult(RESULT_OK, response.toIntent());
        finish();
    }
}
