/*
 * Unlike Firebase's abstract FirebaseUser, this concrete stub holds only the uid, anonymity,
 * e-mail, display name and timestamps, all fixed when it is constructed.
 */
package com.google.firebase.auth;

/**
 * Part of the Firebase Authentication stand-in (stubs/): a signed-in account. Anonymous accounts
 * have no e-mail and no display name.
 */
public class FirebaseUser {

    private final String uid;
    private final boolean anonymous;
    private final String email;
    private final String displayName;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String uid, boolean anonymous, String email, String displayName,
                 final long creationTimestamp, final long lastSignInTimestamp) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.email = email;
        this.displayName = displayName;
        this.metadata = new FirebaseUserMetadata() {
            @Override
            public long getCreationTimestamp() {
                return creationTimestamp;
            }

            @Override
            public long getLastSignInTimestamp() {
                return lastSignInTimestamp;
            }
        };
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }
}
