/*
 * ObdModel is a Sugar ORM record for a device name and address, plus a validity flag derived from
 * the address. The constructor computes the flag once. setValid can override it, and any later
 * isValid call recomputes and overwrites it.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObdModel extends SugarRecord implements Serializable {

    private String deviceName;
    private String deviceAddress;
    private boolean isValid;

    private static final String RegX1 = "00:00:00";
    private static final String RegX2 = "11:11:11";
    private static final String RegX3 = "33:33:33";


    public ObdModel(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        // Fills isValid from the address at construction; the return value is not needed here. A
        // null address throws NullPointerException from the matcher.
        isValid();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String toString() {
        return "ObdModel{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", isValid=" + isValid +
                '}';
    }

    public ObdModel() {

    }

    // An address containing one of the placeholder sequences is treated as invalid
    public boolean isValid() {

        Pattern pattern = Pattern.compile(".*(" + RegX1 + "|" + RegX2 + "|" + RegX3 + ").*");

        Matcher matcher = pattern.matcher(deviceAddress);
        // find() with the surrounding .* matches the sequence anywhere in the address; e.g. an
        // address containing 11:11:11 gives false.
        isValid = !matcher.find();
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

}
