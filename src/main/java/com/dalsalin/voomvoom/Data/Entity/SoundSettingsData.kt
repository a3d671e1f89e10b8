/*
 * Holds mutable bass, mid, high and volume levels, and exposes the first three scaled by 100 for
 * display.
 */
package com.dalsalin.voomvoom.Data.Entity

class SoundSettingsData(
    var bass: Float,
    var mid: Float,
    var high: Float,
    var vol: Float
) {

    /**
     * For example, a bass of 0.35 reads as 35.0 here.
     */
    val bassToGUI: Float
        get() = (bass * FACTOR.toDouble()).toFloat()
    val midToGUI: Float
        get() = (mid * FACTOR.toDouble()).toFloat()
    val highToGUI: Float
        get() = (high * FACTOR.toDouble()).toFloat()

    companion object {
        private const val FACTOR = 100
    }
}
