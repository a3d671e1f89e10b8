/*
 * Warning screen shown before MainActivity, with its background taken from the locally applied
 * skin. On first start it shows an accept button, and only a tap records the preference and moves
 * on. On later starts the button area is hidden and a main-thread handler opens MainActivity after
 * 2000 ms. onDestroy removes that pending callback.
 */
package com.dalsalin.voomvoom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.dalsalin.voomvoom.Data.Entity.Skin
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService
import com.dalsalin.voomvoom.Repository.ISkinRepository
import com.dalsalin.voomvoom.Repository.SkinRepository
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager

class WarningActivity : AppCompatActivity() {

    /**
     * The callback is kept in a field so the same instance can be removed in onDestroy.
     */
    private val waitHandler : Handler = Handler(Looper.getMainLooper())
    private val waitCallback : Runnable = Runnable { openActivity() }

    override fun attachBaseContext(base: Context) {
        // The base context passes through LocalHelper with "en" before the activity resolves any
        // resources.
        val context = LocalHelper.onAttach(base, "en")
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning)

        try {
            // The default of true makes a missing key count as a first start.
            val isFirstStart = SharedDataManager.get().getBoolean(PREF_KEY_FIRST_START_WARNING, true)
            val warningLayout = findViewById<View>(R.id.rel_war) as RelativeLayout
            loadBackgroundSkin(warningLayout)
            val acceptLayout = findViewById<View>(R.id.rel_accept) as RelativeLayout
            val acceptButton = findViewById<View>(R.id.buttonAccept) as Button
            // The flag is written only on tap, so leaving without accepting shows the button again
            // next launch; finish() inside openActivity does not stop the write that follows.
            acceptButton.setOnClickListener {
                openActivity()
                SharedDataManager.get().putBoolean(PREF_KEY_FIRST_START_WARNING, false)
            }
            if (isFirstStart) {
                acceptLayout.visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the accept area but keeps its layout space.
                acceptLayout.visibility = View.INVISIBLE
                waitHandler.postDelayed(waitCallback, WARNING_DURATION.toLong())
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on initWarning: " + e.message, e)
        }
        Logger.logInfo(TAG, "$TAG created")
    }

    private fun loadBackgroundSkin(view: View) {
        try {
            // Each call builds a new repository but reads only the skin applied locally.
            val skinRepository: ISkinRepository = SkinRepository(SkinLocalDb(this), SkinRemoteService(this))
            val appliedSkin: Skin = skinRepository.appliedSkinFromLocal
            // The drawable is refreshed from the product id and saved before its background image
            // is used.
            appliedSkin.setImageDrawable(appliedSkin.productId)
            appliedSkin.save()
            view.setBackgroundResource(appliedSkin.backgroundImage)
            Logger.logDebug(TAG, " new skins")
        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on loadBackgroundSkin: " + e.message, e)
        }
    }

    private fun openActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the warning screen, so Back from MainActivity does not return here.
        finish()
    }

    override fun onDestroy() {
        // Without this, backing out within the 2 seconds would still launch MainActivity
        // afterwards.
        waitHandler.removeCallbacks(waitCallback)
        super.onDestroy()
    }

    companion object {
        private const val PREF_KEY_FIRST_START_WARNING = "PREF_KEY_FIRST_START_WARNING"
        /**
         * Delay in milliseconds before the automatic forward on later starts.
         */
        private const val WARNING_DURATION = 2000
        private const val TAG = "WarningActivity"
    }
}
