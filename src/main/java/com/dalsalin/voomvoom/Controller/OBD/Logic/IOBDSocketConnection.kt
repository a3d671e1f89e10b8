/*
 * Provides a Bluetooth socket for a device address as a Single, and closes it afterwards.
 */
package com.dalsalin.voomvoom.Controller.OBD.Logic

import android.bluetooth.BluetoothSocket

import io.reactivex.Single

interface IOBDSocketConnection {
    fun getBluetoothSocket(address: String): Single<BluetoothSocket>
    fun closeBluetoothSocket()
}
