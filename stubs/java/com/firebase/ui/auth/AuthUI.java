package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI Auth (the sign-in screens for Google, Facebook and e-mail, which can't
 * be had here). The sign-in intent opens StandInSignInActivity, which signs in the user it is
 * given and answers as FirebaseUI does; signOut signs the user out of the FirebaseAuth stand-in.
 */
public class AuthUI {

    static final String GOOGLE_PROVIDER = "google.com";
    static final String FACEBOOK_PROVIDER = "facebook.com";
    static final String EMAIL_PROVIDER = "password";

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        FirebaseApp.initializeApp(context);
        FirebaseAuth.getInstance().signOut();
        // Hands back an already completed task, unlike FirebaseUI, whose sign-out task finishes
        // only after it has also signed out of the Google and Facebook providers.
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider offered on the sign-in screen. */
    public static final class IdpConfig {

        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(GOOGLE_PROVIDER);
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig(FACEBOOK_PROVIDER);
            }
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(EMAIL_PROVIDER);
            }
        }
    }

    /** Builds the intent that starts the sign-in screen (for startActivityForResult). */
    public final class SignInIntentBuilder {

        private final ArrayList<String> providers = new ArrayList<>();
        private int theme;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                if (providers.contains(config.getProviderId())) {
                    throw new IllegalArgumentException("Each provider can only be set once. "
                            + config.getProviderId() + " was set twice.");
                }
                providers.add(config.getProviderId());
            }
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Intent build() {
            if (providers.isEmpty()) {
                providers.add(EMAIL_PROVIDER);
            }
            Context context = FirebaseApp.getInstance().getApplicationContext();
            return new Intent(context, StandInSignInActivity.class)
                    .putStringArrayListExtra(StandInSignInActivity.EXTRA_PROVIDERS, new ArrayList<>(providers))
                    .putExtra(StandInSignInActivity.EXTRA_THEME, theme);
        }
    }
}
