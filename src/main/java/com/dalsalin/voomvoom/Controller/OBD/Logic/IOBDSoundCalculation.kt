/*
 * Contract that takes raw readings through run and publishes status ids, processed command data,
 * backfire flags and shift-gear values through four subjects, with reset and stop controls.
 */
package com.dalsalin.voomvoom.Controller.OBD.Logic

import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDCommandData
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData

import io.reactivex.subjects.Subject

interface IOBDSoundCalculation {
    fun run(obdRawCommandData : OBDRawCommandData)
    fun resetSoundCalculation()
    fun stop()

    val statusPublishSubject: Subject<Int>
    val OBDCommandSubject: Subject<OBDCommandData>
    val backfirePublishSubject: Subject<Boolean>
    val shiftGearPublishSubject : Subject<Float>
}
