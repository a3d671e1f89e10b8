/*
 * Runs a seven-slide AppIntro2 walkthrough for setting up an OBD adapter, then hands off to
 * MainActivity. onCreate reads the first-run flag from SharedDataManager, and that flag decides
 * whether the start and finish analytics events are sent. Skip and Done both call
 * startObdConfigActivity, which clears the task, and then finish. Only Done stores the flag as
 * false, so after a Skip the next run still counts as a first run. Back closes the screen without
 * launching MainActivity.
 */
package com.dalsalin.voomvoom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.github.paolorotolo.appintro.AppIntro2
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDAdapterFragment
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDAuxFragment
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDPairFragment
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDSocketFragment
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDSubscriptionFragment
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDTestFragment
import com.dalsalin.voomvoom.UI.OBDSlides.SlideOBDWhyFragment
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager

class OBDSlidesActivity : AppIntro2() {

    private lateinit var eventAnalytics: IEventAnalytics
    /**
     * Set in onCreate from the stored preference, which reads as true when the key is absent, so a
     * fresh install counts as a first run.
     */
    private var isFirstOBDInit: Boolean = false

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocalHelper.onAttach(base, "en"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before any slide callback reads it in onSlideChanged.
        isFirstOBDInit = SharedDataManager.get().getBoolean("PREF_OBD_FIRST_INIT", true)
        eventAnalytics = EventAnalytics(this)

        setFadeAnimation()
        // The order of addSlide calls is the pager order; the Why slide comes first, so the start
        // event is tied to it.
        addSlide(SlideOBDWhyFragment.newInstance(R.layout.fragment_obd_slide_why))
        addSlide(SlideOBDAdapterFragment.newInstance(R.layout.fragment_obd_slide_adapter))
        addSlide(SlideOBDSocketFragment.newInstance(R.layout.fragment_obd_slide_socket))
        addSlide(SlideOBDPairFragment.newInstance(R.layout.fragment_obd_slide_pair))
        addSlide(SlideOBDTestFragment.newInstance(R.layout.fragment_obd_slide_test))
        addSlide(SlideOBDAuxFragment.newInstance(R.layout.fragment_obd_slide_aux))
        addSlide(SlideOBDSubscriptionFragment.newInstance(R.layout.fragment_obd_slide_subscription))

        // add permissions
        // bluetooth runtime permissions are only needed on Android 12 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissions = arrayOf("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
            if (permissions.isNotEmpty()) {
                // The 3 is the slide number AppIntro ties this permission request to.
                askForPermissions(
                    permissions,
                    3
                )
            }
        }

        // OPTIONAL METHODS
        // Override bar color.
        setBarColor(Color.parseColor("#3F51B5"))

        // Show Skip button.
        showSkipButton(true)
        isProgressButtonEnabled = true

        Logger.logInfo(TAG,"$TAG created")
    }

    companion object {
        private const val TAG = "OBDSlidesActivity"
        const val PRO_SUB = "pro_subs"
        /**
         * Sent as an int extra under the PRO_SUB key, the same key used for the boolean preference
         * written in startObdConfigActivity.
         */
        const val PRO_SUB_CODE = 185
    }

    override fun onBackPressed() {
        // This skips the base behaviour of stepping back a slide, and neither the first-run flag
        // nor MainActivity is touched.
        finish()
    }

    override fun onSkipPressed(currentFragment: Fragment) {
        super.onSkipPressed(currentFragment)
        // Do something when users tap on Skip button.
        startObdConfigActivity()
        // No analytics event is sent and the first-run flag stays true on this path.
        finish()
        Logger.logDebug(TAG, "SKIP...")
    }

    override fun onDonePressed(currentFragment: Fragment) {
        super.onDonePressed(currentFragment)
        // Do something when users tap on Done button.
        if (isFirstOBDInit) appProDriverEvent("obd_pro_pres_finish_event")
        // Written after the check above, so the finish event is sent at most once for every Done
        // on a first run.
        SharedDataManager.get().putBoolean("PREF_OBD_FIRST_INIT", false)
        Logger.logInfo(TAG, " Prof intro finished with success")
        startObdConfigActivity()
        finish()
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
        // This fires each time the Why slide becomes current during a first run, so swiping back
        // to it sends the event again.
        if (newFragment is SlideOBDWhyFragment && isFirstOBDInit) appProDriverEvent("obd_pro_pres_start_event")
        if (newFragment is SlideOBDPairFragment) Toast.makeText(this, R.string.obd_config_register_bt_message, Toast.LENGTH_SHORT).show()
    }

    private fun startObdConfigActivity() {
        SharedDataManager.get().putBoolean(PRO_SUB, true)
        val obdConfigIntent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes the current task, so MainActivity starts as its new
        // root.
        obdConfigIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        obdConfigIntent.putExtra(PRO_SUB, PRO_SUB_CODE)
        startActivity(obdConfigIntent)
      }

    private fun appProDriverEvent(event: String) {
        try {
            val bundle = Bundle()
            // Exceptions from analytics are logged and swallowed, so navigation continues even if
            // the push fails.
            eventAnalytics.firebasePushEvent(event, bundle)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on appProDriverEvent", e)
        }
    }
}
