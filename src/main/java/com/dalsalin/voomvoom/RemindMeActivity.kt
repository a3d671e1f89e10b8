/*
 * Shows a reminder screen in which a bottom navigation bar swaps three fragments into
 * fragment_container and updates the title to match. getActivityExtras reads the launching intent.
 * A matching notification id cancels the Bluetooth reminder notification. The EXTRA_REMINDER flag
 * sets mFromOutside, and when it is set, back and the toolbar Up arrow start MainActivity instead
 * of doing a plain back.
 */
package com.dalsalin.voomvoom

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalsalin.voomvoom.UI.BTReminder.RCarBTFragment
import com.dalsalin.voomvoom.UI.BTReminder.RDailyFragment
import com.dalsalin.voomvoom.UI.BTReminder.ROnceFragment
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.NotificationsConstants

/**
 * Reminder activity fragments
 *
 * @see RCarBTFragment
 * @see RDailyFragment
 * @see ROnceFragment
 */
class RemindMeActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocalHelper.onAttach(base, "en"))
    }

    /**
     * Read only in onBackPressed; it stays false unless the launching intent sets EXTRA_REMINDER
     * to true.
     */
    private var mFromOutside: Boolean = false

    companion object {
        private const val TAG = "RemindMeActivity"
        const val EXTRA_REMINDER = "EXTRA_REMINDER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminde_me)
        val toolbar: Toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setBackgroundColor(resources.getColor(R.color.white))
        toolbar.setTitleTextColor(resources.getColor(R.color.textColorSecondary))
        this.title = resources.getString(R.string.reminder_car_bt)
        val fragmentTitle = getString(R.string.reminder_car_bt)
        // This runs on every onCreate, including recreation, and replace keeps a single fragment
        // in the container.
        loadFragment(fragmentTitle, RCarBTFragment.newInstance())
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(
                BottomNavigationView.OnNavigationItemSelectedListener { item ->
                    when (item.itemId) {
                        R.id.navigation_in_car -> {
                            val fragmentTitle = getString(R.string.reminder_car_bt)
                            loadFragment(fragmentTitle, RCarBTFragment.newInstance())
                        }
                        R.id.navigation_daily -> {
                            val fragmentTitle = getString(R.string.reminder_daily)
                            loadFragment(fragmentTitle, RDailyFragment.newInstance())
                        }
                        R.id.navigation_once -> {
                            // Unlike the other two tabs, this title comes from the menu item
                            // rather than from a string resource.
                            val fragmentTitle = item.title.toString()
                            loadFragment(fragmentTitle, ROnceFragment.newInstance())
                        }

                    }
                    // Returning false tells BottomNavigationView not to show the tapped item as
                    // selected, though the fragment is still swapped.
                    false
                })

        getActivityExtras()
    }

    private fun getActivityExtras() {
        try {
            val intent = intent
            // -50 marks a missing extra. A value equal to NOTIFICATION_BT_REMINDER_REQUEST_CODE
            // cancels that notification, and any other id is only logged.
            val requestCode = intent.getIntExtra("intent_key_notification_id", -50)
            Logger.logDebug(TAG, "request: $requestCode")
            if (requestCode != -50) when (requestCode) {
                NotificationsConstants.NOTIFICATION_BT_REMINDER_REQUEST_CODE -> cancelNotification(requestCode)
            }
            mFromOutside = intent.getBooleanExtra(EXTRA_REMINDER, false)
        } catch (e: Exception) {
            // If an earlier step throws, mFromOutside is never read from the intent and stays
            // false.
            Logger.logError(TAG, "crash on getActivityExtras", e)
        }
    }

    private fun cancelNotification(requestCode: Int) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(requestCode)
    }

    /**
     * A null fragment returns false and leaves the title unchanged; the callers in this class
     * ignore the result.
     */
    private fun loadFragment(fragmentTitle: String, fragment: Fragment?): Boolean { //switching fragment
        if (fragment != null) {
            title = fragmentTitle
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routing Up through onBackPressed gives it the same mFromOutside handling as the
            // system back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP drops any activities above an existing MainActivity in its task; this activity
        // is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onBackPressed() {
        if (mFromOutside) startMainActivity() else super.onBackPressed()
    }
}
