package com.dalsalin.voomvoom.UI.OBDSlides

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.Entity.ObdModel
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.UI.Adapters.AddObdBtAdapter
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.ViewModel.OBDDriverSlideViewModel

/**
 * OBD slide 4 (OBDSlidesActivity), also the navigation_obd_pair screen: lists the bonded Bluetooth
 * devices (AddObdBtAdapter) and stores the one the user picks as the OBD adapter. The view model
 * is scoped to the activity, so OBDDriverSettingsFragment, which observes the same stored device,
 * sees the choice.
 */
class SlideOBDPairFragment : Fragment() {

    private var layoutResId: Int = R.layout.fragment_obd_slide_pair
    private var mOBDDriverSlideViewModel: OBDDriverSlideViewModel? = null
    private var mAdapter: AddObdBtAdapter? = null
    // Enabling Bluetooth is asked at most once per view, so a refusal does not bring the request
    // back on every resume.
    private var isBtRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && requireArguments().containsKey(ARG_LAYOUT_RES_ID))
            layoutResId = requireArguments().getInt(ARG_LAYOUT_RES_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val itemView = inflater.inflate(layoutResId, container, false)
        isBtRequested = false
        mAdapter = AddObdBtAdapter(mutableListOf(), null, this)
        itemView.findViewById<RecyclerView>(R.id.recycler_view)?.also {
            it.layoutManager = LinearLayoutManager(context)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = mAdapter
        }
        return itemView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mOBDDriverSlideViewModel = ViewModelProvider(requireActivity()).get(OBDDriverSlideViewModel::class.java)
        mOBDDriverSlideViewModel!!.getObdModel().observe(viewLifecycleOwner, { mAdapter?.refreshOBDModel(it) })
        mOBDDriverSlideViewModel!!.getListOfBTDevices().observe(viewLifecycleOwner, { onBTDevicesUpdated(it) })
    }

    /**
     * In the intro only the slide on screen is resumed, so the devices are read (or Bluetooth is
     * asked for) when the slide is shown, and read again on coming back from the system settings.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (mOBDDriverSlideViewModel!!.isBTEnabled()) {
                mOBDDriverSlideViewModel!!.fetchBTDevices()
            } else if (!isBtRequested) {
                isBtRequested = true
                turnOnBluetooth()
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on fetching BT devices", e)
        }
    }

    private fun turnOnBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(context, R.string.bt_device_message_turn_on, Toast.LENGTH_LONG).show()
                mOBDDriverSlideViewModel?.fetchBTDevices()
            } else {
                Toast.makeText(context, R.string.bt_device_message_canceled, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun onBTDevicesUpdated(devices: Resource<List<ObdModel>>) {
        if (devices.isSuccessful) {
            mAdapter?.refreshDataList(devices.data())
            if (devices.data().isEmpty())
                Toast.makeText(context, R.string.bt_device_message_not_found, Toast.LENGTH_LONG).show()
            Logger.logInfo(TAG, "BT devices listed: ${devices.data().size}")
        } else {
            Logger.logError(TAG, "unable to list BT devices", devices.error())
        }
    }

    /**
     * Called by AddObdBtAdapter when a row's radio button is pressed. The device is stored even
     * when it is not a valid OBD adapter; the user is then told so.
     */
    fun applyDevice(obdModel: ObdModel) {
        val isValid = mOBDDriverSlideViewModel?.applyDevice(obdModel) ?: return
        if (!isValid)
            Toast.makeText(context, R.string.obd_config_invalid_error_message, Toast.LENGTH_LONG).show()
        Logger.logInfo(TAG, "applied OBD device, valid: $isValid")
    }

    /**
     * Factory for creating a fragment for the given layout resource
     */
    companion object {
        private const val TAG = "SlideOBDPairFragment" // Logger Tag
        // The same key as SlideOBDTestFragment's; the navigation graph passes it too.
        private const val ARG_LAYOUT_RES_ID = "layoutResId_pair"
        private const val REQUEST_ENABLE_BT = 243

        fun newInstance(layoutResId: Int): SlideOBDPairFragment {
            val fragment = SlideOBDPairFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_LAYOUT_RES_ID, layoutResId)
            }
            return fragment
        }
    }
}
