/*
 * Screen for the car Bluetooth reminder: a switch turns the reminder on or off, a spinner picks
 * the reminder timing, and a list of paired Bluetooth devices lets the user mark which ones count.
 * All settings are read from and written to SharedDataBT, which is built in onAttach and so must
 * exist before onCreateView runs. onCreateView wires the widgets and then calls
 * initRecycleAdapter, which fills the device list according to whether Bluetooth is missing, off
 * or on. Turning Bluetooth on goes through the system enable request; onActivityResult then
 * rebuilds the list or resets the toggle, and row check changes come back through setChecked.
 */
package com.dalsalin.voomvoom.UI.BTReminder

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalsalin.voomvoom.Controller.Reminder.BTBroadcast.SharedDataBT
import com.dalsalin.voomvoom.Model.BTDevice
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.UI.Adapters.BTDevicesAdapter
import com.dalsalin.voomvoom.Utils.Logger

import java.util.Date

class RCarBTFragment : Fragment() {

    private lateinit var mCardBT: CardView
    private lateinit var mSpinner: AppCompatSpinner
    private lateinit var reminderCarBTSwitch: SwitchCompat
    private lateinit var toggleOn: ToggleButton
    /**
     * Persisted reminder state (enabled flag, timing index, chosen device names), created in
     * onAttach.
     */
    private lateinit var localData: SharedDataBT
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Backing list handed to BTDevicesAdapter; it is cleared and refilled in place on each
     * rebuild.
     */
    private lateinit var listBtDevices: MutableList<BTDevice>
    private lateinit var mAdapter: BTDevicesAdapter
    /**
     * Layout holding the Bluetooth turn-on toggle, shown only while Bluetooth is off.
     */
    private lateinit var mLenOn: LinearLayout
    private lateinit var mLayout: FrameLayout
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics


    /**
     * Runs before onCreateView, so localData and analytics are ready when the views read saved
     * state.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // get reminder obj data
        localData = SharedDataBT(ctx)
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_rcar_bt, container, false)

        mSpinner = view.findViewById(R.id.dropList)
        // Create an ArrayAdapter using the string array and a default spinner layout
        val adapter: ArrayAdapter<CharSequence?> =
            ArrayAdapter.createFromResource(
                requireContext(),
                R.array.bt,
                android.R.layout.simple_list_item_1
            )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        mSpinner.setAdapter(adapter)
        // Each spinner selection is saved at once as the reminder timing index.
        mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, id: Long) {
                localData.reminderTime = i
                Logger.logDebug(TAG, "index: $i")
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        //Restore spinner last selected
        mSpinner.setSelection(localData.reminderTime,true)

        mLayout = view.findViewById(R.id.frame_bt)
        mLenOn = view.findViewById(R.id.lay_turn_on)
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mCardBT = view.findViewById(R.id.recycle_card_bt)

        // The timing spinner is shown only while the reminder is enabled.
        if (localData.sharedDataBT) {
            mSpinner.visibility = View.VISIBLE
        } else mSpinner.visibility = View.GONE
        reminderCarBTSwitch = view.findViewById(R.id.carBTSwitch)
        // The saved state is applied before the listener is attached, so setting it here stores
        // nothing and logs no analytics event.
        reminderCarBTSwitch.isChecked = localData.sharedDataBT
        reminderCarBTSwitch.setOnCheckedChangeListener { _, isChecked ->
            val nw = Date(System.currentTimeMillis())
            Logger.logDebug(TAG, "onCheckedChanged -i: " + mSpinner.selectedItemPosition)
            // Saves the enabled flag together with the current spinner index and the time of the
            // change.
            localData.setSharedDataBT(isChecked, mSpinner.selectedItemPosition, nw)
            appBTReminderEvent( isChecked)
            if (isChecked) {
                mSpinner.visibility = View.VISIBLE
                // Re-applies the stored timing when the spinner becomes visible again.
                mSpinner.setSelection(localData.reminderTime,true)

            } else mSpinner.visibility = View.GONE

            Logger.logDebug(TAG, " reminder set chaecked: $isChecked")

        }
        //Bluetooth turn-on toggle
        toggleOn = view.findViewById(R.id.toggleButtonBT)
        // Only the checked state asks to enable Bluetooth; unchecking does nothing, so resetting
        // it in onActivityResult does not start a new request.
        toggleOn.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
               turnOnBluetooth()
            }
        }
        listBtDevices = mutableListOf()
        //Init adapter
        initRecycleAdapter()
        return view
    }

    /**
     * Sets up the device list for three cases. With no Bluetooth adapter, it hides the controls,
     * shows a toast, resets the stored data and attaches no list adapter. With Bluetooth off, it
     * shows the turn-on layout and a snackbar with a retry action and attaches an empty list. With
     * Bluetooth on, it loads the paired devices. Any exception is logged and swallowed, leaving
     * the views as far as they got.
     */
    private fun initRecycleAdapter() {
        try {
            val btAdapter = BluetoothAdapter.getDefaultAdapter() //get BT Adapter object
            if (btAdapter == null) {
                mLenOn.visibility = View.GONE
                //device does not support Bluetooth
                Toast.makeText(
                    context,
                    context?.resources?.getString(R.string.bt_device_not_support),
                    Toast.LENGTH_LONG
                ).show()
                mCardBT.visibility = View.INVISIBLE
                localData.reset()
            } else {
                if (btAdapter.isEnabled) {
                    mLenOn.visibility = View.GONE
                    // clearing devices list
                    listBtDevices.clear()
                    //get paired devices
                    if (getPairdBTDevices().isNotEmpty()) {
                        listBtDevices.addAll(getPairdBTDevices())
                        // checked devices first
                        listBtDevices.sortWith { a: BTDevice, b: BTDevice ->
                            b.isChecked.compareTo(
                                a.isChecked
                            )
                        }
                    } else {
                        // With no paired devices, one unchecked placeholder row carries the
                        // not-found message instead of an empty list.
                        listBtDevices.add(
                            BTDevice(
                                context?.getString(R.string.bt_device_message_not_found),
                                false
                            )
                        )
                    }
                } else {
                    mLenOn.visibility = View.VISIBLE
                    mCardBT.visibility = View.GONE
                    showSnackbar(R.string.bt_device_message_enable, true)
                }
                // pass the device list and this fragment to the BTDevicesAdapter
                mAdapter = BTDevicesAdapter(listBtDevices, this)
                val layoutManager = LinearLayoutManager(context)
                mRecyclerView.layoutManager = layoutManager
                mRecyclerView.invalidate()
                mRecyclerView.itemAnimator = DefaultItemAnimator()
                mRecyclerView.adapter = mAdapter
            }

        } catch (e: Exception) {
            Logger.logError(TAG, "crash on initRecycleAdapter", e)
        }
    }

    /**
     * Builds one BTDevice per bonded device, checked when its name is already stored in localData.
     * On an exception it logs the error and returns the rows built so far, which may be none.
     */
    private fun getPairdBTDevices(): MutableList<BTDevice> {
        val list = mutableListOf<BTDevice>()
        try {
            val pairedDevices: Set<BluetoothDevice> = BluetoothAdapter.getDefaultAdapter().getBondedDevices()
            for (device: BluetoothDevice in pairedDevices) {
                if (localData.isBTDeviceExist(device.name)) {
                    Logger.logDebug(TAG, "Exist: " + device.name)
                    list.add(BTDevice(device.name, true))
                } else {
                    list.add(BTDevice(device.name, false))
                }

            }
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on getPairdBTDevices", e)
        }
        return list
    }

    /**
     * Rebuilds the list after Bluetooth was enabled, using the same ordering and placeholder rules
     * as initRecycleAdapter, then pushes the list into the existing adapter.
     */
    private fun updateBtDevices() {
        Logger.logDebug(TAG, "update Bt Devices")

        try {
            // Brings the card back into view and hides the turn-on layout once Bluetooth reports
            // enabled.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                mLenOn.visibility = View.GONE
                mCardBT.visibility = View.VISIBLE
            }
            // clearing devices list
            listBtDevices.clear()
            //refresh list
            if (getPairdBTDevices().isNotEmpty()) {
                listBtDevices.addAll(getPairdBTDevices())
                listBtDevices.sortWith { a: BTDevice, b: BTDevice ->
                    b.isChecked.compareTo(
                        a.isChecked
                    )
                }
            } else listBtDevices.add(BTDevice(context?.getString(R.string.bt_device_message_not_found), false))

            mAdapter.refreshDataList(listBtDevices)
            mAdapter.notifyDataSetChanged()
        } catch (e: Exception){
            Logger.logError(TAG, "crash on updateBtDevices", e)
        }
    }

    /**
     * Stores the device name when checked and removes it when unchecked, so the saved set follows
     * the row checkboxes by name.
     */
    private fun updateBtDevicesOnSheredPref(item: BTDevice, isCheced: Boolean) {
        try {
            if (isCheced) {
                localData.setBTDevices(item.btDevice)
            } else {
                localData.removeBTDevices(item.btDevice)
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on updateBtDevicesOnSheredPref", e)
        }
    }

    /**
     * Public entry for a row check change: it persists the change and logs it.
     */
    fun setChecked(btDevice: BTDevice, isChecked: Boolean) {
        updateBtDevicesOnSheredPref(btDevice, isChecked)
        Logger.logDebug(TAG, "Item: " + btDevice.btDevice + " checked: " + isChecked)
    }

    /**
     * Opens the system dialog asking to enable Bluetooth; the answer comes back to
     * onActivityResult under REQUEST_ENABLE_BT.
     */
    private fun turnOnBluetooth(){
        val enableBTIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to the superclass.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                showSnackbar(R.string.bt_device_message_turn_on, false)
                updateBtDevices()
            } else{
                showSnackbar(R.string.bt_device_message_canceled, false)
                // On cancel, the toggle is unchecked so it again matches Bluetooth being off.
                toggleOn.isChecked = false
            }
        }
    }


    //Snack bar on user ation
    private fun showSnackbar(msg:Int, tryFlag:Boolean) {
        // With tryFlag set, the snackbar gets an action that repeats the enable request; otherwise
        // it only shows the message.
        if (tryFlag){
            Snackbar.make(mLayout, msg, Snackbar.LENGTH_LONG)
                .setAction(R.string.bt_device_enable) {
                    turnOnBluetooth()
                }
                .show()
        } else {
            Snackbar.make(mLayout, msg, Snackbar.LENGTH_LONG)
                .show()
        }

    }

    /**
     * Logs one analytics event per switch change, named for enable or disable, with the item name
     * fixed to the reminder.
     */
    private fun appBTReminderEvent(isEnabled:Boolean) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BT-Reminder")
        val event =
            if (isEnabled) "set_bt_reminder_enable_event"
            else "set_bt_reminder_disable_event"
        mFirebaseAnalytics.logEvent(event, bundle)
    }

    companion object {
        fun newInstance() =
            RCarBTFragment()

        private val TAG: kotlin.String = "RCarBTFragment"
        /**
         * Request code that ties the enable-Bluetooth result back to this fragment in
         * onActivityResult.
         */
        const val REQUEST_ENABLE_BT = 1225
    }
}
