/*
 * Holds one mutable sample of rpm, load, df and time, each defaulting to zero.
 */
package com.dalsalin.voomvoom.Controller.OBD.Entity

data class OBDCommandData(var rpm: Float = 0.0f,
                          var load: Float = 0.0f,
                          var df: Double = 0.0,
                          var time: Long  = 0 )
{
}
