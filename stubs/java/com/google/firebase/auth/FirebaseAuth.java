package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Firebase Authentication (a sign-in service that can't be had here). It keeps the
 * signed-in user of this process. signInAnonymously makes a new anonymous user with a random uid
 * (or returns the anonymous user already signed in, as Firebase does); a provider sign-in (from
 * the FirebaseUI stand-in) signs in the user of an e-mail with a uid derived from that e-mail, so
 * a returning user keeps its uid and its data. Accounts are remembered for the process, so a
 * returning user keeps its creation time.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Tests share one JVM: signs out and forgets every account. */
    public static void resetForTests() {
        FirebaseAuth auth = getInstance();
        synchronized (auth) {
            auth.accounts.clear();
            auth.currentUser = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
            }
            long now = System.currentTimeMillis();
            currentUser = new FirebaseUser(uid.toString(), true, null, null, now, now);
            accounts.put(currentUser.getUid(), currentUser);
            Log.i(TAG, "signed in anonymously: " + currentUser.getUid());
        }
        return Tasks.forResult(resultOf(currentUser));
    }

    public synchronized void signOut() {
        if (currentUser != null) {
            Log.i(TAG, "signed out: " + currentUser.getUid());
        }
        currentUser = null;
    }

    /**
     * The sign-in a provider (Google, Facebook, e-mail) completes, called by the FirebaseUI
     * stand-in: signs in the account of the e-mail, created on its first sign-in.
     */
    public synchronized Task<AuthResult> signInProviderUser(String email, String displayName) {
        String uid = uidOf(email);
        long now = System.currentTimeMillis();
        FirebaseUser known = accounts.get(uid);
        long created = known != null ? known.getMetadata().getCreationTimestamp() : now;
        currentUser = new FirebaseUser(uid, false, email, displayName, created, now);
        accounts.put(uid, currentUser);
        Log.i(TAG, "signed in " + email + " as " + uid + (known == null ? " (new account)" : ""));
        return Tasks.forResult(resultOf(currentUser));
    }

    /** 28 characters from the SHA-256 of the lower-cased e-mail. */
    static String uidOf(String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt((hash[i] & 0xff) % UID_CHARS.length()));
            }
            return uid.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static AuthResult resultOf(final FirebaseUser user) {
        return () -> user;
    }
}
