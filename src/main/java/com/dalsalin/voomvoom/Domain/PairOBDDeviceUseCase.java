/*
 * Lists the phone's bonded Bluetooth devices as OBD candidates and keeps the stored OBD choice in
 * step with them. fetchListOfBtDevices reads the bonded devices into parallel name and address
 * lists and builds ObdModel entries. It clears the stored device when that device is no longer
 * among them. The list is published through one LiveData and the current device through another.
 * checkToApplyDevice stores the user's pick, and every change to the stored device is mirrored
 * into the device LiveData. setValue is used throughout, so these methods must run on the main
 * thread.
 */
package com.dalsalin.voomvoom.Domain;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Repository.IOBDRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PairOBDDeviceUseCase {
    private static final String TAG = PairOBDDeviceUseCase.class.getSimpleName();
    private Context context;
    /**
     * Parallel lists in which index i of names and of addresses describes the same device; both
     * are rebuilt on each getRawBtDevices call.
     */
    private List<String> mListDevicesStrings;
    private List<String> mListDevicesAddress;
    private IOBDRepository iobdRepository;
    private MutableLiveData<Resource<List<ObdModel>>> listBTDevices;
    private MutableLiveData<ObdModel> obdModelMutableLiveData;

    public PairOBDDeviceUseCase(Context context, IOBDRepository iobdRepository) {
        this.context = context;
        this.iobdRepository = iobdRepository;
        listBTDevices = new MutableLiveData<>();
        obdModelMutableLiveData = new MutableLiveData<>();
        // Seeds the LiveData with whatever device the repository already holds, which can be null.
        obdModelMutableLiveData.setValue(iobdRepository.getObdDevice());
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();

    }

    public void fetchListOfBtDevices() {
        List<ObdModel> obdModelList = new ArrayList<>();
        boolean isChecked = false;
        try {
            // getRawBtDevices runs first so the lists are fresh. When it fails, or Bluetooth is
            // off, an empty list is still published as a success.
            if (getRawBtDevices() && isBluetoothEnabled()) {
                obdModelList.clear();
                for (int i = 0; i < mListDevicesAddress.size(); i++) {
                    String name = mListDevicesStrings.get(i);
                    String address = mListDevicesAddress.get(i);
                    Logger.logDebug(TAG, " name : " + name + " addres: +" + address);
                    obdModelList.add(new ObdModel(name, address));
                    if (isBTPaired(address)) {
                        Logger.logDebug(TAG, "checked: pair to name : " + name);
                        isChecked = true;
                    }
                }
                // Example: a stored address AA with bonded devices BB and CC leaves isChecked
                // false, so the stored device is cleared. If AA is bonded, the match ignores case
                // and the device is kept.
                if (iobdRepository.getObdDevice() != null) {
                    if (obdModelList.isEmpty()) {
                        Logger.logDebug(TAG, " list empty and obd exist: so remove local obd ");
                        removeBTDevice();
                    } else if (!isChecked) {
                        Logger.logDebug(TAG, " obd exist and not found in the list : so remove local obd ");
                        removeBTDevice();
                    }
                }
            }
            Logger.logInfo(TAG, "list of BT Devices to upload: " + obdModelList.size());
            listBTDevices.setValue(new Resource<>(obdModelList));
        } catch (Exception e) {
            // Any exception, including one from the removal steps, is published as an error
            // Resource in place of the list.
            listBTDevices.setValue(new Resource<>(e));
            Logger.logError(TAG, "crash on fetchListOfBtDevices", e);
        }
    }

    /**
     * The pick is stored before it is validated, so an invalid model is still saved; a return of
     * false only tells the caller it failed the check.
     */
    public boolean checkToApplyDevice(ObdModel obdDevice) {
        removeBTDevice();
        setOBDModel(obdDevice.getDeviceName(), obdDevice.getDeviceAddress());
        if (!obdDevice.isValid()) {
            Logger.logWarn(TAG, "show invalid obd address pair to " + obdDevice.toString());
            return false;
        }
        Logger.logInfo(TAG, "Pair to " + obdDevice.toString() + " Successfully");
        return true;
    }

    public LiveData<ObdModel> getOBDDevice() {
        return obdModelMutableLiveData;
    }

    /**
     * Reads the stored device and republishes it on every call, so a fetch pushes the device
     * LiveData once per listed device. A stored model missing its name or address never matches.
     */
    private boolean isBTPaired(String address) {
        ObdModel obdModel = iobdRepository.getObdDevice();
        obdModelMutableLiveData.setValue(obdModel);
        if (obdModel != null && obdModel.getDeviceAddress() != null && obdModel.getDeviceName() != null)
            return obdModel.getDeviceAddress().equalsIgnoreCase(address);
        return false;

    }

    /**
     * Returns false only when reading the bonded devices throws; an empty bonded set still returns
     * true with empty lists. Invalid devices stay in the list, with a localized warning appended
     * to their name.
     */
    private boolean getRawBtDevices() {
        BluetoothDevice mDevice;
        Set<BluetoothDevice> mDeviceList;
        mListDevicesAddress = new ArrayList<>();
        mListDevicesStrings = new ArrayList<>();
        try {
            mDeviceList = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (mDeviceList.size() > 0) {
                for (BluetoothDevice btDevice : mDeviceList) {
                    mDevice = btDevice;
                    if (new ObdModel(mDevice.getName(), mDevice.getAddress()).isValid())
                        mListDevicesStrings.add(mDevice.getName());
                    else
                        mListDevicesStrings.add(mDevice.getName() + " " +
                                context.getResources().getString(R.string.obd_config_invalid_message));
                    mListDevicesAddress.add(mDevice.getAddress());
                    Logger.logDebug(TAG, "add " + mDevice.getName() + "\n" + mDevice.getAddress());
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on  get DEvices", e);
            return false;
        }
        return true;
    }

    /**
     * The repository is updated first and then re-read, so the LiveData shows what the repository
     * actually stored.
     */
    private void setOBDModel(String name, String address) {
        iobdRepository.setOBDDevice(name, address);
        obdModelMutableLiveData.setValue(iobdRepository.getObdDevice());
    }

    /**
     * After clearing, publishes whatever the repository returns for the device.
     */
    private void removeBTDevice() {
        iobdRepository.clearObdDevice();
        obdModelMutableLiveData.setValue(iobdRepository.getObdDevice());
    }

    public LiveData<Resource<List<ObdModel>>> getBtDevices() {
        return listBTDevices;
    }
}
