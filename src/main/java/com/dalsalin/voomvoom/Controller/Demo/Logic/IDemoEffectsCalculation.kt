/*
 * Contract for an asynchronous effects stage: it takes each DemoSpeedData, publishes
 * DemoEffectsData on a subject, and supports restart and stop.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoEffectsData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData

import io.reactivex.subjects.PublishSubject

interface IDemoEffectsCalculation {
    val publishDemoEffects: PublishSubject<DemoEffectsData>
    fun calculateEffects(speedData: DemoSpeedData)
    fun restart()
    fun stop()
}
