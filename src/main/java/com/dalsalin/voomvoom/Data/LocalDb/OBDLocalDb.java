/*
 * Persists one OBD device record through the entity's own save, listAll and deleteAll methods.
 * Inserting saves the model, and getObdDevice reads every stored row and returns the first. Both
 * delete paths wipe the whole table. clearObdDevice checks for a row before wiping and returns
 * true whether or not one existed, so callers get false only when the lookup or the delete throws.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class OBDLocalDb implements IOBDDao{
    private final static String TAG = OBDLocalDb.class.getSimpleName();
    @Override
    public void insertOBDDevice(ObdModel obdModel) {
        obdModel.save();
    }

    @Override
    public void deleteOBDDevice() {
        ObdModel.deleteAll(ObdModel.class);
    }

    @Override
    public boolean clearObdDevice() {
        try {
            ObdModel obdModel = getObdDevice();
            if (obdModel != null) {
                ObdModel.deleteAll(ObdModel.class);
                Logger.logDebug(TAG, "remove obd device from local db");
                return true;
            }
            Logger.logDebug(TAG, "OBD DEVICE already null");
            return true;

        } catch (Exception ex) {
            Logger.logError(TAG, "resetObdDevice", ex);
        }
        return false;
    }

    @Override
    public ObdModel getObdDevice() {
        // Stays null when the table is empty or the listing throws, so callers must check for
        // null.
        ObdModel obdModel = null;
        try {
            List<ObdModel> obList = ObdModel.listAll(ObdModel.class);
            if (obList.isEmpty())
                return null;
             obdModel = obList.get(0);
            // The null checks only guard the log line; a row with a missing name or address is
            // still returned.
            if ( obdModel.getDeviceName() != null && obdModel.getDeviceAddress() != null) {
                Logger.logDebug(TAG, "obd addr: " + obdModel.getDeviceAddress() + " obd name: " + obdModel.getDeviceName());
            }
        } catch (Exception e) {
            Logger.logError(TAG, "unable to fetch getObdDevice", e);
        }
        return obdModel;
    }
}
