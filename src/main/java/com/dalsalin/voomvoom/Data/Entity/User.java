/*
 * Holds one user's profile, progress and subscription flags as a Sugar ORM record, and turns it
 * into string-keyed maps for a Firestore write. Constructors and setters fill the fields, and the
 * getters mostly return them as stored. The exception is getLevel, which recomputes the level from
 * distance on every call. toMapAnon and toMapNewLoginUser each copy a chosen set of fields under
 * the string constants declared at the top. They put a server-timestamp sentinel in place of any
 * missing date that must be present, and they fill in default free-car ids on the object itself
 * before writing them.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.google.firebase.firestore.FieldValue;
import com.orm.SugarRecord;
import com.dalsalin.voomvoom.Model.Level;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class User extends SugarRecord {
    /**
     * Map keys: each constant passed to map.put below becomes an entry name in the maps that
     * toMapAnon and toMapNewLoginUser return, so changing a value changes the written field name.
     */
    public static String ANONYMOUS = "Anonymous";
    public static String LOGGED_IN = "LoggedIn";
    public static String UID = "UID";
    public static String HAS_SUBSCRIPTION = "hasSubscription";
    public static String HAS_OBD_SUBSCRIPTION = "hasOBDSubscription";
    public static String HAS_LIFETIME_SUBSCRIPTION = "hasLifeTimeSubscription";
    public static String TOKEN_ID = "TokenID";
    public static String DISPLAY_NAME = "DisplayName";
    public static String DISTANCE = "Distance";
    public static String OBDDISTANCE = "OBDDistance";
    public static String GOLDS = "Golds";
    public static String LEVEL = "Level";
    public static String SHARE_GOLD = "GoldShare";
    public static String EMAIL = "Email";
    public static String CREATED_DATE = "CreatedAt";
    public static String LOCATION = "Location";
    public static String APP_UPDATED_DATE = "AppUpdated";
    public static String HAS_PAID = "hasPaid";
    public static String HAS_FEEDBACK = "hasFeedback";
    public static String APP_VERSION = "AppVersion";
    public static String PHONE_MODEL = "PhoneModel";
    public static String PHONE_LANG = "PhoneLang";
    public static String LAST_ACTIVE_DATE = "LastActive";
    public static String LAST_DRIVE_DATE = "LastDriveDate";
    public static String LAST_DEMO_DATE = "LastDemoUsageDate";
    public static String LOCAL_TIME_OFFSET = "LocalTimeOffset";
    public static String APP_REMOVE = "AppRemove";
    public static String SPOTIFY_TOKEN = "SpotifyToken";
    public static String KIDS_FREE_CAR = "KidsFreeCar";
    public static String SPORTS_FREE_CAR = "SportsFreeCar";

    public static String LAST_ANON_UID = "LastAnonUid";

    /**
     * As a SugarRecord subclass, these instance fields are what Sugar ORM stores for the record.
     */
    private String UId;
    private boolean hasPaid;
    private boolean isAnonymous;
    private boolean isLoggedIn;
    private boolean hasSubscription;
    private boolean hasOBDSubscription;
    private boolean hasLifetimeSubscription;
    private String tokenId;
    private String displayName;
    /**
     * The driven distance from which getLevel derives the level; obdDistance is kept separately
     * and does not affect the level.
     */
    private double distance;
    private double obdDistance;
    private int golds;
    private int shareGolds;
    /**
     * Cached level: getLevel overwrites it from distance, while both toMap methods read the field
     * directly, so the value written is whatever the last getLevel or setLevel call left.
     */
    private int level;
    private Date createdAt;
    private String email;
    private String location;
    private Date appUpdated;
    private Date lastActiveDate;
    private String appVersion;
    private String phoneModel;
    private String phoneLang;
    private boolean hasFeedback;
    private Date lastDriveDate;
    private Date lastPlayingDemoDate;
    private double localTimeOffset;
    private String spotifyToken;
    private String kidsFreeCarId;
    private String sportsCarsFreeCarId;

    public User() {

    }

    /**
     * Leaves email, the general and lifetime subscription flags, the Spotify token and the
     * last-drive and demo dates at their defaults, which are null or false. The level argument is
     * stored, but the next getLevel call replaces it with the distance-based value.
     */
    public User(String UId, boolean isAnonymous, boolean isLoggedIn, Date createdAt, String displayName, String tokenId, double distance, double obdDistance, int shareGolds, int golds,
                int level, boolean hasPaid,
                boolean hasOBDSubscription, Date lastActiveDate, Date appUpdated, String phoneModel,
                String phoneLang, String location, String appVersion, double localTimeOffset,
                boolean hasFeedback, String kidsFreeCarId, String sportsCarsFreeCarId) {
        this.UId = UId;
        this.isAnonymous = isAnonymous;
        this.isLoggedIn = isLoggedIn;
        this.createdAt = createdAt;
        this.displayName = displayName;
        this.tokenId = tokenId;
        this.distance = distance;
        this.obdDistance = obdDistance;
        this.shareGolds = shareGolds;
        this.golds = golds;
        this.level = level;
        this.hasOBDSubscription = hasOBDSubscription;
        this.hasPaid = hasPaid;
        this.lastActiveDate = lastActiveDate;
        this.appUpdated = appUpdated;
        this.phoneLang = phoneLang;
        this.phoneModel = phoneModel;
        this.location = location;
        this.appVersion = appVersion;
        this.localTimeOffset = localTimeOffset;
        this.hasFeedback = hasFeedback;
        this.kidsFreeCarId = kidsFreeCarId;
        this.sportsCarsFreeCarId = sportsCarsFreeCarId;
    }

    /**
     * Adds only the email on top of the constructor it delegates to.
     */
    public User(String UId, boolean isAnonymous, boolean isLoggedIn, Date createdAt, String displayName, String email, String tokenId, double distance, double obdDistance, int shareGolds, int golds,
                int level, boolean hasPaid,
                boolean hasOBDSubscription, Date lastActiveDate, Date appUpdated, String phoneModel,
                String phoneLang, String location, String appVersion, double localTimeOffset,
                boolean hasFeedback, String kidsFreeCarId, String sportsCarsFreeCarId) {
        this(UId, isAnonymous, isLoggedIn, createdAt, displayName, tokenId, distance, obdDistance, shareGolds, golds, level, hasPaid, hasOBDSubscription,
                lastActiveDate, appUpdated, phoneModel, phoneLang, location, appVersion, localTimeOffset, hasFeedback, kidsFreeCarId, sportsCarsFreeCarId);
        this.email = email;
    }

    /**
     * Adds the last-drive and demo-playing dates on top of the email constructor; these are the
     * two dates that toMapNewLoginUser writes only when they are non-null.
     */
    public User(String UId, boolean isAnonymous, boolean isLoggedIn, Date createdAt, String displayName, String email, String tokenId, double distance, double obdDistance, int shareGolds, int golds,
                int level, boolean hasPaid,
                boolean hasOBDSubscription, Date lastActiveDate, Date lastDriveDate, Date lastPlayingDemoDate, Date appUpdated, String phoneModel,
                String phoneLang, String location, String appVersion, double localTimeOffset,
                boolean hasFeedback, String kidsFreeCarId, String sportsCarsFreeCarId) {
        this(UId, isAnonymous, isLoggedIn, createdAt, displayName, email, tokenId, distance,obdDistance, shareGolds, golds, level, hasPaid, hasOBDSubscription,
                lastActiveDate, appUpdated, phoneModel, phoneLang, location, appVersion, localTimeOffset, hasFeedback, kidsFreeCarId, sportsCarsFreeCarId);
        this.lastDriveDate = lastDriveDate;
        this.lastPlayingDemoDate = lastPlayingDemoDate;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getGolds() {
        return golds;
    }

    public void setGolds(int golds) {
        this.golds = golds;
    }

    /**
     * Side effect: the cached field is overwritten on every call, so a level from setLevel or a
     * constructor lasts only until this getter runs.
     */
    public int getLevel() {
        // The level is always derived from the driven distance
        this.level = Level.getUserLevelByDistance(this.distance);

        return this.level;
    }

    /**
     * Adds one to getLevel for display, so a computed level of 0 is shown as 1 and a level of 4 as
     * 5.
     */
    public int getLevelToGui() {
        return getLevel() + 1;
    }

    /**
     * Looks up the text with the freshly recomputed level, not the cached field.
     */
    public String getLevelToStr() {
        return Level.getUserLevelToString(getLevel());
    }

    /**
     * Changes only the cached field; getLevel, getLevelToGui and getLevelToStr ignore it and
     * recompute from distance.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getShareGolds() {
        return shareGolds;
    }

    public void setShareGolds(int shareGolds) {
        this.shareGolds = shareGolds;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(boolean hasPaid) {
        this.hasPaid = hasPaid;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public boolean isHasFeedback() {
        return hasFeedback;
    }

    public void setHasFeedback(boolean hasFeedback) {
        this.hasFeedback = hasFeedback;
    }

    public void setLastDriveDate(Date lastDriveDate) {
        this.lastDriveDate = lastDriveDate;
    }

    public Date getLastDriveDate() {
        return this.lastDriveDate;
    }

    public Date getLastActiveDate() {
        return this.lastActiveDate;
    }

    public void setLastActiveDate(Date lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }


    public Date getLastPlayingDemoDate() {
        return lastPlayingDemoDate;
    }

    public void setLastPlayingDemoDate(Date lastPlayingDemoDate) {
        this.lastPlayingDemoDate = lastPlayingDemoDate;
    }

    public Date getAppUpdated() {
        return appUpdated;
    }

    public void setPhoneLang(String phoneLang) {
        this.phoneLang = phoneLang;
    }

    public String getPhoneLang() {
        return phoneLang;
    }

    public void setAppUpdated(Date appUpdated) {
        this.appUpdated = appUpdated;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public double getLocalTimeOffset() {
        return localTimeOffset;
    }

    public void setLocalTimeOffset(double localTimeOffset) {
        this.localTimeOffset = localTimeOffset;
    }

    public String getSpotifyToken() {
        return spotifyToken;
    }

    public void setSpotifyToken(String token) {
        this.spotifyToken = token;
    }

    public double getObdDistance() {
        return obdDistance;
    }

    public void setObdDistance(double obdDistance) {
        this.obdDistance = obdDistance;
    }

    public String getKidsFreeCarId() {
        return kidsFreeCarId;
    }

    public void setKidsFreeCarId(String kidsFreeCarId) {
        this.kidsFreeCarId = kidsFreeCarId;
    }

    public String getSportsCarsFreeCarId() {
        return sportsCarsFreeCarId;
    }

    public void setSportsCarsFreeCarId(String sportsCarsFreeCarId) {
        this.sportsCarsFreeCarId = sportsCarsFreeCarId;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    /**
     * Returns true if any of the three flags is set. For example, a lifetime subscriber whose
     * hasOBDSubscription field is false still gets true here.
     */
    public boolean hasOBDSubscription() {
        return hasOBDSubscription || hasLifetimeSubscription || hasSubscription;
    }

    public void setHasOBDSubscription(boolean hasOBDSubscription) {
        this.hasOBDSubscription = hasOBDSubscription;
    }

    public boolean hasSubscription() {
        return hasSubscription;
    }

    /**
     * Sets the general subscription flag despite the parameter name; once it is set,
     * hasOBDSubscription() also returns true.
     */
    public void setHasSubscription(boolean hasOBDSubscription) {
        this.hasSubscription = hasOBDSubscription;
    }

    public boolean hasLifetimeSubscription() {
        return hasLifetimeSubscription;
    }

    public void setHasLifetimeSubscription(boolean hasLifetimeSubscription) {
        this.hasLifetimeSubscription = hasLifetimeSubscription;
    }

    /**
     * Fills the map it is given, or a new one when null, and returns that same instance, replacing
     * any existing entries with the same keys. Unlike toMapNewLoginUser, it writes no email, share
     * golds, last-drive date or demo date.
     */
    public Map<String, Object> toMapAnon(HashMap<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }

        map.put(DISPLAY_NAME, getDisplayName());
        map.put(TOKEN_ID, getTokenId());
        map.put(DISTANCE, getDistance());
        map.put(OBDDISTANCE, getObdDistance());
        map.put(GOLDS, getGolds());
        // Reads the cached field, not getLevel(), so call getLevel first if the written level must
        // match the current distance.
        map.put(LEVEL, this.level);

        // A null date becomes FieldValue.serverTimestamp(), a Firestore sentinel that the server
        // replaces with its own time on write, so this entry is always present.
        if (getCreatedAt() != null) {
            map.put(CREATED_DATE, getCreatedAt());
        } else {
            map.put(CREATED_DATE, FieldValue.serverTimestamp());
        }

        map.put(LOCATION, getLocation());

        if (getAppUpdated() != null) {
            map.put(APP_UPDATED_DATE, getAppUpdated());
        } else {
            map.put(APP_UPDATED_DATE, FieldValue.serverTimestamp());
        }

        map.put(APP_VERSION, getAppVersion());
        map.put(PHONE_MODEL, getPhoneModel());
        map.put(PHONE_LANG, getPhoneLang());
        map.put(HAS_PAID, isHasPaid());
        map.put(HAS_FEEDBACK, isHasFeedback());


        if (getLastActiveDate() != null) {
            map.put(LAST_ACTIVE_DATE, getLastActiveDate());
        } else {
            map.put(LAST_ACTIVE_DATE, FieldValue.serverTimestamp());
        }

        map.put(LOCAL_TIME_OFFSET, getLocalTimeOffset());

        // Mutates this object: a null or empty id is replaced by a default before writing, so the
        // default stays on the user afterwards as well as appearing in the map.
        if(this.kidsFreeCarId == null || this.kidsFreeCarId.isEmpty()){
            this.kidsFreeCarId = "tractor_puma";
        }

        map.put(KIDS_FREE_CAR, this.kidsFreeCarId);

        if(this.sportsCarsFreeCarId == null || this.sportsCarsFreeCarId.isEmpty()){
            this.sportsCarsFreeCarId = "dodge_srt_hellcat";
        }

        map.put(SPORTS_FREE_CAR, this.sportsCarsFreeCarId);



        return map;
    }

    /**
     * Follows the same null-map and return rules as toMapAnon, but also writes share golds and
     * email, plus the last-drive and demo dates when they are set.
     */
    public Map<String, Object> toMapNewLoginUser(HashMap<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }

        map.put(DISPLAY_NAME, getDisplayName());
        map.put(TOKEN_ID, getTokenId());
        map.put(DISTANCE, getDistance());
        map.put(OBDDISTANCE, getObdDistance());
        map.put(SHARE_GOLD, getShareGolds());
        map.put(GOLDS, getGolds());
        // Cached field, as in toMapAnon.
        map.put(LEVEL, this.level);
        map.put(EMAIL, getEmail());

        if (getCreatedAt() != null) {
            map.put(CREATED_DATE, getCreatedAt());
        } else {
            map.put(CREATED_DATE, FieldValue.serverTimestamp());
        }

        map.put(LOCATION, getLocation());

        if (getAppUpdated() != null) {
            map.put(APP_UPDATED_DATE, getAppUpdated());
        } else {
            map.put(APP_UPDATED_DATE, FieldValue.serverTimestamp());
        }

        map.put(APP_VERSION, getAppVersion());
        map.put(PHONE_MODEL, getPhoneModel());
        map.put(PHONE_LANG, getPhoneLang());
        map.put(HAS_PAID, isHasPaid());
        map.put(HAS_FEEDBACK, isHasFeedback());

        if (getLastActiveDate() != null) {
            map.put(LAST_ACTIVE_DATE, getLastActiveDate());
        } else {
            map.put(LAST_ACTIVE_DATE, FieldValue.serverTimestamp());
        }

        // Unlike the server-timestamp dates above, these two keys are simply left out of the map
        // when the date is null.
        if (getLastDriveDate() != null) {
            map.put(LAST_DRIVE_DATE, getLastDriveDate());
        }

        if (getLastPlayingDemoDate() != null) {
            map.put(LAST_DEMO_DATE, getLastPlayingDemoDate());
        }

        map.put(LOCAL_TIME_OFFSET, getLocalTimeOffset());

        // Same default-filling side effect as in toMapAnon.
        if(this.kidsFreeCarId == null || this.kidsFreeCarId.isEmpty()){
            this.kidsFreeCarId = "tractor_puma";
        }

        map.put(KIDS_FREE_CAR, this.kidsFreeCarId);

        if(this.sportsCarsFreeCarId == null || this.sportsCarsFreeCarId.isEmpty()){
            this.sportsCarsFreeCarId = "dodge_srt_hellcat";
        }

        map.put(SPORTS_FREE_CAR, this.sportsCarsFreeCarId);

        return map;
    }
}
