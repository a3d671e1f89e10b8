/*
 * Runs one drive. On create it builds the sound engine and connects to the OBD adapter, and from
 * then on the view model's LiveData move the RPM and speed gauges, the distance text, the status
 * line and the closing summary. Button clicks reach OBDViewModel only while mStartStopEngine is
 * set, and sound-settings changes and hot car switches go to the same view model. LocationService
 * is bound from onStart to onStop, and its broadcasts pass each location to the view model.
 * Closing and destroying both run releaseDrive, whose flag makes its teardown happen once.
 */
package com.dalsalin.voomvoom

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.anastr.speedviewlib.ImageSpeedometer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.Location.LocationService
import com.dalsalin.voomvoom.Controller.Location.ReceiverManager
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDCommandData
import com.dalsalin.voomvoom.Data.Entity.Settings
import com.dalsalin.voomvoom.Data.Entity.SoundSettingsData
import com.dalsalin.voomvoom.Data.Entity.UserDriveSummaryData
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.UI.Adapters.ListOpenCarsHotSwitchAdapter
import com.dalsalin.voomvoom.UI.Sound.SoundSettingsDialogFragment
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager
import com.dalsalin.voomvoom.ViewModel.OBDViewModel
import com.dalsalin.voomvoom.ViewModel.SoundSettingsViewModel
import com.dalsalin.voomvoom.ViewModel.SwitchCarViewModel

import pl.droidsonroids.gif.GifImageView

import java.util.Locale

/**
 * The OBD drive screen: the car's engine sound follows the RPM that the paired OBD-II adapter
 * reads, and the drive's distance comes from LocationService. MainActivity opens it with the car
 * under SportCar.KEY when HomeOBDFragment (or HomeKidsFragment) fires startOBDctivity.
 */
class OBDActivity : AppCompatActivity(), LocationService.serviceEventListener {

    /**
     * Views
    ------------------------------*/
    private lateinit var mCarText: TextView
    private lateinit var mStatusText: AppCompatTextView
    private lateinit var mRpmView: ImageSpeedometer
    private lateinit var mSpeedView: ImageSpeedometer
    private lateinit var mDistanceText: AppCompatTextView
    private lateinit var mStartStopBtn: AppCompatImageView
    private lateinit var mREVVBtn: AppCompatImageView
    private lateinit var mSwitchSport: AppCompatImageView
    private lateinit var mSwitchCarAdapter: ListOpenCarsHotSwitchAdapter
    /**
     * Runs the delayed end of a REVV on the main thread; onDestroy clears its callbacks so none
     * runs after the screen is gone.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * View Models
    ------------------------------*/
    private lateinit var mOBDViewModel: OBDViewModel
    private lateinit var soundSettingsViewModel: SoundSettingsViewModel
    private lateinit var switchCarViewModel: SwitchCarViewModel

    /**
     * FLAGS
    ------------------------------*/
    private var mStartStopEngine = false
    /**
     * Toggled only while the engine is started, and left as it is when the drive stops.
     */
    private var isSwitchSportEnable = false
    /**
     * True for GAS_CLICK_RPM_DELAY after a REVV click. Meanwhile handleCommandData ignores RPM
     * readings and further REVV clicks are refused.
     */
    private var mIsGasREVVEnabled = false
    /**
     * Starts as metric until settings arrive. The drive summary's own unit then overrides it.
     */
    private var mIsMetricUnits = true
    /**
     * Set once by releaseDrive. It keeps the teardown from running twice (stopDrive and then
     * onDestroy) and stops onStart from binding again.
     */
    private var mIsDriveClosed = false

    private lateinit var mSelectedCar: SportCar

    /**
     * Location service
    ------------------------------*/
    private var mService: LocationService? = null
    private var mBound = false
    /**
     * Updates are requested once per activity, although onStart binds again after every onStop.
     */
    private var mRequestedUpdates = false

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder can be cast only because LocationService hands out its LocalBinder to
            // clients in the same process.
            val binder = service as LocationService.LocalBinder
            // The notification shown while the drive runs in the background opens this screen.
            binder.setLocationServiceClass(OBDActivity::class.java)
            mService = binder.service
            // With this listener set, LocationService can reach stopProgramFromService.
            mService!!.setServiceEventListener(this@OBDActivity)
            mBound = true
            // Without this guard, each rebind in onStart would request location updates again.
            if (!mRequestedUpdates) {
                mRequestedUpdates = true
                mService!!.requestLocationUpdates()
            }
        }

        // Called when the service is lost, not on unbindService, so mService stays set after an
        // ordinary unbind.
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            mBound = false
        }
    }

    /**
     * Broadcasts without a location extra are ignored.
     */
    private val mLocationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val location = intent.getParcelableExtra<Location>(LocationService.EXTRA_LOCATION)
            if (location != null) {
                mOBDViewModel.onLocationUpdated(location)
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        // The screen's resources come from the context that LocalHelper builds for "en".
        super.attachBaseContext(LocalHelper.onAttach(base, "en"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_obd)
        // The screen stays on for the whole drive.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The caller must put the car under SportCar.KEY; if the extra is missing, this cast
        // throws.
        mSelectedCar = intent.getSerializableExtra(SportCar.KEY) as SportCar
        // Must come after mSelectedCar is set, because initViews reads its title, productId and
        // startRpm. The click listeners use mOBDViewModel only later, once it is assigned.
        initViews()

        mOBDViewModel = ViewModelProvider(this).get(OBDViewModel::class.java)
        lifecycle.addObserver(mOBDViewModel)
        // The use case is built for this car before any observer is attached.
        mOBDViewModel.createUseCase(mSelectedCar)

        mOBDViewModel.settingsLiveData.observe(this) { getAppSettings(it) }
        mOBDViewModel.uiStatusLiveData.observe(this) { handleStatus(it) }
        mOBDViewModel.failureMessageLiveData.observe(this) { handleFailure(it) }
        mOBDViewModel.oBDCommandDataLiveData.observe(this) { handleCommandData(it) }
        mOBDViewModel.gpsSpeedLiveData.observe(this) { handleGpsSpeed(it) }
        mOBDViewModel.distanceLiveData.observe(this) { handleDistance(it) }
        mOBDViewModel.showDriveSumMessageLiveData.observe(this) { showDriveSummary(it) }

        // The sound settings start from the car's EQ, and every change goes on to the engine.
        soundSettingsViewModel = ViewModelProvider(this).get(SoundSettingsViewModel::class.java)
        lifecycle.addObserver(soundSettingsViewModel)
        val eq = mSelectedCar.eq
        // The EQ's bass, mid, high and volume are the starting values of the settings dialog.
        soundSettingsViewModel.create(SoundSettingsData(eq.bass, eq.mid, eq.high, eq.volume))
        soundSettingsViewModel.getBassVolLiveData().observe(this) { mOBDViewModel.handleBassVolChange(it) }
        soundSettingsViewModel.getMidVolLiveData().observe(this) { mOBDViewModel.handleMidVolChange(it) }
        soundSettingsViewModel.getHighVolLiveData().observe(this) { mOBDViewModel.handleHighVolChange(it) }
        soundSettingsViewModel.getVolLiveData().observe(this) { mOBDViewModel.handleVolChange(it) }

        switchCarViewModel = ViewModelProvider(this).get(SwitchCarViewModel::class.java)
        switchCarViewModel.getOpenSportsCarLiveData().observe(this) { handleOpenCars(it) }
        switchCarViewModel.getSelectedSportsCarLiveData().observe(this) { handleSwitchCar(it) }
        // Kids' products load their own list of switchable cars; any other productId loads the
        // standard list.
        switchCarViewModel.loadOpenSportsCar(KIDS_CARS.contains(mSelectedCar.productId))

        // Unregistered only in releaseDrive.
        ReceiverManager.init(applicationContext).registerReceiver(mLocationReceiver,
                IntentFilter(LocationService.ACTION_BROADCAST))

        // Runs after every observer is attached, so the first status and failure events of the
        // connection are seen.
        startProgram()
        Logger.logInfo(TAG, "$TAG created")
    }

    override fun onStart() {
        super.onStart()
        // Bound while shown; unbound, the service shows its notification (see LocationService).
        if (!mIsDriveClosed) {
            bindService(Intent(this, LocationService::class.java), mServiceConnection,
                    Context.BIND_AUTO_CREATE)
        }
    }

    override fun onStop() {
        // Unbinding before super.onStop lets the service show its notification while the screen is
        // hidden.
        unbindLocationService()
        super.onStop()
    }

    /*
    Init Views
    ------------------------------*/
    private fun initViews() {
        mCarText = findViewById(R.id.car_text)
        mCarText.text = mSelectedCar.title
        mStatusText = findViewById(R.id.status_text)
        mRpmView = findViewById(R.id.rpm_view)
        mSpeedView = findViewById(R.id.speed_view)
        mDistanceText = findViewById(R.id.distance_text)

        mStartStopBtn = findViewById(R.id.start_stop)
        mStartStopBtn.setOnClickListener {
            // Starting only sets the flag and tells the view model; stopping goes through
            // stopDrive, which may also close the screen.
            if (mStartStopEngine) {
                stopDrive()
            } else {
                mStartStopEngine = true
                mStartStopBtn.isSelected = true
                mOBDViewModel.clickStartStopDrive(true)
            }
        }

        mREVVBtn = findViewById(R.id.revv)
        mREVVBtn.setOnClickListener {
            // Refused before the engine starts and while a REVV is already playing.
            if (mStartStopEngine && !mIsGasREVVEnabled) {
                mOBDViewModel.clickRevvButton()
                setGasRevv(true)
                // The needle sweeps up while the REVV plays; readings are not shown meanwhile.
                mRpmView.speedTo(MAX_RPM, GAS_CLICK_RPM_DELAY)
                // The same delay ends the REVV and the needle sweep, so RPM readings take over
                // once the needle arrives.
                uiHandler.postDelayed({ setGasRevv(false) }, GAS_CLICK_RPM_DELAY)
            }
        }

        val fx = findViewById<AppCompatImageView>(R.id.fx)
        fx.setImageResource(R.drawable.fx)
        fx.setOnClickListener {
            if (mStartStopEngine) mOBDViewModel.clickFxButton()
        }

        val tractor = findViewById<GifImageView>(R.id.gif_tractor)
        // Shown only for products whose id starts with "tractor"; otherwise the view keeps the
        // layout's visibility.
        if (mSelectedCar.productId.startsWith("tractor")) tractor.visibility = View.VISIBLE
        tractor.setOnClickListener {
            if (mStartStopEngine) mOBDViewModel.clickTracktor()
        }

        mSwitchSport = findViewById(R.id.switch_sport)
        mSwitchSport.setOnClickListener {
            if (mStartStopEngine) {
                isSwitchSportEnable = !isSwitchSportEnable
                mSwitchSport.isSelected = isSwitchSportEnable
                mOBDViewModel.clickSwitchMode(isSwitchSportEnable)
                showToast(getString(if (isSwitchSportEnable) R.string.mode_sport else R.string.mode_comfort))
            }
        }

        val soundSettings = findViewById<ImageView>(R.id.soundSettings)
        soundSettings.setImageResource(R.drawable.speaker)
        soundSettings.setOnClickListener { showSoundSettings() }

        val switchCarList = findViewById<RecyclerView>(R.id.switch_car_list)
        switchCarList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Starts empty; handleOpenCars fills it once the open cars load.
        mSwitchCarAdapter = ListOpenCarsHotSwitchAdapter(this, ArrayList()) { _, car ->
            switchCarViewModel.selectSportsCar(car as SportCar)
        }
        switchCarList.adapter = mSwitchCarAdapter

        // The RPM needle rests at the car's startRpm and speed at zero until readings arrive.
        mRpmView.speedTo(mSelectedCar.startRpm, 0)
        mSpeedView.speedTo(0f, 0)
        updateDistance(0.0)
    }

    /**
     * Keeps the flag, the view model and the button's selected state in step.
     */
    private fun setGasRevv(isGas: Boolean) {
        mIsGasREVVEnabled = isGas
        mOBDViewModel.updateIsGasRevvEnabled(isGas)
        mREVVBtn.isSelected = isGas
    }

    /*
    Lifecycle Methods
    ------------------------------*/
    /**
     * Creates the engine, then connects to the paired adapter; Bluetooth is asked for first when
     * it is off.
     */
    private fun startProgram() {
        mOBDViewModel.createFmodInstance()
        if (mOBDViewModel.isBtConnected) {
            mOBDViewModel.connectToBTDevice()
        } else {
            // The answer comes back to onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                mOBDViewModel.connectToBTDevice()
            } else {
                // If the user refuses, the screen stays open with this message and makes no new
                // attempt.
                mStatusText.setText(R.string.bt_device_message_canceled)
            }
        }
    }

    /**
     * Ends a started drive: it is saved and its summary shown, whose OK ends the screen. A drive
     * with no distance has no summary, so the screen ends at once.
     */
    private fun stopDrive() {
        // The engine was never started, for example on back before start, so there is nothing to
        // save.
        if (!mStartStopEngine) {
            closeDrive()
            return
        }
        mStartStopEngine = false
        mStartStopBtn.isSelected = false
        mOBDViewModel.clickStartStopDrive(false)
        // Read right after the stop; a null value means no distance was ever posted.
        val distance = mOBDViewModel.distanceLiveData.value
        // A stored 0.0 closes the screen here. A stored 2500.0 leaves it open until the summary's
        // OK.
        if (distance == null || !distance.isSuccessful || distance.data()!! <= 0.0) {
            closeDrive()
        }
    }

    private fun closeDrive() {
        releaseDrive()
        finish()
    }

    /**
     * Location updates off and unbound, then the reader, the socket and the engine closed.
     */
    private fun releaseDrive() {
        if (mIsDriveClosed) return
        mIsDriveClosed = true
        // Updates are removed while mService is still held, before the unbind.
        mService?.removeLocationUpdates()
        unbindLocationService()
        ReceiverManager.init(applicationContext).unregisterReceiver(mLocationReceiver)
        mOBDViewModel.closeOBDReader()
        mOBDViewModel.closeBTSocket()
        mOBDViewModel.destroyFmodInstance()
    }

    private fun unbindLocationService() {
        // unbindService throws when the connection is not bound. The flag also lets onStop run
        // after releaseDrive without a second unbind.
        if (mBound) {
            unbindService(mServiceConnection)
            mBound = false
        }
    }

    override fun stopProgramFromService() {
        Logger.logInfo(TAG, "turn off from the notification")
        stopDrive()
    }

    override fun onBackPressed() {
        // super is not called, so back never finishes the screen directly; a started drive is
        // saved first.
        stopDrive()
    }

    override fun onDestroy() {
        // Covers screens finished without stopDrive; this does nothing if the drive is already
        // closed.
        releaseDrive()
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /*
    View Model Results
    ------------------------------*/
    private fun getAppSettings(settingsResource: Resource<Settings>) {
        if (settingsResource.isSuccessful && settingsResource.data() != null) {
            // Settings that fail or are null keep the previous unit.
            mIsMetricUnits = settingsResource.data()!!.isMetricUnits
        }
    }

    private fun handleStatus(statusEvent: Event<String>) {
        statusEvent.contentIfNotHandled?.also { mStatusText.text = it }
    }

    /**
     * A failed connection is counted; MainShareViewModel offers troubleshooting after three.
     */
    private fun handleFailure(failureEvent: Event<OBDViewModel.OBDStatusCode>) {
        val status = failureEvent.contentIfNotHandled ?: return
        Logger.logWarn(TAG, "OBD failure: $status")
        // Only socket failures are counted. A stored 2 becomes 3.
        if (status == OBDViewModel.OBDStatusCode.OBD_SOCKET_FAILED) {
            val failed = SharedDataManager.get().getLong(KEY_OBD_FAILED_TO_CONNECT, 0)
            SharedDataManager.get().putLong(KEY_OBD_FAILED_TO_CONNECT, failed + 1)
        }
    }

    private fun handleCommandData(commandDataResource: Resource<OBDCommandData>) {
        if (commandDataResource.isSuccessful && !mIsGasREVVEnabled) {
            // The reading's rpm moves the needle at once, with no animation.
            mRpmView.speedTo(commandDataResource.data()!!.rpm, 0)
        }
    }

    private fun handleGpsSpeed(speedResource: Resource<Float>) {
        if (speedResource.isSuccessful) {
            val speed = speedResource.data()!!
            // Non-metric speed is divided by 1.61, so 100 shows as about 62.1.
            mSpeedView.speedTo(if (mIsMetricUnits) speed else (speed / IMPERIAL_UNITS).toFloat(), 0)
        }
    }

    private fun handleDistance(distanceResource: Resource<Double>) {
        if (distanceResource.isSuccessful) {
            // The value is divided by 1000 before display. 2500.0 shows as "2.50 km", or "1.55 mi"
            // when the units are not metric.
            updateDistance(distanceResource.data()!! / 1000)
        }
    }

    private fun updateDistance(km: Double) {
        // Two decimals in the device locale, followed by the unit's string.
        mDistanceText.text = String.format(Locale.getDefault(), "%.2f %s", toUnits(km), unitName())
    }

    private fun toUnits(km: Double): Double = if (mIsMetricUnits) km else km / IMPERIAL_UNITS

    private fun unitName(): String = getString(if (mIsMetricUnits) R.string.obd_unit_km else R.string.obd_unit_mi)

    private fun handleOpenCars(carsResource: Resource<List<SportCar>>) {
        if (carsResource.isSuccessful) {
            mSwitchCarAdapter.refreshDataList(carsResource.data())
        }
    }

    /**
     * The outgoing car's drive is saved by the view model (no summary) and the sound moves on to
     * the chosen car.
     */
    private fun handleSwitchCar(carResource: Resource<SportCar>) {
        val car = carResource.data() ?: return
        // Choosing the car already in use changes nothing.
        if (car.productId == mSelectedCar.productId) return
        mOBDViewModel.switchCar(car)
        mSelectedCar = car
        mCarText.text = car.title
        // The new car's distance starts again from zero on screen.
        updateDistance(0.0)
        Logger.logInfo(TAG, "switched to " + car.productId)
    }

    private fun showDriveSummary(summaryEvent: Event<UserDriveSummaryData>) {
        val summary = summaryEvent.contentIfNotHandled ?: return
        // The summary's unit decides both toUnits and unitName in the message.
        mIsMetricUnits = summary.isMetricsUnits
        MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setTitle(summary.carTitle)
                .setMessage(getString(R.string.obd_drive_summary, toUnits(summary.newDistance),
                        unitName(), summary.newGolds, summary.totalGolds, summary.duration))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> closeDrive() }
                .show()
    }

    /**
     * sound settings
     */
    private fun showSoundSettings() {
        val bundle = Bundle()
        // The dialog receives the current car, which a hot switch may have changed, under
        // "CAR_KEY".
        bundle.putSerializable("CAR_KEY", mSelectedCar)
        val dialogFragment = SoundSettingsDialogFragment()
        dialogFragment.arguments = bundle
        dialogFragment.show(supportFragmentManager, "soundSettings")
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val TAG = "OBDActivity"
        /**
         * Matches the Bluetooth result in onActivityResult.
         */
        private const val REQUEST_ENABLE_BT = 4131
        /**
         * SharedDataManager key of the running count of socket failures.
         */
        private const val KEY_OBD_FAILED_TO_CONNECT = "OBD_FAILED_TO_CONNECT"
        /**
         * The needle's target during a REVV sweep.
         */
        private const val MAX_RPM = 8000f
        /**
         * Milliseconds for both the sweep and the REVV's reset.
         */
        private const val GAS_CLICK_RPM_DELAY = 1000L
        /**
         * Divisor from metric to imperial, roughly km per mile.
         */
        private const val IMPERIAL_UNITS = 1.61
        /**
         * Products treated as kids' cars when the switchable list is loaded.
         */
        private val KIDS_CARS = setOf("jetmobile", "airplane", "tractor_puma", "tractor_farm_puma")
    }
}
