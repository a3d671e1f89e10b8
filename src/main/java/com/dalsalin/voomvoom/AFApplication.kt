/*
 * Application subclass, built on SugarApp, that forces the "en" locale when its base context is
 * attached and sets up app-wide services in onCreate. onCreate turns on Crashlytics collection,
 * initialises the GlobalFunctions and SharedDataManager singletons with the application context,
 * and creates the Facebook and Firebase analytics handles. It also gives WorkManager its on-demand
 * configuration. saveAfData takes a conversion-data map and, on first launch, stores selected
 * string fields in SharedDataManager; for non-organic installs it also passes those fields to
 * appCampaignDetailsEvent, which logs them to Firebase. That event depends on mFirebaseAnalytics,
 * which is set only in onCreate.
 */
package com.dalsalin.voomvoom

import android.content.Context
import android.os.Bundle
import androidx.work.Configuration
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orm.SugarApp
import com.dalsalin.voomvoom.Utils.GlobalFunctions
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager

/**
 * Android Application to hold extra global functionality
 */
class AFApplication : SugarApp(), Configuration.Provider {
    /**
     * Assigned at the end of onCreate; appCampaignDetailsEvent dereferences it with !!, and an
     * earlier call would throw into that method's catch block.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    private var mFacebookAnalytics: AppEventsLogger? = null

    private var ctx: Context? = null

    override fun attachBaseContext(base: Context) {
        // Super receives the context returned by LocalHelper.onAttach for "en", not the raw base,
        // so the whole application starts from that locale.
        super.attachBaseContext(LocalHelper.onAttach(base, "en"));
    }

    override fun onCreate() {
        super.onCreate()
        val appContext: Context = this
        ctx = appContext

        // Initialize Firebase Crashlytics.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // init Global Function manager
        GlobalFunctions.get().init(appContext)
        // init Shared Data Manager
        SharedDataManager.get().init(appContext)


        mFacebookAnalytics = AppEventsLogger.newLogger(appContext)


        // Turns off the SDK's automatic app-event logging, so Facebook receives only events logged
        // explicitly through a logger.
        FacebookSdk.setAutoLogAppEventsEnabled(false)


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
    }


    /**
     * WorkManager starts on demand with this configuration; its work runs in the app's process.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()

    /**
     * store focused parameters
     * @param conversionData
     */
    private fun saveAfData(conversionData: Map<String, Any>) {
        // Any ClassCastException from the "as String" casts below is caught here; because values
        // are collected before anything is stored, a bad cast stores nothing and sends no event.
        try
        {
                // The flag may arrive as a String or a Boolean; any other type leaves
                // isFirstLuncActivated false, so nothing is saved.
                if (conversionData["is_first_launch"] != null)
                {
                    var isFirstLuncActivated = false

                    if (conversionData["is_first_launch"] is String) {
                          // Kotlin toBoolean gives true only for "true" in any letter case: "TRUE"
                          // gives true, while "yes" or "1" give false.
                          isFirstLuncActivated = (conversionData["is_first_launch"] as String).toBoolean()
                        Logger.logDebug(TAG, "first launch is string")
                    }

                    if (conversionData["is_first_launch"] is Boolean) {
                         isFirstLuncActivated = (conversionData["is_first_launch"] as Boolean?)!!
                        Logger.logDebug(TAG, "first launch is boolean")
                    }

                    // does user first lunch
                    if (isFirstLuncActivated)
                    {
                        val invalidDataValues = HashMap<String, String>()
                        // A missing status becomes "" and is not stored, but a non-String status
                        // makes this cast throw.
                        val invalidDataValue = conversionData[AF_DATA_STATUS] as String? ?: ""
                    if (!invalidDataValue.isEmpty()) {
                            invalidDataValues[AF_DATA_STATUS] = invalidDataValue
                        }
                        // Case-insensitive: "non-organic" matches, while "Organic" skips the extra
                        // fields and only af_status is stored.
                        if (invalidDataValue.equals("Non-organic", ignoreCase = true)) {
                            if (conversionData[AF_DATA_MEDIA] != null) {
                                invalidDataValues[AF_DATA_MEDIA] = conversionData[AF_DATA_MEDIA] as String
                            }
                            if (conversionData[AF_DAT_COST] != null) {
                                invalidDataValues[AF_DAT_COST] = conversionData[AF_DAT_COST] as String

                            }
                            if (conversionData[AF_DAT_CAM] != null) {
                                invalidDataValues[AF_DAT_CAM] = conversionData[AF_DAT_CAM] as String

                            }
                            if (conversionData[AF_DAT_IS_CHANNEL] != null) {
                                invalidDataValues[AF_DAT_IS_CHANNEL] = conversionData[AF_DAT_IS_CHANNEL] as String

                            }

                            if (conversionData[AF_DAT_AD_SET] != null) {
                                invalidDataValues[AF_DAT_AD_SET] = conversionData[AF_DAT_AD_SET] as String

                            }


                            if (conversionData[AF_DAT_AD_ID] != null) {
                                invalidDataValues[AF_DAT_AD_ID] = conversionData[AF_DAT_AD_ID] as String

                            }
                            // The campaign event is sent before anything is stored, using the same
                            // map that is written below.
                            appCampaignDetailsEvent(invalidDataValues)

                        }
                        if (!invalidDataValues.isEmpty()) {
                            for (s in invalidDataValues.keys) {

                                Logger.logDebug(TAG, "key: $s value: ${invalidDataValues[s]}")
                                // Each value is stored under its source key name, so readers of
                                // SharedDataManager look up these values with the companion
                                // constants.
                                SharedDataManager.get().putString(s, invalidDataValues[s])
                            }
                        }
                    }
                }


        } catch (t: Exception) {
            Logger.logError(TAG, "crash on getting data from apff", t)
        }
    }


    /**
     * send campaign details to firebase
     * @param campaignValues
     */
    private fun appCampaignDetailsEvent(campaignValues: Map<String, String>) {
        try {
            val campaign_details = Bundle()
            // An empty map still produces the event below, with an empty bundle.
            if (campaignValues.isNotEmpty()) {
                if (campaignValues[AF_DAT_CAM] != null && campaignValues[AF_DAT_CAM]!!.isNotEmpty()) {
                    campaign_details.putString(FirebaseAnalytics.Param.CAMPAIGN, campaignValues[AF_DAT_CAM])
                }
                if (campaignValues[AFApplication.AF_DATA_MEDIA] != null && campaignValues[AFApplication.AF_DATA_MEDIA]!!.isNotEmpty()) {
                    campaign_details.putString(FirebaseAnalytics.Param.SOURCE, campaignValues[AFApplication.AF_DATA_MEDIA])
                }
                // Fixed value, because saveAfData calls this method only when af_status equals
                // "Non-organic".
                campaign_details.putString(FirebaseAnalytics.Param.MEDIUM, "Non-organic")
                if (campaignValues[AF_DAT_AD_ID] != null && campaignValues[AF_DAT_AD_ID]!!.isNotEmpty()) {
                    campaign_details.putString(FirebaseAnalytics.Param.CREATIVE_NAME, campaignValues[AF_DAT_AD_ID])
                }
                if (campaignValues[AF_DAT_AD_SET] != null && campaignValues[AF_DAT_AD_SET]!!.isNotEmpty()) {
                    campaign_details.putString("adset", campaignValues[AF_DAT_AD_SET])
                }
            }
            // Logged every time this point is reached, even if only MEDIUM was set.
            mFirebaseAnalytics!!.logEvent("campaign_details", campaign_details)

        } catch (t: Exception) {
            Logger.logError(TAG, "crash on appCampaignDetailsEvent", t)
        }

    }

    /**
     * The AF_DATA_* and AF_DAT_* values are used both as keys in the incoming conversion map and
     * as SharedDataManager keys.
     */
    companion object {
        private const val TAG = "AFApplication"
        private const val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
        const val AF_DATA_MEDIA = "media_source"
        const val AF_DATA_STATUS = "af_status"
        const val AF_DAT_AD_ID = "ad_id"
        const val AF_DAT_IS_CHANNEL = "af_channel"
        const val AF_DAT_FB_AD_SET = "fb_adset_name"
        const val AF_DAT_FB_CAM = "fb_campaign_name"
        const val AF_DAT_AD_SET = "adset"
        const val AF_DAT_COST = "cost_cents_USD"
        const val AF_DAT_CAM = "campaign"
    }
}
