/*
 * Declares effect calculations from acceleration: a backfire decision, a load value and a
 * pulling-gear flag, plus a reset.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

interface IDemoEffects {
    fun initializeEffects()
    fun calculateBackFire(acc: Double, deltaT: Double): Boolean
    fun calculateLoadFromAcc(acc: Double): Double
    fun calculatePullingGear(acc: Double): Boolean
}
