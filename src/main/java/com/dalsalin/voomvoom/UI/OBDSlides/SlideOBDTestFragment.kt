/*
 * Runs an OBD connection test on a single screen. It checks that an OBD device is registered and
 * Bluetooth is connected, asks the view model to connect, and then shows whatever the view model
 * publishes. Results arrive through three LiveData streams observed in onActivityCreated: status
 * text, failure events and raw command data. These update the RPM, time and status labels, the
 * progress bar and a done or error icon. A successful result sets isPassTest, which changes what
 * the test button does. onStop clears it and asks the view model to close and save.
 */
package com.dalsalin.voomvoom.UI.OBDSlides

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.ViewModel.OBDTestSlideViewModel

class SlideOBDTestFragment : Fragment() {

    /**
     * Set in onActivityCreated and also registered there as a lifecycle observer; the later !!
     * uses assume it has already been assigned.
     */
    private var mOBDTestViewModel: OBDTestSlideViewModel? = null

    /**
     * Main-looper handler used only to post progress bar visibility changes; it is initialized in
     * onActivityCreated, so touching it earlier would throw.
     */
    private lateinit var mainHandler: Handler

    private var testBtn: ConstraintLayout? = null
    private var testText: TextView? = null
    private var rpmText: TextView? = null
    private var timeText: TextView? = null
    private var statusText: TextView? = null
    private var progress: ProgressBar? = null
    private var image: ImageView? = null
    /**
     * Becomes true when a successful command data result arrives; while true, the test button
     * shows the pass toast instead of connecting again.
     */
    private var isPassTest = false

    /**
     * Raised once for each handled failure event and never reset, so after it reaches N_TRYIES
     * every later failure shows the error toast as well.
     */
    private var numOfFails = 0
    private val N_TRYIES = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && requireArguments().containsKey(ARG_LAYOUT_RES_ID))
            requireArguments().getInt(ARG_LAYOUT_RES_ID)
    }

    override fun onStop() {
        // Clearing the pass flag before closing means a fragment that is shown again needs a new
        // successful read before the button reports a pass.
        isPassTest = false
        stopOBDThreads()
        Logger.logInfo(TAG, "onStop")
        super.onStop()
    }

    /**
     * Inflates the layout to be displayed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val itemView = inflater.inflate(R.layout.fragment_obd_slide_test, container, false)

        testBtn = itemView.findViewById(R.id.test)
        testText = itemView.findViewById(R.id.test_text)

        rpmText = itemView.findViewById(R.id.rpm)
        timeText = itemView.findViewById(R.id.time)
        statusText = itemView.findViewById(R.id.status_text)
        progress = itemView.findViewById(R.id.progress)
        image = itemView.findViewById(R.id.done_err)
        // Placeholders shown until the view model publishes anything: RPM and time show the
        // no-data string, and status shows dashes.
        rpmText?.also {
            it.text = String.format(getString(R.string.obd_test_rpm_title), getString(R.string.obd_test_no_data))
        }
        timeText?.also {
            it.text = String.format(getString(R.string.obd_test_time_title), getString(R.string.obd_test_no_data))
        }
        statusText?.also {
            it.text = String.format(getString(R.string.obd_status_title), "---")
        }

        return itemView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mOBDTestViewModel = ViewModelProvider(this).get(OBDTestSlideViewModel::class.java)
        lifecycle.addObserver(mOBDTestViewModel!!)
        mainHandler = Handler(Looper.getMainLooper())
        testBtn?.setOnClickListener {  testButtonLogic() }

        // Prompts for Bluetooth as soon as the view model reports that it is not connected, before
        // the user taps the test button.
        showBTConnectDialog()
        // The observers are bound to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed.
        mOBDTestViewModel!!.uiStatus.observe(viewLifecycleOwner, { onStatusUpdated(it) })
        mOBDTestViewModel!!.failureMessage.observe(viewLifecycleOwner, { onFailure(it) })
        mOBDTestViewModel!!.OBDRawCommandData.observe(viewLifecycleOwner, {
            onOBDCommandDataUpdated(it)
        })
    }

    private fun showBTConnectDialog(){
        if(!mOBDTestViewModel!!.isBtConnected)
            turnOnBluetooth() // asks to turn on BT
    }

    private fun turnOnBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // REQUEST_ENABLE_BT is the code that onActivityResult matches to recognise the reply to
        // this request.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reply only produces a toast and a log entry; no connection starts here, so the user
        // has to tap the test button again.
        if(requestCode == REQUEST_ENABLE_BT){
            if(resultCode == Activity.RESULT_OK) {
                Toast.makeText(context, R.string.bt_device_message_turn_on, Toast.LENGTH_LONG).show()
                Logger.logInfo(TAG, "on activity result BT Turn On fetch devices... ")
            }
            else{
                Toast.makeText(context, R.string.bt_device_message_canceled, Toast.LENGTH_LONG).show()
                Logger.logInfo(TAG, "on activity result unable BT Turn ... ")
            }
        }
    }

    /**
     * Checks run in order: a registered OBD device, then a Bluetooth connection, then the connect
     * call. Each failed check returns before the progress bar is shown.
     */
    private fun testButtonLogic(){
        if(!isPassTest){
            if(!mOBDTestViewModel!!.isObdDeviceExist){
                Toast.makeText(context, getString(R.string.obd_config_register_before_drive_message), Toast.LENGTH_LONG).show()
                return
            }
            if(!mOBDTestViewModel!!.isBtConnected) {
                // one more try :)
                turnOnBluetooth()
                return
            }
            // The progress bar stays visible until onOBDCommandDataUpdated gets a successful
            // result or onFailure handles an event.
            mainHandler.post {
                progress?.visibility = View.VISIBLE
            }
            mOBDTestViewModel?.connectToBTDevice()
        }
        else{
            Toast.makeText(context, getString(R.string.obd_test_pass), Toast.LENGTH_LONG).show()
        }
    }

    private fun onStatusUpdated(status: com.dalsalin.voomvoom.Controller.Common.Event<String>) {
         // The label changes only when contentIfNotHandled returns non-null; the shown text is
         // then read through peekContent.
         status.contentIfNotHandled?.also {
             statusText?.also { st ->
                 st.text = String.format(getString(R.string.obd_status_title), status.peekContent())
             }
        }
    }

    private fun onOBDCommandDataUpdated(obdCommandDataResource: Resource<OBDRawCommandData>) {
        // Unsuccessful resources are ignored here; failures are shown only through failureMessage
        // events in onFailure.
        if(obdCommandDataResource.isSuccessful) {
            mainHandler.post {
                progress?.visibility = View.INVISIBLE
            }
            isPassTest = true
            testText?.also { it.text = getString(R.string.obd_test_pass) }

            val data = obdCommandDataResource.data()
            val rpm = data.rpm
            val time = data.time
            // RPM and time are converted with toInt before formatting, so a fractional reading
            // such as 812.7 would show as 812.
            val rpmStr = getString(R.string.obd_test_rpm_desc, rpm.toInt())
            rpmText?.also {it.text = getString(R.string.obd_test_rpm_title, rpmStr)}
            val timeStr = getString(R.string.obd_test_time_desc, time.toInt())
            timeText?.also { it.text = getString(R.string.obd_test_time_title, timeStr) }

            Logger.logInfo(TAG, "Rpm: $rpmStr Time: $timeStr")

            image?.setImageResource(R.drawable.ic_done)
            image?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.DarkGreen))
            image?.visibility = View.VISIBLE
        }
    }

    private fun onFailure(status: com.dalsalin.voomvoom.Controller.Common.Event<Boolean>) {
        // For each failure event handled, labels go back to no-data, the button text becomes retry
        // and a red error icon appears.
        status.contentIfNotHandled?.also{
            mainHandler.post {
                progress?.visibility = View.INVISIBLE
            }
            rpmText?.also {
                it.text = getString(R.string.obd_test_rpm_title, getString(R.string.obd_test_no_data))
            }
            timeText?.also {
                it.text = getString(R.string.obd_test_time_title, getString(R.string.obd_test_no_data))
            }
            testText?.also {
                it.text = getString(R.string.obd_test_retry)
            }
            image?.setImageResource(R.drawable.ic_error)
            image?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.DarkRed))
            image?.visibility = View.VISIBLE

            // The count is incremented before the comparison, so with N_TRYIES at 3 the toast
            // first appears on the third failure.
            if(++numOfFails >= N_TRYIES){
                Toast.makeText(context, getString(R.string.obd_test_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Asks the view model to close the OBD threads and save the data
     */
    private fun stopOBDThreads() {
       // If onStop runs before onActivityCreated has set the view model, this block is skipped and
       // nothing is closed.
       mOBDTestViewModel?.run{
           closeAndSave()
           Logger.logInfo(TAG, "closing obd threads..")
        }
    }

    /**
     * Factory for creating a fragment for the given layout resource
     */
    companion object {

        private const val TAG = "SlideOBDTestFragment" // Logger Tag
        private const val ARG_LAYOUT_RES_ID = "layoutResId_pair"
        /**
         * Request code sent with the Bluetooth enable intent and checked in onActivityResult.
         */
        private const val REQUEST_ENABLE_BT = 242

        /**
         * Puts layoutResId in the arguments bundle under ARG_LAYOUT_RES_ID, the key onCreate
         * checks for.
         */
        fun newInstance (layoutResId: Int) : SlideOBDTestFragment {
            val fragment = SlideOBDTestFragment()

            val args = Bundle().apply {
                putInt(ARG_LAYOUT_RES_ID, layoutResId) // _RES_ID to indicate resource id
            }

            fragment.arguments = args
            return fragment
        }
    }

}
