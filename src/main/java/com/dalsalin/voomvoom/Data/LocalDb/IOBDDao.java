/*
 * Declares storage of a single ObdModel device: get, insert, delete and clear.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.ObdModel;

public interface IOBDDao {
    boolean clearObdDevice();
    ObdModel getObdDevice();
    void insertOBDDevice(ObdModel obdModel);
    void deleteOBDDevice();
}
