/*
 * Opens a Bluetooth RFCOMM socket to the device at a given address and returns it through an
 * RxJava Single, and can close that socket later. getBluetoothSocket stores the device and socket
 * in fields, so closeBluetoothSocket acts on the socket from the most recent call. The blocking
 * connect runs on a new thread. Failures in creating or connecting the socket reach the subscriber
 * as onError, unless it has already been disposed.
 */
package com.dalsalin.voomvoom.Controller.OBD.Logic

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket

import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.IOException
import java.util.UUID

/**
 *Handle bluetooth connection to remote device
 */
class OBDSocketConnection : IOBDSocketConnection {
    /**
     * Written by getBluetoothSocket and read by closeBluetoothSocket; each new call replaces it,
     * so only the latest socket can be closed here.
     */
    private var mmSocket: BluetoothSocket? = null
    private var mmDevice: BluetoothDevice? = null

    companion object {
        private const val TAG = "OBDSocketConnection"
        private const val MY_UUID = "00001101-0000-1000-8000-00805F9B34FB"
    }

    override fun getBluetoothSocket(address: String) : Single<BluetoothSocket> {
        // The lambda runs once per subscription, so each subscribe looks up the device again,
        // creates a new socket and starts its own connect thread.
        return Single.create { subscriber: SingleEmitter<BluetoothSocket> ->

            var bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            Logger.logDebug(TAG, "Try to connect address: $address")

            mmDevice = bluetoothAdapter.getRemoteDevice(address)

            try {
            val mmTmp = mmDevice?.createRfcommSocketToServiceRecord(UUID.fromString(MY_UUID))
                mmSocket = mmTmp
            }catch (e: IOException){
                Logger.logError(TAG,"failed createRfcommSocketToServiceRecord", e)
                // Signal only while someone is still subscribed; after a failed create, the method
                // returns without starting the connect thread.
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
                mmSocket = null
                return@create
            }

            //this is a blocking call and will only return on a
            //successful connection or an exception
            Thread(Runnable {
                // Android advises cancelling discovery before connecting, because an ongoing
                // discovery slows the connection.
                bluetoothAdapter.cancelDiscovery()
                try {
                    // connect() blocks until the link is up or fails, which is why it runs on this
                    // thread and not on the subscribing thread.
                    mmSocket!!.connect()
                }catch (e: IOException){
                    Logger.logError(TAG, " crash on connecting socket..", e)

                    if (!subscriber.isDisposed) {
                        subscriber.onError(e)
                    }
                    return@Runnable
                }

                if (!subscriber.isDisposed) {
                    // Emits the same instance that mmSocket holds, so the caller and
                    // closeBluetoothSocket share one socket.
                    subscriber.onSuccess(mmSocket!!)
                }
            }).start()
        }
    }

    /**
     * An IOException from close is only logged, so the caller gets no signal that closing failed.
     */
    override fun closeBluetoothSocket() {
        try {
            val socket = mmSocket
            if (socket != null) {
                socket.close()
                Logger.logInfo(TAG, "closing socket...")
            }
        }catch (e: IOException){
            Logger.logError(TAG, "failed to close socket...", e)
        }
    }


}
