/*
 * Shows a splash screen with the applied skin as background, records analytics, then hands off to
 * SignUpActivity after SPLASH_DURATION ms. onCreate sets the analytics user id when a Firebase
 * user exists, reads the applied skin through a repository built from the local DB and remote
 * service, and posts waitCallback on a main-looper handler. openActivity sends an APP_OPEN event
 * with device name and network country, starts SignUpActivity and finishes. onDestroy removes the
 * pending callback.
 */
package com.dalsalin.voomvoom

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Data.LocalDb.ISkinDao
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb
import com.dalsalin.voomvoom.Data.Service.ISkinService
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService
import com.dalsalin.voomvoom.Repository.ISkinRepository
import com.dalsalin.voomvoom.Repository.SkinRepository
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger

import java.util.Locale

class SplashScreenActivity : AppCompatActivity() {
    private lateinit var eventAnalytics: IEventAnalytics
    private val waitHandler = Handler(Looper.getMainLooper())

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocalHelper.onAttach(newBase, "en"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // Must be assigned before setUserIdToAnalytics and before waitCallback can fire, because
        // both use eventAnalytics.
        eventAnalytics = EventAnalytics(this)
        setUserIdToAnalytics()

        // A failure in the skin or splash setup is only logged; loadSplash falls back on its own.
        try {
            val layout = findViewById<RelativeLayout>(R.id.rel_splash)
            loadBackgroundSkin(layout)
            loadSplash()
        } catch (ex: Exception) {
            Logger.logError(TAG, "Crash on initSplash: ${ex.message}", ex)
        }
        Logger.logInfo(TAG, "$TAG created")
    }

    private fun loadSplash() {
        try {
            waitHandler.postDelayed(waitCallback, SPLASH_DURATION.toLong())
        } catch (e: Exception) {
            // If posting throws, the next screen opens at once instead of after the delay.
            openActivity()
            Logger.logError(TAG, "crash on load revv", e)
        }
    }

    /**
     * Kept in a field so onDestroy can remove exactly this runnable.
     */
    private val waitCallback = Runnable { openActivity() }

    /**
     * When the repository returns no applied skin, the layout keeps its own background. Otherwise
     * the skin is updated with setImageDrawable(productId) and saved before its backgroundImage is
     * applied as a resource id.
     */
    private fun loadBackgroundSkin(layout: View) {
        try {
            val db: ISkinDao = SkinLocalDb(this)
            val service: ISkinService = SkinRemoteService(this)
            val skinRepository: ISkinRepository =
                SkinRepository(db, service)
            val skin = skinRepository.getAppliedSkinFromLocal()
            if (skin != null) {
                skin.setImageDrawable(skin.productId)
                skin.save()
                layout.setBackgroundResource(skin.backgroundImage)
                Logger.logDebug(TAG, " new skins")
            }
        } catch (ex: Exception) {
            Logger.logError(TAG, "Crash on loadBackgroundSkin: ${ex.message}", ex)
        }
    }

    /**
     * Stops a pending waitCallback from opening SignUpActivity after this activity is gone.
     */
    override fun onDestroy() {
        waitHandler.removeCallbacks(waitCallback)
        super.onDestroy()
    }

    /**
     * finish() keeps the splash off the back stack; failures are logged and the splash stays.
     */
    private fun openActivity() {
        try {
            appOpenEvent()
            startActivity(Intent(applicationContext, SignUpActivity::class.java))
            finish()
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on openActivity", e)
        }
    }

    private fun setUserIdToAnalytics() {
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            val uid: String = currentUser.uid
            eventAnalytics.setUserIdentifier(uid)
        }
    }

    private fun appOpenEvent() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getDeviceName())
        bundle.putString(FirebaseAnalytics.Param.ORIGIN, getCountryName())
        eventAnalytics.firebasePushEvent(FirebaseAnalytics.Event.APP_OPEN, bundle)
    }

    /**
     * Maps the network country ISO through Locale, which upper-cases the country, so "us" becomes
     * "US". An empty ISO, for example with no network, yields "", and any exception also returns
     * "".
     */
    private fun getCountryName(): String {
        try {
            val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val simCountryISO: String = tm.networkCountryIso
            val loc = Locale("", simCountryISO)
            Logger.logDebug(TAG, "Display: " + loc.country)
            return loc.country
        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on getCountryName", e)
        }
        return ""
    }

    companion object {
        private const val TAG = "SplashScreenActivity"

        // Set duration for show splash
        private const val SPLASH_DURATION = 500
        /**
         * For manufacturer "acme" and model "Z2", the result is "Acme Z2". When the model already
         * begins with the manufacturer, as in "acme x1", only the model is used, giving "Acme X1".
         * startsWith is case-sensitive.
         */
        fun getDeviceName(): String {
            val manufacturer: String = Build.MANUFACTURER
            val model: String = Build.MODEL
            return if (model.startsWith(manufacturer)) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        }

        /**
         * Upper-cases the first letter at the start and after each whitespace, leaving everything
         * else unchanged. Non-letters before that letter keep the flag set, so "9lives" becomes
         * "9Lives"; empty input is returned as is.
         */
        private fun capitalize(str: String): String {
            if (TextUtils.isEmpty(str)) {
                return str
            }
            val arr: CharArray = str.toCharArray()
            var capitalizeNext = true
            val phrase = StringBuilder()
            for (c in arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c))
                    capitalizeNext = false
                    continue
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                phrase.append(c)
            }
            return phrase.toString()
        }
    }
}
