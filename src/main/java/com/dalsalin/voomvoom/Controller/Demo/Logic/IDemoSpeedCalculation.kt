/*
 * Contract for the speed stage: callers submit raw slider samples with elapsed time and receive
 * DemoSpeedData on publishDemoSpeed.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData

import io.reactivex.subjects.PublishSubject

interface IDemoSpeedCalculation {
    val publishDemoSpeed: PublishSubject<DemoSpeedData>
    fun calculateSpeed(rawAcc: Double, deltaTinMili: Double, isSliderPressed: Boolean, isSportEnable: Boolean)
    fun restart()
    fun stop()
}
