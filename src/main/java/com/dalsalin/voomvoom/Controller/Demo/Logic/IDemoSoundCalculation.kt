/*
 * Contract for the sound stage: callers submit DemoSoundInput, results arrive on publishDemoSound,
 * and resetSound and stop control the worker.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundInput

import io.reactivex.subjects.PublishSubject

interface IDemoSoundCalculation {
    val publishDemoSound: PublishSubject<DemoSoundData>
    fun resetSound()
    fun calculateSoundResult(demoSoundInput: DemoSoundInput)
    fun stop()
}
