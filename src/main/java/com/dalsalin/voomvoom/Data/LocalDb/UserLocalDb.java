/*
 * Stores the current user as a row in a local User table behind IUserDao, using the entity's
 * static listAll, deleteAll and save. Only the first row returned by listAll is treated as the
 * current user. updateUserDetails reads that row through getLocalUser, copies recognised fields
 * from a key-value map onto it, and saves it once. When no row exists, updateUserDetails builds a
 * new User and saves it, so a map of changes also creates the first row.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserLocalDb implements IUserDao {
    private static final String TAG = UserLocalDb.class.getSimpleName();

    public List<User> getAllUsers() {
        return User.listAll(User.class);
    }

    /**
     * Returns null when the table is empty or the read throws, so callers must check for null; the
     * debug lines only log and do not change the result.
     */
    public User getLocalUser() {
        User user = null;
        try {
            List<User> users = getAllUsers();
            if (users.isEmpty()) {
                Logger.logError(TAG, "list users empty", new Exception("unable to fetch user.."));
                return user;
            }
            // When there are several rows, only the first in listAll order is used.
            user = users.get(0);
            if (user.getUId() != null && user.getDisplayName() != null) {
                Logger.logDebug(TAG, "User uid " + user.getUId() + " name: " + user.getDisplayName());
            }
            if (user.getEmail() != null) {
                Logger.logDebug(TAG, "User Email " + user.getEmail() + " isLoggedIn: " + user.isLoggedIn() + " isAnon: " + user.isAnonymous());
            }
        } catch (Exception e) {
            Logger.logError(TAG, "unable to fetch user from local DB", e);
        }
        return user;
    }

    /**
     * Saves and returns the same instance it was given; existing rows are not removed first.
     */
    public User insertUser(User itemUser) {
        itemUser.save();
        return itemUser;
    }

    public void deleteAllUsers() {
        User.deleteAll(User.class);
    }

    @Override
    public void updateUserDetails(Map<String, Object> map) {

        // Unlike getLocalUser, this method catches nothing, so a failing save or a bad cast
        // reaches the caller.
        User user = getLocalUser();
        if (user == null) {
            Logger.logWarn(TAG, "User is null warning...,create new one");
            user = new User();
        }

        // Keys are compared to the User constants ignoring case. Keys that match none of them are
        // skipped silently, and fields absent from the map keep their current values.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();

            // Each value is cast to its setter's type, so the map must hold the String, Date,
            // Double, Integer or Boolean shown for that key; for example, an Integer under
            // LOCAL_TIME_OFFSET throws ClassCastException before anything is saved.
            if (key.equalsIgnoreCase(User.UID)) {
                user.setUId((String) value);
            }
            if (key.equalsIgnoreCase(User.CREATED_DATE)) {
                user.setCreatedAt((Date) value);
            }
            if (key.equalsIgnoreCase(User.APP_VERSION)) {
                user.setAppVersion((String) value);
            }
            if (key.equalsIgnoreCase(User.PHONE_MODEL)) {
                user.setPhoneModel((String) value);
            }
            if (key.equalsIgnoreCase(User.LOCAL_TIME_OFFSET)) {
                user.setLocalTimeOffset((Double) value);
            }
            if (key.equalsIgnoreCase(User.PHONE_LANG)) {
                user.setPhoneLang((String) value);
            }
            if (key.equalsIgnoreCase(User.LOCATION)) {
                user.setLocation((String) value);
            }
            if (key.equalsIgnoreCase(User.DISPLAY_NAME)) {
                user.setDisplayName((String) value);
            }
            if (key.equalsIgnoreCase(User.EMAIL)) {
                user.setEmail((String) value);
            }
            if (key.equalsIgnoreCase(User.GOLDS)) {
                user.setGolds((Integer) value);
            }
            if (key.equalsIgnoreCase(User.SHARE_GOLD)) {
                user.setShareGolds((Integer) value);
            }
            if (key.equalsIgnoreCase(User.DISTANCE)) {
                user.setDistance((Double) value);
            }
            if (key.equalsIgnoreCase(User.OBDDISTANCE)) {
                user.setObdDistance((Double) value);
            }
            if (key.equalsIgnoreCase(User.TOKEN_ID)) {
                user.setTokenId((String) value);
            }
            if (key.equalsIgnoreCase(User.SPOTIFY_TOKEN)) {
                user.setSpotifyToken((String) value);
            }
            if (key.equalsIgnoreCase(User.ANONYMOUS)) {
                user.setAnonymous((Boolean) value);
            }
            if (key.equalsIgnoreCase(User.LOGGED_IN)) {
                user.setLoggedIn((Boolean) value);
            }
            if (key.equalsIgnoreCase(User.HAS_PAID)) {
                user.setHasPaid((Boolean) value);
            }
            if (key.equalsIgnoreCase(User.HAS_OBD_SUBSCRIPTION)) {
                user.setHasOBDSubscription((Boolean) value);
            }
            if (key.equalsIgnoreCase(User.HAS_LIFETIME_SUBSCRIPTION)) {
                user.setHasLifetimeSubscription((Boolean) value);
            }
            if (key.equalsIgnoreCase(User.HAS_SUBSCRIPTION)) {
                user.setHasSubscription((Boolean) value);
            }
            if (key.equalsIgnoreCase(User.HAS_FEEDBACK)) {
                user.setHasFeedback((Boolean) value);
            }
            if (key.equalsIgnoreCase(User.SPORTS_FREE_CAR)) {
                user.setSportsCarsFreeCarId((String) value);
            }
            if (key.equalsIgnoreCase(User.KIDS_FREE_CAR)) {
                user.setKidsFreeCarId((String) value);
            }
        }
        // A single save after all fields are applied, so a partial map updates only the named
        // fields in one write.
        user.save();

    }
}
