/*
 * Countdown that fills a progress bar over 8 seconds, ticking about every 30 ms, and dismisses the
 * given dialog when the time runs out.
 */
package com.dalsalin.voomvoom

import android.os.Build
import android.os.CountDownTimer
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

class LevelNotificationTimer(private val progressLevelDialog: ProgressBar, private val dialog: AlertDialog) : CountDownTimer(LEVEL_NOTIFICATION_TIME_MS, 30) {
    override fun onTick(millisUntilFinished: Long) {
        // Converts remaining time into percent elapsed, e.g. 2000 ms left gives (1 - 2000/8000) *
        // 100 = 75.
        val currentProgress = ((1 - millisUntilFinished / LEVEL_NOTIFICATION_TIME_MS.toDouble()) * 100).toInt()
        // The animated setProgress overload exists only from API 24, so older devices set the
        // value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressLevelDialog.setProgress(currentProgress, true)
        } else {
            progressLevelDialog.progress = currentProgress
        }
    }

    /**
     * Dismisses the dialog once the full 8 seconds have passed, unless the timer is cancelled
     * first.
     */
    override fun onFinish() {
        dialog.dismiss()
    }

    companion object {
        private const val LEVEL_NOTIFICATION_TIME_MS = 8000L
    }
}
