/*
 * Runs a connection test against the saved OBD Bluetooth device and reports the outcome to the UI
 * and to the server. connect opens a socket on an io scheduler, then readFromOBD subscribes to the
 * reader's status and data streams before starting it, and each data item marks the test as passed
 * and is posted to LiveData. A socket or reader failure posts a failure event, closes what is open
 * and uploads a failed OBDTestData record, while closeAndSave uploads a passing record only if
 * data arrived. isPass and obdRawCommandData are the state these paths share.
 */
package com.dalsalin.voomvoom.Domain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDCommandReader
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDSocketConnection
import com.dalsalin.voomvoom.Data.Entity.OBDTestData
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Repository.IOBDRepository
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OBDTestUseCase(
    private val context: Context,
    private val eventAnalytics: IEventAnalytics,
    private val userRepository: IUserRepository,
    private val obdRepository: IOBDRepository,
    private val obdSocketConnection: IOBDSocketConnection,
    private var obdRawCommandData: OBDRawCommandData,
    private val iobdCommandReader: IOBDCommandReader
) {

    private var disposableOBDReaderData: Disposable? = null
    private var disposableOBDReaderStatus: Disposable? = null
    private var disposableObdSocket: Disposable? = null

    /**
     * The first data item sets this to true, and any failure sets it back to false. closeAndSave
     * reads it to decide whether a passing result is uploaded.
     */
    private var isPass = false

    /**
     * These fields are written with postValue because the writes come from Rx callbacks off the
     * main thread.
     */
    private val uiStatusMessage = MutableLiveData<Event<String>>()
    private val onFailureMessage = MutableLiveData<Event<Boolean>>()
    private val oBDRawCommandDataLiveData = MutableLiveData<Resource<OBDRawCommandData>>()

    /**
     * Tags analytics events with the current user id as soon as the use case is created.
     */
    init {
        val userId = userRepository.getUserId()
        eventAnalytics.setUserIdentifier(userId)
    }

    fun isBluetoothEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    fun isOBDDeviceExist(): Boolean {
        val obdDevice = obdRepository.getObdDevice()
        return obdDevice != null
    }


    fun connect() {
        Logger.logInfo(TAG, "trying to connect to BT Socket..")
        uiStatusMessage.postValue(Event(context.getString(R.string.obd_socket_connecting)))
        connectToOBDBtDevice(obdRepository.getObdDevice().deviceAddress)
    }


    private fun connectToOBDBtDevice(address: String) {
        // There is no observeOn, so the callbacks run on the thread where the socket Single emits.
        // The subscription is kept so that dispose can cancel a pending connection.
        disposableObdSocket = obdSocketConnection.getBluetoothSocket(address)
            .subscribeOn(Schedulers.io())
            .subscribe({ socket: BluetoothSocket -> onSocketConnected(socket) }) { e: Throwable ->
                onSocketFailed(
                    e
                )
            }

    }

    private fun onSocketConnected(socket: BluetoothSocket) {
        Logger.logInfo(TAG, "BT Socket connected..")
        readFromOBD(socket)
    }

    private fun onSocketFailed(e: Throwable) {
        Logger.logError(TAG, "crash on created socket ", e)
        uiStatusMessage.postValue(Event(context.getString(R.string.obd_status_failed)))
        onFailureMessage.postValue(Event(true))

        closeObdSocket()

        isPass = false
        // A socket failure records rpm 0 and time 0 because no command data has been read yet.
        obdRepository.updateOBdTestToServer(
            userRepository.getUserId(),
            OBDTestData(
                address = obdRepository.getObdDevice().deviceAddress,
                name = obdRepository.getObdDevice().deviceName,
                rpm = 0.0f,
                time = 0L,
                testPass = false,
                message = "crash on created socket ${e.message}"
            )
        )

    }

    private fun readFromOBD(socket: BluetoothSocket) {
        Logger.logInfo(TAG, "init OBD Adapter")
        // Both subscriptions are made before startOBDReader, so status and data emitted once the
        // reader starts reach this class. The status stream carries string resource ids, which are
        // resolved through context.
        disposableOBDReaderStatus = iobdCommandReader.statusPublishSubject.subscribe { integer ->
            uiStatusMessage.postValue(Event( context.getString(integer)))
        }

        disposableOBDReaderData = iobdCommandReader.obdRawCommandDataPublishSubject
            .subscribe({ obdRawCommandData ->
                handleRawCommandData(obdRawCommandData)

            }) { e: Throwable ->
                onOBDReaderFailure(e)
            }
        iobdCommandReader.startOBDReader(socket)
    }

    private fun handleRawCommandData(obdRawCommandData: OBDRawCommandData) {
        this.obdRawCommandData = obdRawCommandData
        uiStatusMessage.postValue(Event( context.getString(R.string.obd_status_ok)))
        oBDRawCommandDataLiveData.postValue(Resource(obdRawCommandData))
        isPass = true
    }


    private fun onOBDReaderFailure(e: Throwable) {
        Logger.logError(TAG, "crash on OBD  ", e)

        onFailureMessage.postValue(Event(true))
        closeObdReader()
        closeObdSocket()
        isPass = false

        // The record carries the last data received, or the constructor value if none arrived, so
        // a reader that fails after some readings still reports its last rpm and time.
        obdRepository.updateOBdTestToServer(
            userRepository.getUserId(),
            OBDTestData(
                address = obdRepository.getObdDevice().deviceAddress,
                name = obdRepository.getObdDevice().deviceName,
                rpm = obdRawCommandData.rpm,
                time = obdRawCommandData.time,
                testPass = false,
                message = "crash on OBD command ${e.message}"
            )
        )
    }


    /**
     * Closes the reader, then the socket. Only when isPass is true does it upload a passing record
     * built from the last received data.
     */
    fun closeAndSave() {
        closeObdReader()
        closeObdSocket()

        if (isPass) {
            obdRepository.updateOBdTestToServer(
                userRepository.getUserId(),
                OBDTestData(
                    address = obdRepository.getObdDevice().deviceAddress,
                    name = obdRepository.getObdDevice().deviceName,
                    rpm = obdRawCommandData.rpm,
                    time = obdRawCommandData.time,
                    testPass = true,
                    message = "TestPass"
                )
            )
        }
    }

    private fun closeObdSocket() {
        obdSocketConnection.closeBluetoothSocket()
    }

    private fun closeObdReader() {
        iobdCommandReader.cleanOBDReader()
    }


    fun getUiStatus(): LiveData<Event<String>> {
        return uiStatusMessage
    }

    fun getFailureMessage(): LiveData<Event<Boolean>> {
        return onFailureMessage
    }

    fun getOBDCommandData(): LiveData<Resource<OBDRawCommandData>> {
        return oBDRawCommandDataLiveData
    }


    /**
     * Each disposable is null until its subscription is made, hence the safe calls. This method
     * does not close the socket or the reader.
     */
    fun dispose() {
        disposableObdSocket?.apply {
            if (!isDisposed) {
                dispose()
            }
        }

        disposableOBDReaderData?.apply {
            if (!isDisposed) {
                dispose()
            }
        }

        disposableOBDReaderStatus?.apply {
            if (!isDisposed) {
                dispose()
            }
        }

    }

    companion object {
        private val TAG = "OBDTestUseCase"
    }
}
