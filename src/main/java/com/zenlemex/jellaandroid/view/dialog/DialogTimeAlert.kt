/*
 * Asks the user for a time of day in 30-minute steps, passes the chosen hour and minute to the
 * listener when the positive text is tapped, and then closes. The picker's minute column is
 * reconfigured to show only the step values, so it holds a step index, not minutes. The change
 * listener turns that index back into minutes and stores it in selectedHour and selectedMinute,
 * which the tap handler reads.
 */
package com.zenlemex.jellaandroid.view.dialog

import android.content.Context
import android.os.Build
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import com.zenlemex.jellaandroid.R

class DialogTimeAlert(context: Context, title: String, listener: OnCompleteListener,
                      hourOfDay: Int, minute: Int, is24HourView: Boolean) : AlertDialog(context) {

    interface OnCompleteListener {
        fun onComplete(hourOfDay: Int, minute: Int)
    }

    private val TIME_PICKER_INTERVAL = 30
    /**
     * These start at the constructor values, the minute rounded down to the step the picker shows
     * (45 gives 30), so confirming without touching the picker returns what it displays.
     */
    private var selectedHour = hourOfDay
    private var selectedMinute = minute / TIME_PICKER_INTERVAL * TIME_PICKER_INTERVAL

    init {
        setTitle(title)
        val view = layoutInflater.inflate(R.layout.dialog_time_alert, null)
        setView(view)

        val picker = view.findViewById<TimePicker>(R.id.timePicker)
        val positiveTextView = view.findViewById<TextView>(R.id.positiveTextView)

        // Looks up the platform's internal id of the picker's minute column by reflection, so that
        // its NumberPicker can be given its own range and labels.
        val minuteField = Class.forName("com.android.internal.R\$id").getField("minute");
        val minuteSpinner = picker.findViewById<View>(minuteField.getInt(null)) as NumberPicker

        minuteSpinner.minValue = 0
        // With a 30-minute step the range is 0..1, labelled "00" and "30", and the number of
        // labels must match this range.
        minuteSpinner.maxValue = 60 / TIME_PICKER_INTERVAL - 1
        val displayedValues = ArrayList<String>()
        for (i in 0..59 step TIME_PICKER_INTERVAL)
            displayedValues.add(String.format("%02d", i))
        minuteSpinner.displayedValues = displayedValues.toTypedArray()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.hour = hourOfDay
            // The picker now takes a step index: minute 45 becomes 1, which is shown as "30".
            picker.minute = minute / TIME_PICKER_INTERVAL
        } else {
            picker.currentHour = hourOfDay
            picker.currentMinute = minute / TIME_PICKER_INTERVAL
        }
        picker.setIs24HourView(is24HourView)

        picker.setOnTimeChangedListener { _, hour, minute ->
            selectedHour = hour
            // Converts the index back to minutes: index 1 gives 30.
            selectedMinute = minute * TIME_PICKER_INTERVAL
        }
        positiveTextView.setOnClickListener {
            listener.onComplete(selectedHour, selectedMinute)
            dismiss()
        }
    }

}
