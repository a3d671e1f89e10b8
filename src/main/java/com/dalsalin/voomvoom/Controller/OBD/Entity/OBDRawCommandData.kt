/*
 * Carries one reading from OBDCommandReader: the RPM value, that command's elapsed time, the gap
 * since the previous sample and the running average of command times, all printed by toString.
 */
package com.dalsalin.voomvoom.Controller.OBD.Entity

class OBDRawCommandData(var rpm : Float = 0.0f,
                        var time : Long = 0,
                        var deltaTime : Double = 0.0,
                        var avgSampleRate : Double = 0.0 )
{
    override fun toString(): String {
        return "OBDRawCommandData{" +
                "rpm=" + rpm +
                ", time=" + time +
                ", deltaTime=" + deltaTime +
                ", avgSampleRate=" + avgSampleRate +
                '}'
    }
}
