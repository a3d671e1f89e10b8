/*
 * Lets the user set a single one-off reminder by choosing a date in one dialog and then a time in
 * a second dialog, saving each chosen field in LocalData as it arrives. The row and the floating
 * button both open the date dialog. Its callback stores the year, a 1-based month and the day,
 * then opens the time dialog. The time callback stores the hour and minute and checks the full
 * moment against the current time. If that moment is not in the past, the callback schedules a
 * notification that targets ReminderServiceOnce, saves the reminder flag and sends an analytics
 * event. Otherwise it clears the flag and offers a retry. LocalData is created in onAttach, and
 * onCreateView and both callbacks depend on it being set there first.
 */
package com.dalsalin.voomvoom.UI.BTReminder

import android.app.DatePickerDialog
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
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Notification.INotificationScheduler
import com.dalsalin.voomvoom.Controller.Notification.NotificationScheduler
import com.dalsalin.voomvoom.Controller.Reminder.ReminderService.LocalData
import com.dalsalin.voomvoom.Controller.Reminder.ReminderService.ReminderServiceOnce
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.NotificationsConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ROnceFragment : Fragment() {
    /**
     * Nullable, but it is assigned in onAttach, and every later read uses !!, so it relies on the
     * fragment being attached before any view or callback code runs.
     */
    private var mLocalData: LocalData? = null
    private lateinit var tvTimeOnce: TextView
    private lateinit var llSetTimeOnce: LinearLayout
    private lateinit var mReminderBtn: FloatingActionButton
    private lateinit var mLayout: FrameLayout
    private lateinit var eventAnalytics: IEventAnalytics
    private lateinit var notificationScheduler: INotificationScheduler

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mLocalData = LocalData(context)
        eventAnalytics = EventAnalytics(context)
        notificationScheduler = NotificationScheduler(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_ronce, container, false)

        llSetTimeOnce = view.findViewById(R.id.ll_set_time_once)
        mLayout = view.findViewById(R.id.frame)
        tvTimeOnce = view.findViewById(R.id.tv_reminder_time_once)
        mReminderBtn = view.findViewById(R.id.add_reminder)
        // The saved flag decides whether the screen shows the stored time with an edit icon, or
        // placeholder text with an add icon.
        val isReminderExist = mLocalData!!.getReminderOnce()

        if (isReminderExist) {
            mReminderBtn.setImageResource(R.drawable.ic_edit_reminder)
            tvTimeOnce.text = getFormatedTime(
                mLocalData!!.get_year(),
                mLocalData!!.get_month(),
                mLocalData!!.get_day(),
                mLocalData!!.get_hour(),
                mLocalData!!.get_min()
            )
        } else {
            tvTimeOnce.setText(R.string.sett_reminder_time_content_once)
            mReminderBtn.setImageResource(R.drawable.ic_add_reminder)
            // A row faded to 0.4 alpha marks that no reminder is set; a successful save restores
            // it to full opacity.
            llSetTimeOnce.alpha = 0.4f
        }

        llSetTimeOnce.setOnClickListener {
            showDatePickerDialog()
        }

        mReminderBtn.setOnClickListener {
            showDatePickerDialog()
        }
        return view
    }

    private fun showDatePickerDialog() {
        // The date dialog always opens on today's date, not on the stored reminder date.
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            requireContext(), datePickerCallback,
            year, month, day
        )
        datePickerDialog.show()
    }

    private fun showTimePickerDialog() {
        val c: Calendar = Calendar.getInstance()
        val hour: Int = c.get(Calendar.HOUR_OF_DAY)
        val minute: Int = c.get(Calendar.MINUTE)
        // The final true puts the picker in 24-hour mode, matching the HH hour pattern used when
        // the time is formatted.
        val timePickerDialog = TimePickerDialog(
            context, timePickerCallback,
            hour, minute, true
        )
        timePickerDialog.show()
    }

    private val datePickerCallback =
        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            mLocalData!!.set_year(year)
            // The picker reports months from 0, so March arrives as 2 and is stored as 3.
            // validateInputDate subtracts 1 again, and getFormatedTime parses the month with the
            // 1-based M pattern.
            mLocalData!!.set_month(month + 1)
            mLocalData!!.set_day(dayOfMonth)
            // The time dialog opens only after a date is confirmed, so validation always runs on
            // the newly chosen date.
            showTimePickerDialog()
        }

    private val timePickerCallback =
        TimePickerDialog.OnTimeSetListener { timePicker, hour, min ->
            mLocalData!!.set_hour(hour)
            mLocalData!!.set_min(min)
            Log.d(TAG, "onDateSet: Year " + mLocalData!!.get_year())
            Log.d(TAG, "onDateSet: Month " + mLocalData!!.get_month())
            Log.d(TAG, "onDateSet: Day " + mLocalData!!.get_day())
            Log.d(TAG, "onTimeSet: hour " + mLocalData!!.get_hour())
            Log.d(TAG, "onTimeSet: min " + mLocalData!!.get_min())

            // Validation reads back the values just stored, not the picker arguments, so
            // scheduling and display use exactly what LocalData holds.
            val isValidateDate = validateInputDate(mLocalData)
            if (isValidateDate) {
                tvTimeOnce.text = getFormatedTime(
                    mLocalData!!.get_year(),
                    mLocalData!!.get_month(),
                    mLocalData!!.get_day(),
                    mLocalData!!.get_hour(),
                    mLocalData!!.get_min()
                )
                // Every one-off reminder is scheduled with this same constant request code.
                val requestCode = NotificationsConstants.NOTIFICATION_REMINDER_ONCE_REQUEST_CODE
                notificationScheduler.setScheduleByDate(
                    requestCode, ReminderServiceOnce::class.java,
                    mLocalData!!.get_year(),
                    mLocalData!!.get_month(),
                    mLocalData!!.get_day(),
                    mLocalData!!.get_hour(),
                    mLocalData!!.get_min()
                )
                mReminderBtn.setImageResource(R.drawable.ic_edit_reminder)
                Toast.makeText(
                    context,
                    getString(R.string.reminder_message_succ),
                    Toast.LENGTH_LONG
                ).show()
                llSetTimeOnce.alpha = 1f
                // Saving the flag makes the next onCreateView show the edit state and the stored
                // time.
                mLocalData!!.setReminderOnce(true)

                appOnceReminderEvent(
                    getFormatedTime(
                        mLocalData!!.get_year(), mLocalData!!.get_month(), mLocalData!!.get_day(), mLocalData!!.get_hour(),
                        mLocalData!!.get_min()
                    )
                )
                Log.d(TAG, "set ONCE")
            } else {
                mReminderBtn.setImageResource(R.drawable.ic_add_reminder)
                llSetTimeOnce.alpha = 0.4f
                // Choosing a past time also clears the saved flag, so the screen falls back to the
                // no-reminder state even if a reminder was set before.
                mLocalData!!.setReminderOnce(false)
                tvTimeOnce.setText(R.string.sett_reminder_time_content_once)
                showSnackbar(R.string.reminder_message_failed, true)
            }
        }

    /**
     * Builds a Calendar from the stored fields with seconds set to 0 and accepts any time that is
     * not earlier than now. For example, at 10:30:45, choosing 10:30 gives 10:30:00, which is
     * before now, so the check fails. A null data object also returns false.
     */
    private fun validateInputDate(data: LocalData?): Boolean {
        if (data != null) {
            val year: Int = data.get_year()
            val month: Int = data.get_month() - 1
            val day: Int = data.get_day()
            val hour: Int = data.get_hour()
            val min: Int = data.get_min()

            val c = Calendar.getInstance()
            val selectedTime = Calendar.getInstance()
            selectedTime[Calendar.YEAR] = year
            selectedTime[Calendar.MONTH] = month
            selectedTime[Calendar.DAY_OF_MONTH] = day
            selectedTime[Calendar.HOUR_OF_DAY] = hour
            selectedTime[Calendar.MINUTE] = min
            selectedTime[Calendar.SECOND] = 0
            return !selectedTime.before(c)
        }
        return false
    }

    private fun getFormatedTime(
        y: Int,
        month: Int,
        d: Int,
        h: Int,
        min: Int
    ): String {

        // For day 5, month 3, hour 9 and minute 7, the string is "5-3-<year> 9:7". The pattern
        // below still parses the single-digit day and minute.
        val strDate = "$d-$month-$y $h:$min"
        var selectedDate: Date? = null
        try {
            val formatter = SimpleDateFormat("dd-M-yyyy HH:mm", getCurrentLocale())
            selectedDate = formatter.parse(strDate)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on getFormatedTime-datetime", e)
        }
        // Returns Date.toString() in the JVM default form rather than the parse pattern. If
        // parsing fails, it returns an empty string, which then appears in the label and in the
        // analytics event.
        return selectedDate?.toString() ?: ""
    }

    private fun getCurrentLocale(): Locale {
        // Uses the first locale in the configuration's list. Only the formatter uses it.
        return resources.configuration.locales[0]
    }

    private fun appOnceReminderEvent(startDate: String) {
        val bundle = Bundle()
        // The event carries the same string shown in the label, stored under "start_date".
        bundle.putString("start_date", startDate)
        eventAnalytics.firebasePushEvent("set_once_reminder_event", bundle)
    }

    private fun showSnackbar(msg: Int, isTryAgain: Boolean) {
        // When isTryAgain is true, the snackbar gets an action that reopens the date dialog,
        // restarting the whole date-then-time flow.
        if (isTryAgain) {
            Snackbar.make(
                mLayout, msg,
                Snackbar.LENGTH_LONG
            )
                .setAction(R.string.reminder_message_try) {
                    showDatePickerDialog()
                }
                .show()
        } else {
            Snackbar.make(mLayout, msg, Snackbar.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val TAG = "ROnceFragment"
        /**
         * The factory takes no arguments and sets none, so all the state comes from LocalData when
         * the fragment attaches.
         */
        fun newInstance(): ROnceFragment = ROnceFragment()
    }
}
