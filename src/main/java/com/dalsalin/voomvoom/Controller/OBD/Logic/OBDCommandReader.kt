/*
 * Reads engine RPM from an OBD adapter over a Bluetooth socket on its own thread and pushes each
 * reading to subscribers. startOBDReader builds the command groups, zeroes the counters and starts
 * the thread, so it must come first and works once per instance. run walks three stages in order:
 * init commands until all four reply OK, one first RPM read, then repeated RPM reads that each
 * emit an OBDRawCommandData. All stages share one failure counter; the failure that reaches the
 * limit emits a status id and an error, and the next pass ends run. cleanOBDReader stops the loop
 * by clearing the volatile flag.
 */
package com.dalsalin.voomvoom.Controller.OBD.Logic

import android.bluetooth.BluetoothSocket

import br.ufrn.imd.obd.commands.ObdCommandGroup
import br.ufrn.imd.obd.commands.engine.RPMCommand
import br.ufrn.imd.obd.commands.protocol.AdaptiveTimingCommand
import br.ufrn.imd.obd.commands.protocol.EchoOffCommand
import br.ufrn.imd.obd.commands.protocol.HeadersOffCommand
import br.ufrn.imd.obd.commands.protocol.LineFeedOffCommand
import br.ufrn.imd.obd.commands.protocol.SelectProtocolCommand
import br.ufrn.imd.obd.commands.protocol.SpacesOffCommand
import br.ufrn.imd.obd.enums.AdaptiveTiming
import br.ufrn.imd.obd.enums.ObdProtocols

import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.Date

class OBDCommandReader : Thread(), IOBDCommandReader {

    /**
     * The four init commands also live in their own fields, so run can check each reply after the
     * group has run.
     */
    private var obdCommandsStart : ObdCommandGroup? = null
    /**
     * Spaces-off and adaptive timing; a failure here is only logged, never counted.
     */
    private var obdCommandLastVersion : ObdCommandGroup? = null

    // basic data
    private var echoCommand: EchoOffCommand? = null
    private var lineFeedCommand: LineFeedOffCommand? = null
    private var headerCommand: HeadersOffCommand? = null
    private var protocolCommand : SelectProtocolCommand? = null

    /**
     * The same command object serves the first read and every later read; its rpm and elapsedTime
     * are read after each run.
     */
    private var rpmCommand : RPMCommand? = null

    private var socket : BluetoothSocket? = null;
    /**
     * Set by the first successful read, and cleared by any failed later read so that the next pass
     * repeats the first-read stage.
     */
    private var rpmFirstFetchOk = false
    /**
     * Written by the caller in cleanOBDReader and read by the reader thread at the loop top, hence
     * volatile.
     */
    @Volatile private var isThreadWork = false
    /**
     * Set only when all four init replies are OK and never cleared afterwards, so a later read
     * failure does not repeat the init stage.
     */
    private var warmStartOk = false

    companion object {
        private const val TAG = "OBDCommandReader"
        /**
         * A single limit for mNTrying, shared by the init, first-read and steady-read stages.
         */
        private const val NUMBER_OF_RETRYING = 5
        private const val RESPONSE_OK  = "OK"
    }

    /**
     * Once onError is sent, the subject emits nothing more to any subscriber.
     */
    override val obdRawCommandDataPublishSubject: Subject<OBDRawCommandData> = PublishSubject.create()
    override val statusPublishSubject: Subject<Int> = PublishSubject.create()

    private var mSumETA : Long = 0 // sum of all RPM command elapsed times
    /**
     * Counts failures from every stage and is not cleared on success; only startOBDReader and
     * resetOBDReader zero it.
     */
    private var mNTrying : Long = 0
    /**
     * Kept as a Double so that mSumETA / mNCommandRead divides in floating point: 300 ms over 3
     * reads gives 100.0.
     */
    private var mNCommandRead : Double = 0.0
    /**
     * The moment of the previous sample; run sets it at the end of each init pass, so it is
     * non-null before the steady stage uses it.
     */
    private var mT1 : Date? = null

    override fun startOBDReader(socket: BluetoothSocket) {
        try {
            this.socket = socket
            // Set before start so that the loop sees true on its first check.
            isThreadWork = true

            mSumETA = 0
            mNTrying = 0
            mNCommandRead = 0.0

            // basics commands prepare..
            this.echoCommand = EchoOffCommand()
            this.lineFeedCommand = LineFeedOffCommand()
            this.headerCommand = HeadersOffCommand()
            this.protocolCommand = SelectProtocolCommand(ObdProtocols.AUTO)

            this.obdCommandsStart = ObdCommandGroup()
            this.obdCommandsStart!!.add(echoCommand!!)
            this.obdCommandsStart!!.add(lineFeedCommand!!)
            this.obdCommandsStart!!.add(headerCommand!!)
            this.obdCommandsStart!!.add(protocolCommand!!)

            this.obdCommandLastVersion = ObdCommandGroup()
            this.obdCommandLastVersion!!.add(SpacesOffCommand())
            this.obdCommandLastVersion!!.add(AdaptiveTimingCommand(AdaptiveTiming.ADAPTIVE_TIMING_AUTO_2))

            // Cleared so that run begins at the init stage.
            this.warmStartOk = false;
            this.rpmFirstFetchOk = false

            this.rpmCommand = RPMCommand()

            // A Thread may be started only once; a second call throws IllegalThreadStateException
            // and lands in the catch below.
            this.start()
        } catch (e:Exception) {
            statusPublishSubject.onNext(R.string.obd_failed_to_load)
            obdRawCommandDataPublishSubject.onError(e)
            Logger.logError(TAG, "crash on load OBD ", e)
        }
    }

    /**
     * Zeroes the failure count and the averaging sums but leaves the stage flags alone; once run
     * has returned on the limit, this does not restart the thread.
     */
    override fun resetOBDReader() {
        mSumETA = 0
        mNTrying = 0
        mNCommandRead = 0.0
    }

    override fun run() {
        while (isThreadWork) {
            // Exits quietly; the error was already emitted by the failure that brought the
            // counter to the limit.
            if (mNTrying>= NUMBER_OF_RETRYING){ // too many failed attempts
                return
            }

            if (!warmStartOk){
                // start commands
                try {
                    var obdCommands : ObdCommandGroup = this.obdCommandsStart!!;
                    // Runs the four init commands on the socket streams; each command keeps its
                    // own reply for the OK check below.
                    obdCommands.run(this.socket!!.inputStream, this.socket!!.outputStream)
                    Logger.logDebug(TAG, "start obd T: " + obdCommands.elapsedTime + " start obd C: "+ obdCommands.formattedResult + " all data: " +obdCommands.map)
                } catch (e:Exception) {
                    Logger.logError(TAG, "crash on basics commands", e)
                    // The failure that brings the counter to the limit reports the error, and the
                    // next loop returns.
                    if (++mNTrying >= NUMBER_OF_RETRYING)
                    {
                        statusPublishSubject.onNext(R.string.obd_failed_to_init_data)
                        obdRawCommandDataPublishSubject.onError(e)
                        continue
                    }
                }

                // warm start command
                if (    this.echoCommand!!.formattedResult.equals(RESPONSE_OK, true) &&
                        this.lineFeedCommand!!.formattedResult.equals(RESPONSE_OK, true) &&
                        this.headerCommand!!.formattedResult.equals(RESPONSE_OK, true) &&
                        this.protocolCommand!!.formattedResult.equals(RESPONSE_OK, true)
                )
                {
                    // A non-OK reply without an exception adds nothing to mNTrying, so this stage
                    // repeats until every reply is OK or the flag is cleared.
                    warmStartOk = true
                    statusPublishSubject.onNext(R.string.obd_success_to_init_data)
                }

                // auto space and timeout
                try {
                    // Runs on every init pass, including passes whose OK check failed.
                    this.obdCommandLastVersion!!.run(this.socket!!.inputStream, this.socket!!.outputStream)
                    Logger.logDebug(TAG, "start obd T: " + obdCommandLastVersion!!.elapsedTime + " start obd C: " + obdCommandLastVersion!!.formattedResult + " all data: " + obdCommandLastVersion!!.map)
                } catch (e:java.lang.Exception ) {
                    Logger.logError(TAG, "crash on SpacesOffCommand and AdaptiveTimingCommand not supported..", e)
                }

                // Each init pass restarts the command-time sum and marks mT1, so the first gap is
                // measured from here.
                mSumETA = 0
                mT1 = Date(System.currentTimeMillis())
                continue
            }

            // at this point we have warmStartOk
            if (!rpmFirstFetchOk)
            {
                try {
                    // This first read is only logged and emits no sample; a failure counts toward
                    // the limit and retries on the next pass.
                    this.rpmCommand!!.run(this.socket!!.inputStream, this.socket!!.outputStream)
                } catch (e:Exception) {

                    // At the limit the error is sent, but continue still runs; the limit check at
                    // the loop top then ends run.
                    if (++mNTrying >= NUMBER_OF_RETRYING) {
                        statusPublishSubject.onNext(R.string.obd_failed_to_read_data)
                        Logger.logError(TAG, "crash on first RPM fetch", e)
                        obdRawCommandDataPublishSubject.onError(e)
                    }
                    Logger.logWarn(TAG, "warn cant fetch first RPM trying: " + mNTrying)
                    continue
                }

                statusPublishSubject.onNext(R.string.obd_success_to_read_data)
                Logger.logDebug(TAG, "RPM first: " + rpmCommand!!.formattedResult)
                rpmFirstFetchOk = true;
                continue;
            }

            // at this point we have rpmFirstFetchOk

            val mT2 = Date(System.currentTimeMillis())
            // Taken before the read, so the gap spans the whole previous pass, including any
            // first-read stage: mT1 at 1000 and now at 1150 gives 150.
            var deltaTime =
                mT2.time - mT1!!.time // time since the previous sample
            mT1!!.time =
                mT2.time // assign new t1
            // Filled in by the read below; a read that throws publishes nothing.
            var currentRPM = 0;
            var deltaTimeCommandRPM: Long = 0
            var averageSamplingRate: Double = 0.0

            var eCatch: Exception? = null

            try {
                rpmCommand!!.run(this.socket!!.inputStream, this.socket!!.outputStream)

                val rpm = rpmCommand!!.formattedResult
                currentRPM = rpmCommand!!.rpm
                deltaTimeCommandRPM = rpmCommand!!.elapsedTime

                // The sum and the count grow only on successful reads; reads of 90, 110 and 100 ms
                // give an average of 100.0.
                mSumETA += deltaTimeCommandRPM
                mNCommandRead++
                averageSamplingRate = if (mNCommandRead > 0) mSumETA / mNCommandRead else 0.0

                Logger.logDebug(
                    TAG,
                    "RPM Return: " + rpm + " Time: " + deltaTimeCommandRPM + " msc avg Sample: " + averageSamplingRate
                )

            } catch (e: Exception) {
                eCatch = e
            }

            if (eCatch != null) {
                // The limit check here works the same way as in the first-read stage: error now,
                // exit on the next pass.
                if (++mNTrying >= NUMBER_OF_RETRYING) {
                    Logger.logError(TAG, "crash on Return RPM fetch", eCatch)
                    statusPublishSubject.onNext(R.string.obd_failed_to_read_data)
                    obdRawCommandDataPublishSubject.onError(eCatch)
                }
                // Sends the next pass back through the first-read stage, which emits the success
                // status again once a read succeeds.
                rpmFirstFetchOk = false

                Logger.logWarn(TAG, "warn cant fetch return RPM trying: " + mNTrying.toString())
                continue
            }

            // Only a successful read gets here: a failed one publishes no sample and no status.
            statusPublishSubject.onNext(R.string.obd_success_to_read_data)
            // time holds this command's elapsed time, deltaTime the wall-clock gap between passes,
            // and avgSampleRate the mean command time so far.
            val currentOBDCommandData = OBDRawCommandData(currentRPM.toFloat(), deltaTimeCommandRPM, deltaTime.toDouble(), averageSamplingRate)
            obdRawCommandDataPublishSubject.onNext(currentOBDCommandData)
        }
    }

    /**
     * join blocks the caller until run returns; the flag is checked only at the loop top, so any
     * command in progress finishes first. Called on the reader's own thread (from an error
     * callback), it only clears the flag.
     */
    override fun cleanOBDReader() {
        // If run has already returned on the retry limit, join returns at once.
        isThreadWork = false
        try {
            if (currentThread() !== this) this.join()
            Logger.logDebug(TAG, " Thread OBD closing..")
        } catch (e : InterruptedException ) {
            Logger.logError(TAG, "OBD thread join exception", e)
        }
    }
}
