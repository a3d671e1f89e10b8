/*
 * Contract for a reader that runs on a connected Bluetooth socket and publishes raw RPM samples,
 * plus status changes as string resource ids, through two subjects.
 */
package com.dalsalin.voomvoom.Controller.OBD.Logic

import android.bluetooth.BluetoothSocket

import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData

import io.reactivex.subjects.Subject

interface IOBDCommandReader {
    fun startOBDReader(socket: BluetoothSocket)
    fun resetOBDReader()
    fun cleanOBDReader()
    val statusPublishSubject: Subject<Int> // status values are string resource ids
    val obdRawCommandDataPublishSubject: Subject<OBDRawCommandData>
}
