/*
 * Runs an interactive demo drive for one car: it reads the selected SportCar from the intent,
 * wires gauges, the gas slider, gear buttons and mode toggles, and drives DemoModeViewModel from a
 * background loop that ticks every PERIOD milliseconds. Each tick passes the slider value, the
 * slider-pressed flag, sport mode and, in manual mode, the clamped current gear to render. The
 * view model answers through LiveData, whose handlers post gauge, gear-image and indicator updates
 * through the main-thread uiHandler. Sound-settings LiveData and audio-focus callbacks both feed
 * volume changes into the same view model, scaled from VOL_MAX_VALUE. onCreate must read the
 * extras before building views and create the use case before startProgram; stopProgram, reached
 * from back press and onDestroy, ends the loop and releases audio focus.
 */
package com.dalsalin.voomvoom

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.github.anastr.speedviewlib.ImageSpeedometer
import com.github.jinatonic.confetti.CommonConfetti
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData
import com.dalsalin.voomvoom.Data.Entity.Settings
import com.dalsalin.voomvoom.Data.Entity.Skin
import com.dalsalin.voomvoom.Data.Entity.SoundSettingsData
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Model.BoardModel
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.UI.Sound.SoundSettingsDialogFragment
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager
import com.dalsalin.voomvoom.ViewModel.DemoModeViewModel
import com.dalsalin.voomvoom.ViewModel.SoundSettingsViewModel

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Flags and the gear counter here are written by click and touch listeners on the main thread and
 * read by the render task on its own scheduler thread.
 */
class DemoActivity : AppCompatActivity() {

    /**
     * Views
    ------------------------------*/
    private lateinit var mGifTractor: GifImageView
    /**
     * Speed gauge; updateSpeedView converts the value to imperial units when mIsMetricUnis is
     * false.
     */
    private lateinit var mSpeedView: ImageSpeedometer
    /**
     * RPM gauge, moved by sound data, except during a REVV burst, when it animates to MAX_RPM
     * instead.
     */
    private lateinit var mRpmView: ImageSpeedometer
    private lateinit var mAccView: ImageSpeedometer
    /**
     * Its user-driven progress becomes accFromSeek, the acceleration input of every render tick.
     */
    private lateinit var mGasSeekbar: SeekBar
    private lateinit var mGearUp: AppCompatImageView
    private lateinit var mGearDown: AppCompatImageView
    /**
     * Indicator dot that turns green when the view model reports an rpm shift and the gear is
     * below MAX_GEAR, grey otherwise.
     */
    private lateinit var mRpmShift: AppCompatImageView
    /**
     * Indicator dot that turns red and starts red confetti when the view model reports a load
     * shift.
     */
    private lateinit var mLoadShift: AppCompatImageView
    private lateinit var mLevelImage: AppCompatImageView
    private lateinit var mFXBtn: AppCompatImageView
    private lateinit var mGearImage: AppCompatImageView
    private lateinit var mREVVBtn: AppCompatImageView
    private lateinit var mStartEngineBtn: AppCompatImageView
    private lateinit var mAnimationFadeIn: Animation
    private lateinit var mAnimationFadeOut: Animation
    private lateinit var mPlate: ConstraintLayout
    private lateinit var mBack: ConstraintLayout
    private lateinit var mBackTran: AppCompatImageView
    private lateinit var mCoinWonText: AppCompatTextView
    private lateinit var mStatusText: AppCompatTextView
    /**
     * Main-looper handler created in initVars; every LiveData handler and showToast posts through
     * it, so initVars must have run before any of them fires.
     */
    private lateinit var uiHandler: Handler


    /**
     * View Models
    ------------------------------*/
    private lateinit var soundSettingsViewModel: SoundSettingsViewModel
    private lateinit var mDemoModeViewModel: DemoModeViewModel

    /**
     * Set by handleUserResponse on success and cleared on failure; updateLevelImage does nothing
     * while it is null.
     */
    private var mCurrentUser: User? = null
    /**
     * Read only by the fallback branch of updateBackgroundSkin; stays null until the skin LiveData
     * delivers a successful result.
     */
    private var mCurrentSkin: Skin? = null


    /**
     * FLAGS
    ------------------------------*/
    private var mStartStopEngine = false
    /**
     * Chooses which render overload the loop calls; while true, handleSoundResponse copies the
     * gear from sound data into mCurrentGear.
     */
    private var isAutoGear = false
    /**
     * Toggled only while the engine is on; passed to every render tick and to
     * updateSportComfortView.
     */
    private var isSwitchSportEnable = false
    /**
     * True for GAS_CLICK_RPM_DELAY after a REVV tap; blocks further REVV taps and stops sound data
     * from moving the RPM gauge during the sweep.
     */
    private var mIsGasREVVEnabled = false
    /**
     * Taken from app settings; false until the first successful settings result arrives, so speed
     * starts out in imperial units.
     */
    private var mIsMetricUnis = false
    /**
     * Set while the finger is on the gas slider; passed to render so the view model can tell a
     * held slider from a released one.
     */
    private var isSliderPressed = false
    /**
     * Decides the focus hint (GAIN or GAIN_TRANSIENT) and whether a full focus loss schedules a
     * mute.
     */
    private var mIsPlayWithOthersApps = false

    /**
     * Kept between MIN_GEAR and MAX_GEAR by getSetGear; fadeInGear1 and auto mode write it
     * directly.
     */
    private var mCurrentGear: Int = 1
    /**
     * Starts at 40.0, the same as SEEK_FIXED; only user-driven progress changes update it.
     */
    private var accFromSeek: Double = 40.0


    /**
     * Engine Entities & RX
    ------------------------------*/
    private lateinit var mSelectedCar: SportCar
    /**
     * Handle to the periodic render task; removeDemoModeThread disposes it.
     */
    private var disposableThread: Disposable? = null
    /**
     * Assigned only in startDemoThread; removeDemoModeThread calls shutdown on it.
     */
    private lateinit var demoThread: Scheduler


    /**
     * Audio Focus
    ------------------------------*/
    private var mAudioManager: AudioManager? = null
    /**
     * Main-looper handler that receives focus callbacks on Android O and later and runs the
     * delayed mute after a full focus loss.
     */
    private var mHandlerRequestFocusDelay: Handler? = null
    /**
     * Kept so abandonAudioFocus on O and later can release the same request object that was
     * granted.
     */
    private var mFocusRequest: AudioFocusRequest? = null

    /**
     * analytics
     * */
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Used only when the tutorial sequence finishes.
     */
    private lateinit var mFacebookAnalytics: AppEventsLogger


    /**
     * Passes the base context through LocalHelper.onAttach with "en" before the superclass stores
     * it, so resources resolved by this activity come from the returned context.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocalHelper.onAttach(base, "en"))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo)
        // Keeps the display awake while the activity window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFacebookAnalytics = AppEventsLogger.newLogger(this)


        // Must run before initViews, which reads mSelectedCar for the title, skins and gauge
        // faces, and before MAX_GEAR is used.
        getActivityExtras()
        initViews()

        // The view model is registered as a lifecycle observer so it can react to this activity's
        // lifecycle events.
        mDemoModeViewModel = ViewModelProvider(this).get(DemoModeViewModel::class.java)
        lifecycle.addObserver(mDemoModeViewModel)

        // Gives the view model the car before any observer fires and before startProgram calls
        // initialize.
        mDemoModeViewModel.createUseCase(mSelectedCar)

        // Observers run on the main thread and only while the activity is at least started.
        mDemoModeViewModel.getUserLiveData().observe(this) { handleUserResponse(it) }
        mDemoModeViewModel.getUserSkinLiveData().observe(this) { updateSkin(it) }
        mDemoModeViewModel.getSettingsLiveDat().observe(this) { getAppSettings(it) }
        mDemoModeViewModel.getSpeedLiveData().observe(this) { handleSpeedResponse(it) }
        mDemoModeViewModel.getSoundLiveData().observe(this) { handleSoundResponse(it) }
        mDemoModeViewModel.getRewardUserCoinsLiveData().observe(this) { handleCoinsReward(it) }
        mDemoModeViewModel.getRewardMessageLiveData().observe(this) { handleWinMessage(it) }
        mDemoModeViewModel.getErrorLiveData().observe(this) { handleErrorResponse(it) }

        // The car's EQ seeds the sound-settings view model, so the dialog and the demo start from
        // the same bass, mid, high and volume.
        val bass = mSelectedCar.eq.bass
        val mid = mSelectedCar.eq.mid
        val high = mSelectedCar.eq.high
        val volume = mSelectedCar.eq.volume

        val data = SoundSettingsData(bass, mid, high, volume)

        soundSettingsViewModel = ViewModelProvider(this).get(SoundSettingsViewModel::class.java)
        lifecycle.addObserver(soundSettingsViewModel)

        // The four observers below forward every EQ or volume change straight into the demo view
        // model.
        soundSettingsViewModel.create(data)


        soundSettingsViewModel.getBassVolLiveData().observe(this) { handleBassVolChange(it) }
        soundSettingsViewModel.getMidVolLiveData().observe(this) { handleMidVolChange(it) }
        soundSettingsViewModel.getHighVolLiveData().observe(this) { handleHighVolChange(it) }
        soundSettingsViewModel.getVolLiveData().observe(this) { handleVolChange(it) }


        // Runs last, because it needs the views, uiHandler and both view models set up above.
        startProgram()
        Logger.logInfo(TAG, "$TAG created")

    }


    /*
    Extras
    ------------------------------*/
    private fun getActivityExtras() {
        // A missing or null extra makes the cast give null, and the !! then throws, ending
        // onCreate.
        mSelectedCar = (intent.getSerializableExtra("7899") as SportCar?)!!
        // MAX_GEAR lives in the companion, so this value holds for every instance until the next
        // launch sets it. Example: five comfort gear entries give gears 1 to 5; an empty list
        // gives 0, and getSetGear then always returns 1 because the MIN_GEAR check runs second.
        MAX_GEAR = mSelectedCar.comfortGearListSettings.size
    }


    /*
    Programming Tutorial
    ------------------------------*/
    private fun startTutorial() {
        // The default true means the tutorial shows whenever the key has never been written.
        if (SharedDataManager.get().getBoolean(PREF_KEY_FIRST_TIME_DEMO, true)) {
            demoTutorialBeginFirstTimeEvent()
            try {
                // Shows six targets in order: gas slider, REVV button, manual gear layout, rpm
                // dot, load dot and start button; the first five set cancelable(false).
                TapTargetSequence(this)
                        .targets(
                                TapTarget.forView(findViewById(R.id.seekBarGas),
                                        getString(R.string.tap_slider_up_title), getString(R.string.tap_slider_up_desc))
                                        .titleTextColor(R.color.Black)
                                        .descriptionTextColor(R.color.blue_grey)
                                        .outerCircleColor(R.color.white)
                                        .outerCircleAlpha(0.75f)
                                        .dimColor(R.color.Black)
                                        .drawShadow(true)
                                        .targetRadius(190)
                                        .transparentTarget(true)
                                        .cancelable(false),
                                TapTarget.forView(findViewById(R.id.revv),
                                        getString(R.string.tap_revv_title), getString(R.string.tap_revv_desc))
                                        .titleTextColor(R.color.Black)
                                        .descriptionTextColor(R.color.blue_grey)
                                        .outerCircleColor(R.color.white)
                                        .outerCircleAlpha(0.75f)
                                        .dimColor(R.color.Black)
                                        .transparentTarget(true)
                                        .cancelable(false),
                                TapTarget.forView(findViewById(R.id.manual_gears_layout),
                                        getString(R.string.tap_manual_gear_title), getString(R.string.tap_manual_gear_desc))
                                        .titleTextColor(R.color.Black)
                                        .descriptionTextColor(R.color.blue_grey)
                                        .outerCircleColor(R.color.white)
                                        .outerCircleAlpha(0.75f)
                                        .dimColor(R.color.Black)
                                        .transparentTarget(true)
                                        .cancelable(false),
                                TapTarget.forView(mRpmShift,
                                        getString(R.string.tap_perfect_gear_title), getString(R.string.tap_perfect_gear_desc))
                                        .titleTextColor(R.color.Black)
                                        .descriptionTextColor(R.color.blue_grey)
                                        .outerCircleColor(R.color.white)
                                        .outerCircleAlpha(0.75f)
                                        .dimColor(R.color.Black)
                                        .transparentTarget(true)
                                        .cancelable(false),
                                TapTarget.forView(mLoadShift,
                                        getString(R.string.tap_overload_engine_title), getString(R.string.tap_overload_engine_desc))
                                        .titleTextColor(R.color.Black)
                                        .descriptionTextColor(R.color.blue_grey)
                                        .outerCircleColor(R.color.white)
                                        .outerCircleAlpha(0.75f)
                                        .dimColor(R.color.Black)
                                        .transparentTarget(true)
                                        .cancelable(false),
                                TapTarget.forView(mStartEngineBtn,
                                        getString(R.string.tap_start_engine_title), getString(R.string.tap_start_engine_desc))
                                        .titleTextColor(R.color.Black)
                                        .descriptionTextColor(R.color.blue_grey)
                                        .outerCircleColor(R.color.white)
                                        .outerCircleAlpha(0.75f)
                                        .dimColor(R.color.Black)
                                        .drawShadow(true)
                                        .transparentTarget(true)
                        )
                        .listener(object : TapTargetSequence.Listener {
                            override fun onSequenceFinish() {
                                // Only a finished sequence stores false; the step and cancel
                                // callbacks below do nothing, so a canceled sequence shows again
                                // on the next launch.
                                SharedDataManager.get().putBoolean(PREF_KEY_FIRST_TIME_DEMO, false)
                                demoTutorialCompleteFirstTimeEvent()
                            }

                            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {}
                            override fun onSequenceCanceled(lastTarget: TapTarget) {}
                        }).start()
            } catch (e: Exception) {
                // On any failure the key is stored as true, so the tutorial is tried again next
                // time. That stored true also stops handleSoundResponse from updating the
                // indicator dots.
                SharedDataManager.get().putBoolean(PREF_KEY_FIRST_TIME_DEMO, true)
                Logger.logError(TAG, " crash on start tutroaol ", e)
            }

        }
    }

    /**
     * Init Views
     */
    private fun initViews() {
        // A failure anywhere in this block is only logged, and any lateinit view after the failing
        // line stays unassigned.
        try {
            val myriadFont = Typeface.createFromAsset(assets, "fonts/myriad_pro_italic.ttf")
            mSpeedView = findViewById(R.id.speed_view)

            mRpmView = findViewById(R.id.rpm_view)

            mAccView = findViewById(R.id.acc_view)

            mStatusText = findViewById(R.id.status_text)
            mStatusText.typeface = myriadFont

            mGifTractor = findViewById(R.id.gif_tractor)
            // Tapping the tractor animation plays an indexed REVV effect, but only while the
            // engine is on.
            mGifTractor.setOnClickListener {
                if (mStartStopEngine) {
                    mDemoModeViewModel.clickRevvEffectByIndex()
                }
            }

            val carName = findViewById<TextView>(R.id.car_text)
            carName.text = mSelectedCar.title
            carName.visibility = View.VISIBLE
            carName.typeface = myriadFont

            mBackTran = findViewById(R.id.back)

            mBack = findViewById(R.id.relativeLayout)

            mPlate = findViewById(R.id.bottom_views)

            mREVVBtn = findViewById(R.id.revv)
            // The !mIsGasREVVEnabled check ignores further taps until the 1000 ms burst ends.
            mREVVBtn.setOnClickListener {
                if (mStartStopEngine && !mIsGasREVVEnabled) {
                    Log.d(TAG, "PRESS REVV")
                    mDemoModeViewModel.clickRevvButton()
                    mIsGasREVVEnabled = true
                    mDemoModeViewModel.updateIsGasRevvEnabled(mIsGasREVVEnabled)
                    mREVVBtn.isSelected = mIsGasREVVEnabled

                    // Animates the RPM gauge to MAX_RPM, 6000, over GAS_CLICK_RPM_DELAY, 1000 ms,
                    // while sound-driven RPM updates are blocked.
                    uiHandler.post { updateRpmView(MAX_RPM, GAS_CLICK_RPM_DELAY) }
                    val handler = Handler(Looper.getMainLooper())
                    // After the same 1000 ms the flag, the view model copy and the button state
                    // are cleared together, which lets handleSoundResponse move the gauge again.
                    handler.postDelayed({
                        mIsGasREVVEnabled = false
                        mDemoModeViewModel.updateIsGasRevvEnabled(mIsGasREVVEnabled)
                        mREVVBtn.isSelected = mIsGasREVVEnabled
                    }, GAS_CLICK_RPM_DELAY)
                }
            }

            mGasSeekbar = findViewById(R.id.seekBarGas)
            // The touch listener both forwards events to the SeekBar and snaps it back on release.
            mGasSeekbar.setOnTouchListener(longReleaseListener)
            mGasSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // The raw progress is the acceleration input: a slider held at 75 sends
                        // 75.0 on the next render tick.
                        accFromSeek = (progress).toDouble()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSliderPressed = true
                    Log.d(TAG, "flag true fromUser")
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSliderPressed = false
                    Log.d(TAG, "flag false fromUser")
                }
            })

            mStartEngineBtn = findViewById(R.id.start_stop)
            // Each tap flips the engine state, updates the button and tells the view model.
            mStartEngineBtn.setOnClickListener {
                mStartStopEngine = !mStartStopEngine
                mStartEngineBtn.isSelected = mStartStopEngine

                mDemoModeViewModel.clickStartStopEngine(mStartStopEngine)

                if (mStartStopEngine) {
                    // Starting the engine always resets the gear to 1 and fades its image in.
                    fadeInGear1()
                    mStatusText.text = ""
                    Logger.logDebug(TAG, "resume fmod && timer from button")
                } else {
                    mStatusText.setText(R.string.start_engine)
                    Logger.logDebug(TAG, "save and pause fmod from button")
                }
            }

            val mSwitchSport = findViewById<AppCompatImageView>(R.id.switch_sport)
            mLevelImage = findViewById(R.id.level_image)
            // Sport mode can only be toggled while the engine is on; the toast names the mode just
            // entered.
            mSwitchSport.setOnClickListener {
                if (mStartStopEngine) {
                    isSwitchSportEnable = !isSwitchSportEnable
                    mSwitchSport.isSelected = isSwitchSportEnable
                    if (isSwitchSportEnable) {
                        showToast(getString(R.string.mode_sport))
                    } else {
                        showToast(getString(R.string.mode_comfort))
                    }
                }
            }

            mFXBtn = findViewById(R.id.fx)
            // Uses the OOM-retrying decoder rather than setting the resource directly.
            mFXBtn.setImageBitmap(decodeResource(resources, R.drawable.fx))
            mFXBtn.setOnClickListener {
                if (mStartStopEngine) {
                    mDemoModeViewModel.clickFxButton()
                }
            }

            //DotsStatus
            val mDotsLayout = findViewById<ConstraintLayout>(R.id.dots_layout)

            //RaceStatus
            val mStatusLayout = findViewById<ConstraintLayout>(R.id.race_status_layout)
            mCoinWonText = findViewById(R.id.coin_text)

            val mSoundSettings = findViewById<ImageView>(R.id.soundSettings)
            mSoundSettings.setImageBitmap(decodeResource(resources, R.drawable.speaker))
            mSoundSettings.setOnClickListener { showSoundSettings() }
            //Mannual Gears
            val mGearsLayout = findViewById<ConstraintLayout>(R.id.manual_gears_layout)
            mGearUp = findViewById(R.id.up_gear)
            // Calls onTouchEvent itself so the view still shows its pressed state, acts only on
            // ACTION_DOWN so one press moves one gear, and returns false. Only gear up plays the
            // switch-gear click.
            mGearUp.setOnTouchListener { view, motionEvent ->
                view.onTouchEvent(motionEvent)
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    mDemoModeViewModel.clickSwitchGear()
                    gearUp()
                }
                false
            }
            mGearDown = findViewById(R.id.down_gear)
            // Same touch handling as gear up, without the click sound.
            mGearDown.setOnTouchListener { view, motionEvent ->
                view.onTouchEvent(motionEvent)
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    gearDown()
                }
                false
            }

            val mAutoSwitch = findViewById<SwitchCompat>(R.id.switch_auto)
            // Auto mode hides the dots, race status and manual gear buttons and shows sound
            // settings; manual mode reverses all four.
            mAutoSwitch.setOnCheckedChangeListener { _, isChecked ->
                this.isAutoGear = isChecked
                if (isChecked) {
                    mSoundSettings.visibility = View.VISIBLE
                    mDotsLayout.visibility = View.GONE
                    mStatusLayout.visibility = View.GONE
                    mGearsLayout.visibility = View.GONE
                } else {
                    mSoundSettings.visibility = View.GONE
                    mDotsLayout.visibility = View.VISIBLE
                    mStatusLayout.visibility = View.VISIBLE
                    mGearsLayout.visibility = View.VISIBLE
                }
            }

            //Dots
            mRpmShift = findViewById(R.id.dot_rpm_shift)
            // Both indicator dots start grey; handleSoundResponse changes them later.
            Glide.with(this).load(R.drawable.ic_light_grey)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mRpmShift)
            mLoadShift = findViewById(R.id.dot_load_shift)
            Glide.with(this).load(R.drawable.ic_light_grey)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mLoadShift)

        /*
        initial UI
        ------------------------------*/
            updateSkin()
            // A single space rather than an empty string.
            mStatusText.text = " "

            // Must run before fadeInGear1 or handleSoundResponse use the gear image and the two
            // animations it loads.
            animateShiftGear()
            // Creates uiHandler before any LiveData handler can post to it, then sets the gauges
            // to 0 speed and the car's starting RPM.
            initVars()

        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on initViews", e)
        }

    }

    private fun initVars() {
        uiHandler = Handler(Looper.getMainLooper())
        updateSpeedView(0f)
        updateRpmView(mSelectedCar.startRpm)
    }

    private fun updateSpeedView(speed: Float) {
        // Example: 100 with imperial units shows 100 / 1.61, about 62.1.
        mSpeedView.speedTo(if (mIsMetricUnis) speed else (speed / IMPERIAL_UNITS).toFloat(), 0)
    }

    /**
     * Duration 0 moves the needle at once; the overload below animates over the given
     * milliseconds.
     */
    private fun updateRpmView(rpm: Float) {
        mRpmView.speedTo(rpm, 0)
    }

    private fun updateRpmView(rpm: Float, duration: Long) {
        mRpmView.speedTo(rpm, duration)
    }

    private fun updateAccView(acc: Float) {
        // The value goes through normalAccToView, so the needle moves away from MIN_ACC_TO_VIEW as
        // acceleration grows.
        mAccView.speedTo(normalAccToView(acc), 0)
    }


    /*
    Gear Shift Animation
    ------------------------------*/
    private fun animateShiftGear() {
        // Starts on gear 1 to match the initial mCurrentGear.
        mGearImage = findViewById(R.id.gear)
        mGearImage.setImageBitmap(decodeResource(resources, R.drawable.gear_1))

        mAnimationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        mAnimationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        mAnimationFadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                if (animation == mAnimationFadeOut) {
                    var resourceImage: Int? = null
                    when (getSetGear(0)) {
                        1 -> resourceImage = R.drawable.gear_1
                        2 -> resourceImage = R.drawable.gear_2
                        3 -> resourceImage = R.drawable.gear_3
                        4 -> resourceImage = R.drawable.gear_4
                        5 -> resourceImage = R.drawable.gear_5
                        6 -> resourceImage = R.drawable.gear_6
                    }
                    if (resourceImage != null) {
                        mGearImage.setImageBitmap(decodeResource(resources, resourceImage))
                        mGearImage.startAnimation(mAnimationFadeIn)
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}

        })

        // When the fade-out that handleSoundResponse starts ends, the image switches to the
        // current gear, read with getSetGear(0) so nothing changes, and fades back in. Gears
        // outside 1 to 6 have no drawable, so the old image stays and no fade-in starts.
        mAnimationFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                if (animation == mAnimationFadeOut) {
                    var resourceImage: Int? = null
                    when (getSetGear(0)) {
                        1 -> resourceImage = R.drawable.gear_1
                        2 -> resourceImage = R.drawable.gear_2
                        3 -> resourceImage = R.drawable.gear_3
                        4 -> resourceImage = R.drawable.gear_4
                        5 -> resourceImage = R.drawable.gear_5
                        6 -> resourceImage = R.drawable.gear_6
                    }
                    if (resourceImage != null) {
                        mGearImage.setImageBitmap(decodeResource(resources, resourceImage))
                        mGearImage.startAnimation(mAnimationFadeIn)
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}

        })
    }

    /**
     * Sets the gear directly, without clamping, and shows gear_1.
     */
    private fun fadeInGear1() {
        mCurrentGear = 1
        mGearImage.setImageBitmap(decodeResource(resources, R.drawable.gear_1))
        mGearImage.startAnimation(mAnimationFadeIn)
    }


    /*
    Initial UI Method
    ------------------------------*/
    private fun updateSkin() {
        // Gauge faces first, then the background; both depend only on the car's productId and the
        // current skin.
        updateClocksViewsPerCar()
        updateBackgroundSkin()
    }

    private fun updateBackgroundSkin() {
        try {
            // productId is matched case-insensitively against four ids, each with a fixed
            // background and transparent plate; any other id uses the fetched skin.
            if (mSelectedCar.productId.equals("airplane", ignoreCase = true)) {
                // The ?: throw sends a failed decode to the catch below, which only logs, so the
                // previous background stays.
                mBack.background = getDrawableFromBitmap(decodeResource(resources, R.drawable.plane_dashboard_background_panel)) ?: throw Exception("cant get plain image")
                mPlate.background = getDrawable(R.drawable.dashboard_bottom_tran)
                mBackTran.visibility = View.VISIBLE
                mGifTractor.visibility = View.GONE
            } else if (mSelectedCar.productId.equals("jetmobile", ignoreCase = true)) {
                mBack.background = getDrawableFromBitmap(decodeResource(resources, R.drawable.jetmobile_dashboard_background_panel)) ?: throw Exception("cant get jet image")
                mPlate.background = getDrawable(R.drawable.dashboard_bottom_tran)
                mBackTran.visibility = View.VISIBLE
                mGifTractor.visibility = View.GONE
            } else if (mSelectedCar.productId.equals("tractor_puma", ignoreCase = true)) {
                mBack.background = getDrawableFromBitmap(decodeResource(resources, R.drawable.tractor_dashboard_v2)) ?: throw Exception("cant get tr image")
                mPlate.background = getDrawable(R.drawable.dashboard_bottom_tran)
                mBackTran.visibility = View.VISIBLE
                mGifTractor.visibility = View.VISIBLE

                //show gif
                val gifFromResource = mGifTractor.drawable as GifDrawable
                gifFromResource.loopCount = 0
                gifFromResource.setSpeed(1.5f)
            } else if (mSelectedCar.productId.equals("tractor_farm_puma", ignoreCase = true)) {
                mBack.background = getDrawableFromBitmap(decodeResource(resources, R.drawable.tractor_dashboard_v2)) ?: throw Exception("cant get trFR image")
                mPlate.background = getDrawable(R.drawable.dashboard_bottom_tran)
                mBackTran.visibility = View.VISIBLE
                mGifTractor.visibility = View.VISIBLE

                //show gif
                val gifFromResource = mGifTractor.drawable as GifDrawable
                gifFromResource.loopCount = 0
                gifFromResource.setSpeed(1.5f)
            } else {
                // Does nothing until mCurrentSkin is fetched; updateSkin(Resource) calls this
                // method again once it arrives.
                updateSportComfortView(mCurrentSkin, isSwitchSportEnable)
                mBackTran.visibility = View.GONE
                mGifTractor.visibility = View.GONE
            }
        } catch (e: Exception) {
            Logger.logError(TAG, " Crash on updateBackgroundSkin", e)
        }


    }

    /**
     * Stores the skin and repaints the background through updateBackgroundSkin, which reads
     * mCurrentSkin.
     */
    private fun updateSkin(skinResource: Resource<Skin>) {
        try {
            if (skinResource.isSuccessful) {
                mCurrentSkin = skinResource.data
                updateBackgroundSkin()
            } else {
                Logger.logDebug(TAG, "unable to fetch skin")
            }
        } catch (e: Exception) {
            Logger.logError(TAG, " crash on updaateSportComfort value: ", e)
        }
    }

    /**
     * isSport is only used in the log message.
     */
    private fun updateSportComfortView(currentSkin: Skin?, isSport: Boolean) {
        if (currentSkin != null) {
            try {
                // The skin's setImageDrawable runs with its own productId and the skin is saved
                // before its backgroundImage and plateImage are read.
                currentSkin.setImageDrawable(currentSkin.productId)
                currentSkin.save()

                mBack.background = getDrawableFromBitmap(decodeResource(resources, currentSkin.backgroundImage)) ?: throw Exception("cant get car background  image")
                mPlate.background = getDrawableFromBitmap(decodeResource(resources, currentSkin.plateImage)) ?: throw Exception("cant get car plate  image")
            } catch (e: Exception) {
                Logger.logError(TAG, " crash on updaateSportComfort value: $isSport", e)
            }
        }

    }

    /**
     * Each gauge gets one of four faces; a failure on any gauge is logged and stops the gauges
     * after it.
     */
    private fun updateClocksViewsPerCar() {
        try {
            setImageSpeedometer(mSelectedCar.productId, mSpeedView, R.drawable.speed, R.drawable.speed_plane,
                    R.drawable.speed_bat, R.drawable.speed_tractor)
            setImageSpeedometer(mSelectedCar.productId, mRpmView, R.drawable.rpm, R.drawable.rpm_plane, R.drawable.rpm_bat, R.drawable.rpm_tractor)
            setImageSpeedometer(mSelectedCar.productId, mAccView, R.drawable.acceleration, R.drawable.acceleration_plane,
                    R.drawable.acceleration__bat, R.drawable.acceleration_tractor)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on updateClocksViewsPerCar", e)
        }
    }

    /**
     * Both tractor ids share one face, and any unknown id gets the default. The !! throws if every
     * decode attempt returned null, and updateClocksViewsPerCar catches that.
     */
    @Synchronized
    private fun setImageSpeedometer(carName: String, imageSpeedometer: ImageSpeedometer, resourceDef: Int,
                                    resourcePlane: Int, resourceBat: Int, resourceTr: Int) {
        val bitmap: Bitmap?
        if (carName.equals("airplane", ignoreCase = true)) {
            bitmap = decodeResource(resources, resourcePlane)
        } else if (carName.equals("jetmobile", ignoreCase = true)) {
            bitmap = decodeResource(resources, resourceBat)
        } else if (carName.equals("tractor_puma", ignoreCase = true)) {
            bitmap = decodeResource(resources, resourceTr)
        } else if (carName.equals("tractor_farm_puma", ignoreCase = true)) {
            bitmap = decodeResource(resources, resourceTr)
        } else {
            bitmap = decodeResource(resources, resourceDef)
        }
        imageSpeedometer.setImageSpeedometer(bitmap!!)
    }

    /**
     * sound sattings
     */
    private fun showSoundSettings() {
        // The dialog gets the car serialized under "CAR_KEY".
        val bundle = Bundle()
        bundle.putSerializable("CAR_KEY", mSelectedCar)
        val dialogFragment = SoundSettingsDialogFragment()
        dialogFragment.arguments = bundle
        dialogFragment.onAttach(applicationContext)
        dialogFragment.show(supportFragmentManager, "soundSettings")
        Logger.logDebug(TAG, "showSoundSettings")
    }


    /*
    Manual Gears
    ------------------------------*/
    private fun gearUp() {
        // Clamped: at MAX_GEAR another gear up leaves the gear unchanged.
        val gear: Int = getSetGear(1)
        Logger.logDebug(TAG, "gear up: $gear")
    }

    private fun gearDown() {
        val gear: Int = getSetGear(-1)
        Logger.logDebug(TAG, "gear down: $gear")
    }

    @Synchronized
    private fun getSetGear(value: Int): Int {
        mCurrentGear += value

        if (mCurrentGear > MAX_GEAR) {
            mCurrentGear = MAX_GEAR
        }
        if (mCurrentGear < MIN_GEAR) {
            mCurrentGear = MIN_GEAR
        }

        return mCurrentGear
    }


    /*
    Util Methods
    ------------------------------*/
    private fun getDrawableFromBitmap(bitmap: Bitmap?): Drawable? {
        // A null bitmap gives a null drawable, which the callers turn into an exception with ?:
        // throw.
        val drawable: Drawable? = if (bitmap != null) BitmapDrawable(resources, bitmap) else null
        return drawable
    }

    /**
     * Tries a full-size decode first and, on OutOfMemoryError, retries with inSampleSize 2, 3 and
     * so on up to 32, each asking the decoder for a smaller image. A decode that returns null
     * without throwing is returned immediately; null is also returned after 32 failed attempts.
     */
    private fun decodeResource(res: Resources?, id: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        while (options.inSampleSize <= 32) {
            try {
                return BitmapFactory.decodeResource(res, id, options)
            } catch (e: OutOfMemoryError) {
                Logger.logError(TAG,
                        "outOfMemoryError while reading file for sampleSize " + options.inSampleSize
                                + " retrying with higher value", e)
                options.inSampleSize++
            }
        }
        return null
    }


    /*
    Lifecycle Methods
    ------------------------------*/
    private fun startProgram() {
        // Focus comes before startDemo; on the first launch VOL_MAX_VALUE is still 0 here, so a
        // granted request sends 0, and initializeDemo then sends the car's volHigh.
        requestAudioFocus()
        startDemo()
        startTutorial()
    }

    /**
     * The render task is stopped before focus is released.
     */
    private fun stopProgram() {
        Logger.logDebug(TAG, " stop program")
        removeDemoModeThread()
        abandonAudioFocus()
    }

    /**
     * The demo starts with the engine already on, so the button shows selected without a tap.
     */
    private fun startDemo() {
        mStartStopEngine = true
        mDemoModeViewModel.updateStartStopEngine(mStartStopEngine)
        mStartEngineBtn.isSelected = mStartStopEngine

        initializeDemo()
    }


    /*
    User Interactions
    ------------------------------*/
    private fun handleMidVolChange(midVol: Float) {
        mDemoModeViewModel.handleMidVolChange(midVol)
    }

    private fun handleBassVolChange(bassVol: Float) {
        mDemoModeViewModel.handleBassVolChange(bassVol)
    }

    private fun handleHighVolChange(highVol: Float) {
        mDemoModeViewModel.handleHighVolChange(highVol)
    }

    private fun handleVolChange(vol: Float) {
        mDemoModeViewModel.handleVolChange(vol)
    }

    /**
     * A change in play-with-others, once audio focus has been requested, releases focus and
     * requests it again with the new hint. Example: false to true turns a GAIN request into
     * GAIN_TRANSIENT, and a low media volume shows the warning dialog again.
     */
    private fun getAppSettings(settingsResource: Resource<Settings>) {
        try {
            if (settingsResource.isSuccessful) {
                val settings = settingsResource.data
                mIsMetricUnis = settings!!.isMetricUnits
                val playWithOthers = settings.isPlayWithOtherApps
                if (playWithOthers != mIsPlayWithOthersApps) {
                    mIsPlayWithOthersApps = playWithOthers
                    if (mAudioManager != null) {
                        abandonAudioFocus()
                        requestAudioFocus()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on updating Settings object to ui", e)
        }
    }

    /**
     * A successful result is assumed to carry data; the !! throws otherwise.
     */
    private fun handleUserResponse(userResource: Resource<User>) {
        if (userResource.isSuccessful) {
            val user = userResource.data!!
            mCurrentUser = user
            updateLevelImage(user)
            Logger.logInfo(TAG, "user is fetched")
        } else {
            mCurrentUser = null
            Logger.logWarn(TAG, "user is null")
        }
    }

    /**
     * Maps the user's levelToStr through BoardModel to the level badge image.
     */
    private fun updateLevelImage(user: User) {
        if (mCurrentUser != null) {
            val mBoard = BoardModel()
            mBoard.updateDataSet(user.levelToStr)
            mLevelImage.setImageResource(mBoard.getImageStatus(user.levelToStr, true))
        }
    }


    /**
     * Demo Methods
     */
    private fun initializeDemo() {
        // VOL_MAX_VALUE is a companion var, so the last car's volHigh stays in place for later
        // instances until this line runs again.
        try {
            mDemoModeViewModel.initialize()
            VOL_MAX_VALUE = mSelectedCar.eq.volHigh
            mDemoModeViewModel.handleVolChange(VOL_MAX_VALUE)
            startDemoThread()
        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on initializeDrive ", e)
        }
    }

    /**
     * Starts immediately and repeats every PERIOD, 50 ms, on a dedicated scheduler thread. In
     * manual mode the gear goes through getSetGear(0), so the loop reads it under the same lock
     * the gear buttons use.
     */
    private fun startDemoThread() {
        /**
         * setup render thread
         * render values with helper methods to view in [updateSpeedView], [updateRpmView], [updateAccView]
         * */
        demoThread = Schedulers.newThread()
        disposableThread = demoThread.schedulePeriodicallyDirect({
            if (isAutoGear)
                mDemoModeViewModel.render(accFromSeek, isSliderPressed, isSwitchSportEnable)
            else
                mDemoModeViewModel.render(accFromSeek, getSetGear(0), isSliderPressed,
                        isSwitchSportEnable)

        }, 0, PERIOD, TimeUnit.MILLISECONDS) // render in 20 fps
    }

    /**
     * Disposing stops further ticks; shutdown then ends the scheduler created in startDemoThread.
     */
    private fun removeDemoModeThread() {
        if (disposableThread != null) {
            if (!disposableThread!!.isDisposed) disposableThread!!.dispose()
        }
        demoThread.shutdown()
    }

    /**
     * Negative speed is clamped to 0, so -3.2 shows as 0; acceleration is passed on unclamped.
     */
    private fun handleSpeedResponse(demoSpeedDataResource: Resource<DemoSpeedData>) {
        if (demoSpeedDataResource.isSuccessful) {
            val mSpeedData = demoSpeedDataResource.data

            var mSpeed = mSpeedData!!.speed
            if (mSpeed <= 0.0) mSpeed = 0.0
            val mSpeedf = mSpeed
            uiHandler.post {
                updateSpeedView(mSpeedf.toFloat())
                updateAccView(mSpeedData.acc.toFloat())
            }
        }
    }

    /**
     * While a REVV burst is active, sound-driven RPM updates are skipped. In auto mode the gear
     * reported by the view model replaces mCurrentGear, and a gear-shift sound fades the gear
     * image out so its listener shows the new gear.
     */
    private fun handleSoundResponse(demoSoundDataResource: Resource<DemoSoundData>) {
        if (demoSoundDataResource.isSuccessful) {
            val mSoundData = demoSoundDataResource.data
            val mRpm = mSoundData!!.rpm.toFloat()
            if (!mIsGasREVVEnabled)
                uiHandler.post { updateRpmView(mRpm) }
            if (isAutoGear)
                mCurrentGear = mSoundData.gear
            val hasGearShiftSound = mSoundData.hasGearShift
            if (hasGearShiftSound) {
                uiHandler.post { mGearImage.startAnimation(mAnimationFadeOut) }
                Logger.logDebug(TAG, "has gear shift sound handled with gear: " + mSoundData.gear)
            }
            uiHandler.post {
                // Reads with default false, unlike startTutorial's default true: a missing key
                // lets the dots update, and only an explicitly stored true, written by
                // startTutorial's catch, stops them.
                if (!SharedDataManager.get().getBoolean(PREF_KEY_FIRST_TIME_DEMO, false)) {
                    // At the top gear the rpm dot stays grey even when the view model reports a
                    // shift, because no higher gear exists.
                    if (mDemoModeViewModel.isRpmShiftEnabled() && getSetGear(0) != MAX_GEAR) {
                        Glide.with(this@DemoActivity)
                                .load(R.drawable.ic_light_green)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(mRpmShift)
                    } else {
                        Glide.with(this@DemoActivity)
                                .load(R.drawable.ic_light_grey)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(mRpmShift)
                    }

                    if (mDemoModeViewModel.isLoadShiftEnabled()) {
                        Glide.with(this@DemoActivity)
                                .load(R.drawable.ic_light_red)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(mLoadShift)
                        // Each sound result that reports a load shift starts another one-second
                        // stream of red confetti over the background.
                        CommonConfetti.rainingConfetti(mBack, intArrayOf(Color.RED))
                                .stream(1000)
                                .setAccelerationX(3.5f)
                                .setEmissionRate(20f)
                    } else {
                        Glide.with(this@DemoActivity)
                                .load(R.drawable.ic_light_grey)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(mLoadShift)
                    }
                }
            }

        }
    }

    /**
     * Launches a 1.5-second four-colour confetti stream and shows the reward amount, which must be
     * non-null on success.
     */
    private fun handleCoinsReward(userRewardCoinsResource: Resource<Int>) {
        if (userRewardCoinsResource.isSuccessful) {
            CommonConfetti.rainingConfetti(mBack, intArrayOf(Color.BLACK, Color.RED, Color.YELLOW, Color.WHITE))
                    .stream(1500)
                    .setAccelerationX(4f)
                    .setEmissionRate(60f)
            mCoinWonText.text = userRewardCoinsResource.data!!.toString()
        }
    }

    /**
     * contentIfNotHandled gates the toast, and peekContent supplies the text.
     */
    private fun handleWinMessage(winEvent: Event<String>) {
        if (winEvent.contentIfNotHandled != null) {
            val msg = winEvent.peekContent()
            showToast(msg!!)
        }
    }

    /**
     * Shows the error toast, then after GAS_CLICK_RPM_DELAY, 1000 ms, goes back through
     * onBackPressed, which stops the loop and releases focus first.
     */
    private fun handleErrorResponse(errorEvent: Event<Boolean>) {
        if (errorEvent.contentIfNotHandled != null) {
            val msg = resources.getString(R.string.demo_error_message)
            showToast(msg)
            Handler(Looper.getMainLooper()).postDelayed({ onBackPressed() }, GAS_CLICK_RPM_DELAY)
        }
    }

    /**
     * The SeekBar handles the gesture through the onTouchEvent call here, so true keeps it from
     * handling each event a second time (a second ACTION_UP is a tap-seek that undoes the snap
     * back). setProgress with animation exists only from API 24 (N); older versions set progress
     * in a posted runnable. Example:
     * released at 90, the slider goes back to SEEK_FIXED, 40.
     */
    private val longReleaseListener = View.OnTouchListener { v, event ->
    /*Snaps the gas slider back to its resting position when the finger is released*/
        v.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            isSliderPressed = false
            Log.d(TAG, "flag false from touch")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mGasSeekbar.setProgress(SEEK_FIXED, true)
            else
                mGasSeekbar.post { mGasSeekbar.progress = SEEK_FIXED }
        }
        true
    }

    //calculating acc value by converting in ranging value
    private fun normalAccToView(acc: Float): Float {
        // Both branches equal MIN_ACC_TO_VIEW - acc: acc 1.5 gives 2.5, and acc -2 gives 6.
        val accAbs = abs(acc)
        return if (acc >= 0f) MIN_ACC_TO_VIEW - acc else MIN_ACC_TO_VIEW + accAbs
    }


    /*
    AUDIO FOCUS
    ------------------------------*/
    private val afChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        // Lock used only by the duck branch.
        val focusLock = Any()
        // A single instance, so AUDIOFOCUS_GAIN can cancel the exact mute that a full loss
        // scheduled.
        val muteRunnable = Runnable { mDemoModeViewModel.handleVolChange(ZERO_VALUE) }
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                // Halves the volume: volHigh 0.8 plays at 0.4.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    synchronized(focusLock) {
                        mDemoModeViewModel.handleVolChange(VOL_MAX_VALUE / 2)
                        Logger.logDebug(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")

                    }
                }
                // Drops to 20 percent: volHigh 0.8 plays at 0.16.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    mDemoModeViewModel.handleVolChange(VOL_MAX_VALUE * 0.2f)
                    Logger.logDebug(TAG, "AUDIOFOCUS_LOSS_TRANSIENT")
                }
                // Without play-with-others, mutes after 5 seconds unless focus returns first; with
                // it, a full loss leaves the volume unchanged.
                AudioManager.AUDIOFOCUS_LOSS -> {
                    if (!mIsPlayWithOthersApps) {
                        if (mHandlerRequestFocusDelay != null) {
                            // Mute after a delay
                            mHandlerRequestFocusDelay!!.postDelayed(muteRunnable, TimeUnit.SECONDS.toMillis(5))
                        }
                        Logger.logDebug(TAG, "AUDIOFOCUS_LOSS")
                    }
                }
                // Cancels any pending mute and restores the full car volume.
                AudioManager.AUDIOFOCUS_GAIN -> {
                    mHandlerRequestFocusDelay?.removeCallbacks(muteRunnable)
                    mDemoModeViewModel.handleVolChange(VOL_MAX_VALUE)
                    Logger.logDebug(TAG, "AUDIOFOCUS_GAIN")
                }
            }
        }
    }

    /**
     * Builds the handler that focus callbacks and the delayed mute use, picks the focus hint from
     * mIsPlayWithOthersApps, and maps the request result to a volume.
     */
    private fun requestAudioFocus() {
        try {
            mHandlerRequestFocusDelay = Handler(Looper.getMainLooper())
            // The 0 is always replaced by one of the two hints below.
            var durationHint = 0
            if (!mIsPlayWithOthersApps) {
                Log.d(TAG, "GAIN")
                // Long focus when the app should not share audio.
                durationHint = AudioManager.AUDIOFOCUS_GAIN
            } else {
                Log.d(TAG, "TRANSIENT")
                // Transient focus when sharing audio with other apps.
                durationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            }
            // Request audio focus for playback
            mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            checkMediaVolume(mAudioManager!!)
            val playbackAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            // On O and later, setWillPauseWhenDucked(true) stops the system from ducking
            // automatically, so ducking reaches afChangeListener as
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, and setAcceptsDelayedFocusGain allows a DELAYED
            // result that is granted later through the listener.
            val result: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mFocusRequest = AudioFocusRequest.Builder(durationHint)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(afChangeListener, mHandlerRequestFocusDelay!!)
                        .build()
                mAudioManager!!.requestAudioFocus(mFocusRequest!!)
            } else {
                // Before O the deprecated call asks for focus on STREAM_MUSIC with the same hint.
                @Suppress("DEPRECATION")
                mAudioManager!!.requestAudioFocus(afChangeListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        durationHint)
            }
            synchronized(Any()) {
                // Failure mutes; granted and delayed both start at full volume.
                when (result) {
                    AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                        mDemoModeViewModel.handleVolChange(ZERO_VALUE)
                        Log.d(TAG, "AUDIOFOCUS_REQUEST_FAILED")
                    }
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                        mDemoModeViewModel.handleVolChange(VOL_MAX_VALUE)
                        Log.d(TAG, "AUDIOFOCUS_REQUEST_GRANTED")

                    }

                    AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                        mDemoModeViewModel.handleVolChange(VOL_MAX_VALUE)
                        Log.d(TAG, "AUDIOFOCUS_REQUEST_DELAYED")
                    }
                    else -> Log.d(TAG, "els")

                }

            }
        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on request Audio Focus", e)
        }

    }

    /**
     * Warns when media volume is below half of its maximum. Example: maximum 15 gives
     * (7.5).toInt() = 7, so a volume of 6 shows the dialog and 7 does not.
     */
    private fun checkMediaVolume(audioManager: AudioManager) {
        val mediaCurrentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val mediaMAxVol: Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        if (mediaCurrentVol < (mediaMAxVol * 0.5f).toInt()) {
            MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                    .setIcon(R.drawable.ic_info_voom)
                    .setTitle(R.string.low_media_vol_title)
                    .setMessage(R.string.low_media_vol_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }
    }

    /**
     * Releases focus the same way it was requested: the saved AudioFocusRequest on O and later,
     * the listener before that. Nothing is called if focus was never requested.
     */
    private fun abandonAudioFocus() {
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mAudioManager?.abandonAudioFocusRequest(mFocusRequest!!)
            } else {
                @Suppress("DEPRECATION")
                mAudioManager?.abandonAudioFocus(afChangeListener)
            }
        }
        Logger.logDebug(TAG, "abandonAudioFocus")
    }

    /*
   ------------------------------
    */
    private fun demoTutorialBeginFirstTimeEvent() {
        // Records the tutorial start with the car's productId as the item id.
        try {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCar.productId)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, params)
            Logger.logInfo(TAG, "first time demo mode")
        } catch (e: Exception) {
            Logger.logError(TAG, " crash on DemoTutorialBeginFirstTimeEvent", e)
        }

    }

    /**
     * Records completion in both Firebase and Facebook with the same parameters.
     */
    private fun demoTutorialCompleteFirstTimeEvent() {
        try {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCar.productId)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params)
            mFacebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params)
            Logger.logInfo(TAG, "first time demo mode")
        } catch (e: Exception) {
            Logger.logError(TAG, " crash on DemoTutorialCompleteFirstTimeEvent", e)
        }

    }

    /**
     * Posts through uiHandler, so it can be called from any thread once initVars has run.
     */
    private fun showToast(msg: String) {
        uiHandler.post {
            Toast.makeText(this@DemoActivity, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Stops the loop and releases focus before the superclass finishes the activity.
     */
    override fun onBackPressed() {
        stopProgram()
        super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the car under "Car" for onRestoreInstanceState.
        outState.putSerializable("Car", mSelectedCar)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate has already read the intent extra, so the restored car replaces
        // mSelectedCar only from this point on.
        mSelectedCar = savedInstanceState.getSerializable("Car") as SportCar

    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // After a back press this runs stopProgram again; removeDemoModeThread checks isDisposed
        // before disposing.
        stopProgram()
        super.onDestroy()
    }


    /**
     * MAX_GEAR and VOL_MAX_VALUE are mutable and shared by every instance; each launch overwrites
     * them from its car.
     */
    companion object {
        /**
         * Replaced in getActivityExtras by the car's comfort gear count; gear images exist only
         * for 1 to 6.
         */
        private var MAX_GEAR = 6
        private const val MIN_GEAR = 1
        private const val MIN_SPEED = 0
        /**
         * Centre of the acceleration gauge in normalAccToView: 0 acceleration shows as 4.
         */
        private const val MIN_ACC_TO_VIEW = 4f
        private const val MIN_ACC_TO_VIEW_SEEK = 40f
        /**
         * Length of the REVV sweep and lock, and the delay before leaving after an error.
         */
        private const val GAS_CLICK_RPM_DELAY = 1000L
        /**
         * Target of the REVV gauge sweep.
         */
        private const val MAX_RPM = 6000f
        /**
         * default seek progress
         */
        private const val SEEK_FIXED = 40

        /**
         * Used with opposite defaults: true in startTutorial and false in handleSoundResponse.
         */
        private const val PREF_KEY_FIRST_TIME_DEMO = "PREF_KEY_FIRST_TIME_DEMO"
        /**
         * Divisor for non-metric speed: 161 becomes 100.
         */
        private const val IMPERIAL_UNITS = 1.61
        /**
         * Render tick interval in milliseconds.
         */
        private const val PERIOD = 50L
        private const val TAG = "DemoActivity"
        /**
         * Audio focus var default val
         * current app media volume and hight eq volume
         */
        private var VOL_MAX_VALUE = 0f
        /**
         * Volume sent on a failed focus request and by the delayed mute.
         */
        private const val ZERO_VALUE = 0f
    }

}
