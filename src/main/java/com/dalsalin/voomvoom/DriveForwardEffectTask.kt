/*
 * Timer task that, when run, sets the activity's drive-forward value to 0.
 */
package com.dalsalin.voomvoom

import java.util.TimerTask

class DriveForwardEffectTask(private val activity: VoomVoomActivity) : TimerTask() {
    override fun run() {
        activity.mFmodJNI!!.setDriveForward(0f)
    }
}
