/*
 * Fragment that lets the user turn a daily reminder on or off and pick its time. onAttach builds
 * the stored settings, analytics and scheduler that onCreateView and the listeners rely on.
 * Turning the switch on opens a time picker only when no reminder is stored. Picking a time saves
 * hour and minute, schedules the daily notification, sets the stored flag and sends an analytics
 * event. Turning the switch off cancels that schedule and clears the flag.
 */
package com.dalsalin.voomvoom.UI.BTReminder

import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseAuth
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Notification.INotificationScheduler
import com.dalsalin.voomvoom.Controller.Notification.NotificationScheduler
import com.dalsalin.voomvoom.Controller.Reminder.ReminderService.LocalData
import com.dalsalin.voomvoom.Controller.Reminder.ReminderService.ReminderServiceDaily
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.NotificationsConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RDailyFragment : Fragment() {

    private lateinit var localData: LocalData
    private lateinit var llSetTimeDaily: LinearLayout
    private lateinit var tvTimeDaily: TextView

    private lateinit var eventAnalytics: IEventAnalytics
    private lateinit var notificationScheduler: INotificationScheduler

    companion object {
        private const val TAG = "RDailyFragment"

        fun newInstance()= RDailyFragment()
    }

    /**
     * Runs before onCreateView, so localData is ready when the view reads the stored flag and
     * time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        localData = LocalData(context)
        eventAnalytics = EventAnalytics(context)

        // Set User Identifier
        val user = FirebaseAuth.getInstance().currentUser
        // With no signed-in user, no identifier is set and analytics still works.
        if (user != null) {
            val userId = user.uid
            eventAnalytics.setUserIdentifier(userId)
        }

        notificationScheduler = NotificationScheduler(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_rdaily, container, false)

        val frameDaily = rootView.findViewById<FrameLayout>(R.id.frame_daily)
        llSetTimeDaily = rootView.findViewById(R.id.ll_set_time_daily)
        tvTimeDaily = rootView.findViewById(R.id.tv_reminder_time_daily)

        val switchDaily = rootView.findViewById<SwitchCompat>(R.id.timerSwitch)

        // The time row is dimmed to 0.4 when off but keeps its click listener, so tapping it still
        // opens the picker.
        if (!localData.dailyReminder) {
            tvTimeDaily.setText(R.string.sett_reminder_time_content_daily)
            llSetTimeDaily.alpha = 0.4f
        } else {
            tvTimeDaily.text = getFormatedTime(localData._hour, localData._min)
            llSetTimeDaily.alpha = 1.0f
        }

        // Set before the listener is attached, so restoring the stored state does not fire it.
        switchDaily.isChecked = localData.dailyReminder

        switchDaily.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                Log.d(TAG, "onCheckedChanged: true")
                llSetTimeDaily.alpha = 1.0f
                // Skipped when the flag is already true, so checking the switch from code after a
                // time was saved does not reopen the picker.
                if (!localData.dailyReminder) showTimePickerDialog()
            } else {
                Log.d(TAG, "onCheckedChanged: false")
                // Cancels by the same request code and service class that setScheduleByHour uses.
                notificationScheduler.cancelSchedule(NotificationsConstants.NOTIFICATION_REMINDER_DAILY_REQUEST_CODE, ReminderServiceDaily::class.java)
                llSetTimeDaily.alpha = 0.4f
                localData.dailyReminder = false
                tvTimeDaily.setText(R.string.sett_reminder_time_content_daily)
            }
        }

        llSetTimeDaily.setOnClickListener {

            showTimePickerDialog()
        }
        return rootView
    }

    /**
     * hourOfDay arrives in 24-hour form (0–23) because the dialog is built with is24HourView true.
     */
    private val timePickerCallback = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
        localData._hour = hourOfDay
        localData._min = minute
        Log.d(TAG, "onTimeSet: hour ${localData._hour}")
        Log.d(TAG, "onTimeSet: min ${localData._min}")
        tvTimeDaily.text = getFormatedTime(localData._hour, localData._min)

        notificationScheduler.setScheduleByHour(NotificationsConstants.NOTIFICATION_REMINDER_DAILY_REQUEST_CODE, ReminderServiceDaily::class.java, localData._hour, localData._min)

        Toast.makeText(context, getString(R.string.reminder_message_succ), Toast.LENGTH_LONG).show()
        // The flag must be set before the switch is checked on the next line; otherwise that
        // change would rerun the listener and open a second picker.
        localData.dailyReminder = true
        view?.findViewById<SwitchCompat>(R.id.timerSwitch)?.isChecked = true

        appDailyReminderEvent(getFormatedTime(localData._hour, localData._min))

        Log.d(TAG, "set Daily")

    }

    /**
     * The picker starts at the current time, not at any stored time.
     */
    private fun showTimePickerDialog() {
        val cur = Calendar.getInstance()
        val hour = cur.get(Calendar.HOUR_OF_DAY)
        val min = cur.get(Calendar.MINUTE)
        val dialog = TimePickerDialog(context, timePickerCallback, hour, min, true)
        // If the user backs out while no reminder is stored, the switch is unchecked, and the
        // listener then cancels the schedule and restores the placeholder text.
        dialog.setOnCancelListener {
            if (!localData.dailyReminder) view?.findViewById<SwitchCompat>(R.id.timerSwitch)?.isChecked = false
        }
        dialog.show()

    }

    /**
     * Builds an unpadded string such as "9:5" for 9 and 5, parses it with "HH:mm" and formats it
     * back, giving "09:05".
     */
    private fun getFormatedTime(h: Int, min: Int): String {
        var tmpString = "$h:$min"
        var sdf: SimpleDateFormat? = null
        var dateFormat: Date? = null

        try {
            val userLocale = getCurrentLocale()

            // The user's locale decides which digits the formatted text uses.
            sdf = SimpleDateFormat("HH:mm", userLocale) // e.g. "17:00"
            dateFormat = sdf.parse(tmpString)
            tmpString = sdf.format(dateFormat!!)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on getFormatedTime-time", e)
        }
        return if (sdf != null) sdf.format(dateFormat!!) else ""

    }

    private fun getCurrentLocale(): Locale {
        // Takes the first entry of the configuration's locale list, which is the user's preferred
        // locale.
        return resources.configuration.locales[0]
    }

    /**
     * The formatted time is sent under the key "start_date".
     */
    private fun appDailyReminderEvent(startDate: String) {
        val bundle = Bundle()
        bundle.putString("start_date", startDate)
        eventAnalytics.firebasePushEvent("set_daily_reminder_event", bundle)
    }
}
