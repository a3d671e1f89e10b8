/*
 * Onboarding pager built on AppIntro2 that shows five slides and asks for location permissions. On
 * API 29 and above it also asks for activity recognition. onCreate first reads a Boolean extra
 * that records whether MainActivity or the sign-up flow opened the intro, and that flag decides
 * how the intro ends. Skip goes through the same path as back, which clears PREF_KEY_FIRST_START
 * only for the sign-up caller and starts no other activity. Done always clears that preference,
 * then opens MainActivity or SignUpActivity before finishing.
 */
package com.dalsalin.voomvoom

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro2
import com.github.paolorotolo.appintro.AppIntroFragment
import com.github.paolorotolo.appintro.model.SliderPage
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager

/**
 * app intro pager activity
 */
class MainIntroActivity : AppIntro2() {

    companion object {

        private const val TAG = "MainIntroActivity"
    }

        // Flag to track which Activity called the intro (true: main, false: sign up)
        private var isFromMainActivity: Boolean = false


        /**
         * Applies the same forced "en" locale as the application, so slide strings come from the
         * English resources.
         */
        override fun attachBaseContext(base: Context) {
            super.attachBaseContext(LocalHelper.onAttach(base, "en"));
        }

    /**
        * handle ui & main data creation
        *
        * @param savedInstanceState Android instance state
        */
        override fun onCreate(savedInstanceState: Bundle?) {
            // getActivityExtras runs before any slide is built, so isFromMainActivity is already
            // set when the skip and done callbacks fire.
            super.onCreate(savedInstanceState)

            // Get Extra data from start intent
            getActivityExtras()


            Typeface.createFromAsset(assets, "fonts/myriad_pro_italic.ttf")


            // Slides change with a fade transition instead of the default slide animation.
            setFadeAnimation()


            /**
             * set intro pages
             */
            val sliderPage2 = SliderPage()
            // Slides show in the order addSlide is called, so the slide_2 page appears first and
            // slide_1 appears second, each on a colorPrimary background.
            sliderPage2.title = getString(R.string.slide_2_title)
            sliderPage2.description = getString(R.string.slide_2_description)
            sliderPage2.imageDrawable = R.drawable.bluetooth_aux
            sliderPage2.bgColor = resources.getColor(R.color.colorPrimary)
            addSlide(AppIntroFragment.newInstance(sliderPage2))

            val sliderPage1 = SliderPage()
            sliderPage1.title = getString(R.string.slide_1_title)
            sliderPage1.description = getString(R.string.slide_1_description)
            sliderPage1.imageDrawable = R.drawable.secure_device
            sliderPage1.bgColor = resources.getColor(R.color.colorPrimary)
            addSlide(AppIntroFragment.newInstance(sliderPage1))


            val sliderPage3 = SliderPage()
            sliderPage3.title = getString(R.string.slide_3_title)
            sliderPage3.description = getString(R.string.slide_3_description)
            sliderPage3.imageDrawable = R.drawable.sports_preview
            sliderPage3.bgColor = resources.getColor(R.color.colorPrimary)
            addSlide(AppIntroFragment.newInstance(sliderPage3))

            val sliderPage5k = SliderPage()
            sliderPage5k.title = getString(R.string.slide_3_5_title)
            sliderPage5k.description = getString(R.string.slide_3_5_description)
            sliderPage5k.imageDrawable = R.drawable.kids_preview
            sliderPage5k.bgColor = resources.getColor(R.color.colorPrimary)
            addSlide(AppIntroFragment.newInstance(sliderPage5k))


            val sliderBackgroundScreen = SliderPage()
            sliderBackgroundScreen.title = getString(R.string.slide_4_title)
            sliderBackgroundScreen.description = getString(R.string.slide_4_description)
            sliderBackgroundScreen.imageDrawable = R.drawable.drive_fo
            sliderBackgroundScreen.bgColor = resources.getColor(R.color.colorPrimary)
            addSlide(AppIntroFragment.newInstance(sliderBackgroundScreen))


            // Additional request for permissions

        /**
         * ask for location, plus activity recognition on API 29 and above
         */
        askForPermissions(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
            else
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            5)

            // The bottom bar uses holo_red_light, unlike the colorPrimary slide backgrounds.
            setBarColor(resources.getColor(R.color.holo_red_light))
            showSkipButton(true)
            // Keeps the next/done button visible, which is how onDonePressed is reached.
            setProgressButtonEnabled(true)
            Logger.logInfo(TAG, "$TAG created")


        }

        private fun getActivityExtras() {
            // Callers must put a Boolean under this key: an absent extra gives null, and the cast
            // below then throws during onCreate.
            val isFromMainActivity = intent.getSerializableExtra("2534")

            this.isFromMainActivity = isFromMainActivity as Boolean

            Log.d(TAG, "Extra: flag - " + this.isFromMainActivity)
        }


        // called when users presses the back button to leave the intro
        override fun onBackPressed() {

            // When MainActivity opened the intro, leaving it keeps the preference unchanged; only
            // the sign-up path marks the intro as seen.
            if (!isFromMainActivity) {
                // Only set firstStart to false if user came from SignUpActivity
                SharedDataManager.get().putBoolean("PREF_KEY_FIRST_START", false)

                Logger.logInfo(TAG, " Intro Back Pressed..")
            }

            finish()


        }
        // called when user skips the intro
        override fun onSkipPressed(currentFragment: Fragment) {
            // Skip then goes through onBackPressed, so it follows the same preference rule and
            // just finishes without opening another screen.
            super.onSkipPressed(currentFragment)

            onBackPressed()
            Logger.logDebug(TAG, "SKIP...")
        }

        // called when user went through the intro (via DONE button)
        override fun onDonePressed(currentFragment: Fragment) {
            super.onDonePressed(currentFragment)

            // Set firstStart to false
            SharedDataManager.get().putBoolean("PREF_KEY_FIRST_START", false)

            // Reached only through the done button, after the preference has been cleared for
            // either caller.
            Logger.logInfo(TAG, " Intro finished with  success")

            // Start the next activity
            if (isFromMainActivity) {
                startMainActivity()
            } else {
                startSignUpActivity()
            }

            // Finishing after startActivity removes the intro from the back stack, so back from
            // the next screen does not return here.
            finish()
        }

        // Private Method
        private fun startMainActivity() {

            val mIntent = Intent(this@MainIntroActivity, MainActivity::class.java)
            // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
            // creating another instance.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(mIntent)
        }

        private fun startSignUpActivity() {

            val mIntent = Intent(this@MainIntroActivity, SignUpActivity::class.java)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(mIntent)
        }

}
