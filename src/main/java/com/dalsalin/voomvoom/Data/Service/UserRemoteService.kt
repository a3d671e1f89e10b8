/*
 * Reads and creates user profiles in the Firestore "users" collection, wrapping each asynchronous
 * Firebase Task in an RxJava Single. Reading maps a document's fields onto a User, filling a
 * default for each missing field. The three creation paths (anonymous sign-in, a signed-in
 * FirebaseUser, and an already built User) each build a profile and write it with set. Only after
 * that write succeeds do they call fetchTokenId, which stores the instance ID token and then emits
 * the User, so a creation Single completes only at the end of that chain. Copying anonymous data
 * to a new account is handed to a callable Cloud Function, and most listeners run on
 * AppExecutors.diskIO().
 */
package com.dalsalin.voomvoom.Data.Service

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.iid.FirebaseInstanceId
import com.dalsalin.voomvoom.AppExecutors
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Model.Level
import com.dalsalin.voomvoom.Utils.GlobalFunctions
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.Date
import java.util.HashMap

/**
 * The Context is used only to read the persisted language through LocalHelper whenever a User is
 * built.
 */
class UserRemoteService(private val context: Context) : IUserService {

    companion object {
        private val TAG = UserRemoteService::class.java.simpleName
    }

    /**
     * Shared Firestore handle used by every read and write here, always against the "users"
     * collection keyed by user id.
     */
    private val firebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Used only by callCopyAnonDataToNewUser to reach the callable function.
     */
    private val functions = FirebaseFunctions.getInstance()


    /**
     * Emits the User parsed from users/{userId}. A missing document is not an error: it emits an
     * empty User(), so callers must tell that case apart by the User's contents. Fetch failures
     * and any exception thrown while parsing go to onError.
     */
    override fun getUserData(userId: String): Single<User> {

        return Single.create { subscriber ->
            val reference = this.firebaseFirestore.collection("users").document(userId)
            // The listener runs on the diskIO executor, so the parsing below happens off the main
            // thread.
            reference.get().addOnSuccessListener(AppExecutors.diskIO()) {
                if (it.exists()) {

                    try {
                        // getLong gives null for an absent field, which becomes 0. A stored number
                        // is narrowed with toInt, so a value outside the Int range wraps instead
                        // of failing.
                        val golds: Int = when (val numGol = it.getLong(User.GOLDS)) {
                            null -> 0
                            else -> numGol.toInt()
                        }

                        Logger.logInfo(TAG, " golds fetch")
                        val distance: Double = if (it.get(User.DISTANCE) != null) {
                            (it.get(User.DISTANCE)).toString().toDouble()
                        } else {
                            0.0
                        }
                        Logger.logInfo(TAG, " distance fetch")
                        val obdDistance: Double = if (it.get(User.OBDDISTANCE) != null) {
                            (it.get(User.OBDDISTANCE)).toString().toDouble()
                        } else {
                            0.0
                        }
                        Logger.logInfo(TAG, " obd fetch")


                        // Absent flags default to false. A field stored as a non-Boolean type
                        // throws ClassCastException and ends in onError.
                        val hasPaid = it.get(User.HAS_PAID) as Boolean? ?: false
                        Logger.logInfo(TAG, " has paid fetch")
                        val hasSub = it.get(User.HAS_SUBSCRIPTION) as Boolean? ?: false
                        Logger.logInfo(TAG, " has sub fetch")
                        val hasLifetimeSub = it.get(User.HAS_LIFETIME_SUBSCRIPTION) as Boolean? ?: false
                        Logger.logInfo(TAG, " has life fetch")
                        val hasObd = it.get(User.HAS_OBD_SUBSCRIPTION) as Boolean? ?: false
                        // The three subscription flags collapse into the single hasObdOrSub
                        // constructor argument, so hasObd=false, hasSub=false and
                        // hasLifetimeSub=true still gives true. The lifetime and regular flags are
                        // also set on their own after construction.
                        val hasobdOrSub = (hasObd || hasSub || hasLifetimeSub)
                        val hasFeed = it.get(User.HAS_FEEDBACK) as Boolean? ?: false
                        Logger.logInfo(TAG, " has feed fetch")
                        // Unlike the other numeric fields, which fall back to 0, a missing offset
                        // falls back to 2.0.
                        val localOffset: Double = if (it.get(User.LOCAL_TIME_OFFSET) != null) {
                            (it.get(User.LOCAL_TIME_OFFSET)).toString().toDouble()
                        } else {
                            2.0
                        }
                        Logger.logInfo(TAG, " has local fetch")
                        // Same Long-to-Int narrowing as golds, with 0 when the field is absent.
                        val shareGold: Int = if (it.getLong(User.SHARE_GOLD) != null) {
                            it.getLong(User.SHARE_GOLD)!!.toInt()
                        } else {
                            0
                        }
                        Logger.logInfo(TAG, " has share fetch")

                        // These fallbacks match the free-car ids written into newly created
                        // accounts.
                        val kidsFreeId = it.getString(User.KIDS_FREE_CAR) ?: "tractor_puma"
                        val sportsFreeId = it.getString(User.SPORTS_FREE_CAR) ?: "dodge_viper_gts"
                        Logger.logInfo(TAG, " has free fetch")

                        // isAnonymous=false and isLogedIn=true are fixed for every stored
                        // document, whatever kind of account wrote it. phoneLang comes from the
                        // device's persisted setting, not the document, and the level is derived
                        // from the parsed distance.
                        val user = User(
                            /* userId */ it.id,
                            /* isAnonymous */ false,
                            /* isLogedIn */ true,
                            /* createdDate */ it.getDate(User.CREATED_DATE),
                            /* displayName */ it.getString(User.DISPLAY_NAME),
                            /* email */ it.getString(User.EMAIL),
                            /* tokenId */ it.getString(User.TOKEN_ID),
                            /* userDistance */ distance,
                            /* obdDistance */ obdDistance,
                            /* shareGold */ shareGold,
                            /* golds */ golds,
                            /* userLevel */ Level.getUserLevelByDistance(distance),
                            /* hasPaid */ hasPaid,
                            /* hasObdOrSub */ hasobdOrSub,
                            /* lastActiveDate */ it.getDate(User.LAST_ACTIVE_DATE),
                            /* lastDriveRecord */ it.getDate(User.LAST_DRIVE_DATE),
                            /* lastDemoRecord */ it.getDate(User.LAST_DEMO_DATE),
                            /* lastAppUpdateDate */ it.getDate(User.APP_UPDATED_DATE),
                            /* phoneModel */ it.getString(User.PHONE_MODEL),
                            /* phoneLang */ LocalHelper.getPersistedLocalLang(context, "en"),
                            /* userLocal */ it.getString(User.LOCATION),
                            /* appVersion */ it.getString(User.APP_VERSION),
                            /* localOffset */ localOffset,
                            /* hasFeedBack */ hasFeed,
                            /* kidsFreeCar */ kidsFreeId,
                            /* sportsFreeCar */ sportsFreeId
                        )
                        // These two flags are not constructor parameters, so they must be applied
                        // after construction or they keep the User's own values.
                        user.setHasLifetimeSubscription(hasLifetimeSub)
                        user.setHasSubscription(hasSub)
                        // Every emission here and below is guarded by isDisposed, so nothing is
                        // delivered once the subscriber has gone.
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(user)
                        }
                    } catch (ex: Exception) {
                        Logger.logError(TAG, "unable to parse user data", ex)
                        if (!subscriber.isDisposed) {
                            subscriber.onError(ex)
                        }
                    }
                } else {
                    // no user document for this uid
                    if (!subscriber.isDisposed) {
                        // An empty User() is emitted as success when no document exists for this
                        // id.
                        subscriber.onSuccess(User())
                    }
                    Logger.logDebug(TAG, " not user exist with this uid: $userId")

                }
            }.addOnFailureListener(AppExecutors.diskIO()) {
                Logger.logError(TAG, "unable to fetch user data", it)
                if (!subscriber.isDisposed) {
                    subscriber.onError(it)
                }
            }


        }

    }

    /**
     * Signs in anonymously, then passes the emitter to createNewAnonAccountForUser. The Single
     * succeeds only after the profile write and the token fetch both succeed.
     */
    override fun insertAnonUser(auth: FirebaseAuth): Single<User> {

        return Single.create { subscriber ->

            auth.signInAnonymously()
                .addOnCompleteListener(AppExecutors.diskIO()) { task ->
                    if (task.isSuccessful) {
                        val user = task.result!!.user!!
                        // The emitter's result now comes from the account-creation chain, not from
                        // this listener.
                        createNewAnonAccountForUser(subscriber, user)
                        Logger.logInfo(TAG, "signInAnonymously:success, now create account")
                    } else {
                        if (task.exception != null) {
                            Logger.logError(TAG, "Crash on addUserAnonymously", task.exception!!)
                            if (!subscriber.isDisposed) {
                                subscriber.onError(task.exception!!)
                            }
                        }

                    }

                }
        }

    }

    /**
     * Builds a default anonymous profile from the FirebaseUser and writes it with toMapAnon. Any
     * exception thrown before the asynchronous write starts is caught and sent to onError.
     */
    private fun createNewAnonAccountForUser(subscriber: SingleEmitter<User>, firebaseUser: FirebaseUser) {
        try {

            val creationDate: Date?
            val lastSignInFrom: Date?
            if (firebaseUser.metadata != null) {
                creationDate = Date(firebaseUser.metadata!!.creationTimestamp)
                lastSignInFrom = Date(firebaseUser.metadata!!.lastSignInTimestamp)
            } else {
                creationDate = null
                lastSignInFrom = null
            }

            val userLocal = GlobalFunctions.get().deviceLocation
            Logger.logDebug(TAG, " anon sign in - is userAnon: " + firebaseUser.isAnonymous)

            // A new anonymous profile starts with zero distances and golds, displayName "anon",
            // empty email and token, and the same default free cars used when parsing. appVersion
            // is a fixed string, and the device name, location and offset come from
            // GlobalFunctions.
            val user = User(
                /* userId */ firebaseUser.uid,
                /* isAnonymous */ firebaseUser.isAnonymous,
                /* isLogedIn */ false,
                /* createdDate */ creationDate,
                /* displayName */ "anon",
                /* email */ "",
                /* tokenId */ "",
                /* userDistance */ 0.0,
                /* obdDistance */ 0.0,
                /* shareGold */ 0,
                /* golds */ 0,
                /* userLevel */ Level.getUserLevelByDistance(0.0),
                /* hasPaid */ false,
                /* hasObdOrSub */ false,
                /* lastActiveDate */ lastSignInFrom,
                /* lastDriveRecord */ lastSignInFrom,
                /* lastDemoRecord */ null,
                /* lastAppUpdateDate */ null,
                /* phoneModel */ GlobalFunctions.get().deviceName,
                /* phoneLang */ LocalHelper.getPersistedLocalLang(context, "en"),
                /* userLocal */ userLocal,
                /* appVersion */ "2.2.5.5",
                /* localOffset */ GlobalFunctions.get().currentTimeZoneOffset,
                /* hasFeedBack */ false,
                /* kidsFreeCar */ "tractor_puma",
                /* sportsFreeCar */ "dodge_viper_gts"
            )

            // An empty map goes into getDataFromAppFlayer, and the map it returns is what
            // toMapAnon receives.
            val appdMap = HashMap<String, Any>()
            val userMap = GlobalFunctions.get().getDataFromAppFlayer(appdMap)

            val reference = firebaseFirestore.collection("users").document(user.uId)

            // set replaces the whole document at this id. Only after it succeeds does fetchTokenId
            // run and emit. On failure the token is never fetched and the error is emitted.
            reference.set(user.toMapAnon(userMap))
                .addOnSuccessListener(AppExecutors.diskIO()) {
                    fetchTokenId(subscriber, user, user.uId)
                    Logger.logInfo(TAG, " create user account in db susccfully : now token " + user.uId)
                }.addOnFailureListener(AppExecutors.diskIO()) { ex ->
                    Logger.logError(TAG, "Crash on insert anon User to DB", ex)
                    if (!subscriber.isDisposed) {
                        subscriber.onError(ex)
                    }
                }

        } catch (ex: Exception) {
            Logger.logError(TAG, "Crash on createNewAnonAccountForUser", ex)
            if (!subscriber.isDisposed) {
                subscriber.onError(ex)
            }
        }
    }

    /**
     * The work starts in createNewRemoteAccountForUser only when the Single is subscribed, because
     * it runs inside create.
     */
    override fun insertUser(firebaseUser: FirebaseUser): Single<User> {

        return Single.create { subscriber ->

            createNewRemoteAccountForUser(subscriber, firebaseUser)
        }
    }

    /**
     * Writes an already built User with toMapNewLoginUser, then fetches and stores its token
     * before emitting. It passes a fresh empty map, whereas createNewRemoteAccountForUser passes
     * the map returned by getDataFromAppFlayer.
     */
    override fun insertUserFromAnon(user: User): Single<User> {

        return Single.create { subscriber ->
            try {
                val hashMap = HashMap<String, Any>()
                val reference = firebaseFirestore.collection("users").document(user.uId)

                reference.set(user.toMapNewLoginUser(hashMap))
                    .addOnSuccessListener(AppExecutors.diskIO()) {
                        fetchTokenId(subscriber, user, user.uId)
                        Logger.logInfo(TAG, "succefully insert new user to db with :, now tokken " + user.uId)
                    }.addOnFailureListener(AppExecutors.diskIO()) { ex ->

                        Logger.logError(TAG, "Crash on insert User to DB", ex)
                        if (!subscriber.isDisposed) {
                            subscriber.onError(ex)
                        }
                    }


            } catch (ex: Throwable) {
                if (!subscriber.isDisposed) {
                    subscriber.onError(ex)
                }
                Logger.logError(TAG, "Crash on creating new remote account", ex)
            }
        }
    }

    /**
     * Emits true only when the function's "text" reply equals "success" ignoring case, so
     * "SUCCESS" gives true and any other text gives false. A failed call goes to onError.
     */
    override fun copyDataFromAnonUser(sourceId: String, destId: String): Single<Boolean> {

        return Single.create { subscriber ->
            callCopyAnonDataToNewUser(sourceId, destId)
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        val e = task.exception
                        // FirebaseFunctionsException carries the server's error code and details,
                        // which are logged before the same exception is forwarded.
                        if (e is FirebaseFunctionsException) {
                            val code = e.code
                            val details = e.details
                            Logger.logError(TAG, "error on copyDataFromAnonUser code: $code details: $details", e)
                        }
                        if (!subscriber.isDisposed) {
                            subscriber.onError(task.exception!!)
                        }
                        Logger.logError(TAG, "error on copyDataFromAnonUser ", task.exception!!)
                    } else {
                        // Task completed successfully
                        task.result?.let {
                            if (it.equals("success", ignoreCase = true)) {
                                Logger.logInfo(TAG, "copy anon data succss")
                                if (!subscriber.isDisposed) {
                                    subscriber.onSuccess(true)
                                }
                            } else {
                                if (!subscriber.isDisposed) {
                                    subscriber.onSuccess(false)
                                }

                                Logger.logInfo(TAG, "failed to copy ")
                            }
                        }
                    }

                }
        }


    }

    /**
     * Sends sourceId and destinationId to the callable "callCopyAnonDataToNewUser" and maps the
     * response to its "text" entry. If the call fails, task.result throws inside continueWith, so
     * the returned Task fails and copyDataFromAnonUser sees it as unsuccessful.
     */
    private fun callCopyAnonDataToNewUser(sourceId: String, destId: String): Task<String?> {
        val resultData = HashMap<String, Any>()
        resultData["sourceId"] = sourceId
        resultData["destinationId"] = destId

        return this.functions
            .getHttpsCallable("callCopyAnonDataToNewUser")
            .call(resultData)
            .continueWith { task ->
                val result = task.result!!.data as HashMap<*, *>
                (result["text"] as String?)
            }
    }


    @Synchronized
    override fun updateUserDetails(userId: String, userDetails: Map<String, Any>) {
        this.firebaseFirestore
            .collection("users")
            .document(userId)
            .update(userDetails)
    }


    /**
     * Same chain as the anonymous path, except isLogedIn is true, the display name and email come
     * from the FirebaseUser, and the document is written with toMapNewLoginUser.
     */
    private fun createNewRemoteAccountForUser(subscriber: SingleEmitter<User>, firebaseUser: FirebaseUser) {
        try {
            Logger.logInfo(TAG, "Starting creating new remote account")

            val creationDate: Date?
            val lastSignInFrom: Date?
            if (firebaseUser.metadata != null) {
                creationDate = Date(firebaseUser.metadata!!.creationTimestamp)
                lastSignInFrom = Date(firebaseUser.metadata!!.lastSignInTimestamp)
            } else {
                creationDate = null
                lastSignInFrom = null
            }

            val userLocal = GlobalFunctions.get().deviceLocation
            Logger.logDebug(
                TAG,
                " new remote sign in - is userAnon: " + firebaseUser.isAnonymous + " is logged in: " + true
            )

            // displayName and email are nullable on FirebaseUser, so a provider that supplies
            // neither leaves them null on the new User.
            val user = User(
                /* userId */ firebaseUser.uid,
                /* isAnonymous */ firebaseUser.isAnonymous,
                /* isLogedIn */ true,
                /* createdDate */ creationDate,
                /* displayName */ firebaseUser.displayName,
                /* email */ firebaseUser.email,
                /* tokenId */ "",
                /* userDistance */ 0.0,
                /* obdDistance */ 0.0,
                /* shareGold */ 0,
                /* golds */ 0,
                /* userLevel */ Level.getUserLevelByDistance(0.0),
                /* hasPaid */ false,
                /* hasObdOrSub */ false,
                /* lastActiveDate */ lastSignInFrom,
                /* lastDriveRecord */ lastSignInFrom,
                /* lastDemoRecord */ null,
                /* lastAppUpdateDate */ null,
                /* phoneModel */ GlobalFunctions.get().deviceName,
                /* phoneLang */ LocalHelper.getPersistedLocalLang(context, "en"),
                /* userLocal */ userLocal,
                /* appVersion */ "2.2.5.5",
                /* localOffset */ GlobalFunctions.get().currentTimeZoneOffset,
                /* hasFeedBack */ false,
                /* kidsFreeCar */ "tractor_puma",
                /* sportsFreeCar */ "dodge_viper_gts"
            )

            val reference = firebaseFirestore.collection("users").document(user.uId)

            val appdMap = HashMap<String, Any>()
            val userMap = GlobalFunctions.get().getDataFromAppFlayer(appdMap)

            reference.set(user.toMapNewLoginUser(userMap))
                .addOnSuccessListener(AppExecutors.diskIO()) {
                    fetchTokenId(subscriber, user, user.uId)
                    Logger.logInfo(TAG, "succefully insert new user to db with :, now tokken " + user.uId)
                }.addOnFailureListener(AppExecutors.diskIO()) { ex ->
                    Logger.logError(TAG, "Crash on insert User to DB", ex)
                    if (!subscriber.isDisposed) {
                        subscriber.onError(ex)
                    }
                }

        } catch (ex: Throwable) {
            if (!subscriber.isDisposed) {
                subscriber.onError(ex)
            }
            Logger.logError(TAG, "Crash on creating new remote account", ex)
        }
    }

    /**
     * This is the final step of every creation path and the only place those Singles succeed. It
     * fetches the instance ID token, writes it to the user's document, copies it onto the
     * in-memory User, and then emits that User.
     */
    @Synchronized
    override fun fetchTokenId(subscriber: SingleEmitter<User>, user: User, userId: String) {
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(AppExecutors.diskIO()) {
                try {
                    val token = it.token

                    val reference = this.firebaseFirestore.collection("users").document(userId)

                    // The token write is started here but not awaited: the User below is emitted
                    // whatever that write's outcome turns out to be.
                    reference.update(User.TOKEN_ID, token)

                    // Setting the token on the in-memory User means the emitted object carries it
                    // without reading the document again.
                    user.tokenId = token

                    Logger.logInfo(TAG, " create token susccfully")

                    if (!subscriber.isDisposed) {
                        subscriber.onSuccess(user)
                    }

                } catch (ex: Exception) {
                    Logger.logError(TAG, " unable to fetch token", ex)
                    if (!subscriber.isDisposed) {
                        subscriber.onError(ex)
                    }
                }

            }.addOnFailureListener(AppExecutors.diskIO()) { ex ->
                Logger.logError(TAG, " unable to fetch token", ex)
                if (!subscriber.isDisposed) {
                    subscriber.onError(ex)
                }
            }


    }




}
