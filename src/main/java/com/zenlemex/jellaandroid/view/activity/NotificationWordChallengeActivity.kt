/*
 * Lets the user choose, for each day of the week, whether a word-challenge push is allowed and at
 * what hour and minute. On creation it wires a time row and a checkbox for each day. It then loads
 * the saved settings from the API and fills the checkboxes, the time labels and the seven per-day
 * fields. Toggling a checkbox and confirming a time both go through postWordChanllenge, which
 * sends that day's full setting and stores the record the server returns. The per-day fields are
 * the only store of the current hour and minute; until a record arrives for a day, the getters
 * fall back to 22:00.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.Weekly
import com.zenlemex.jellaandroid.model.backend.WordChanllengePush
import com.zenlemex.jellaandroid.view.dialog.DialogTimeAlert

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_notification_word_challenge.*

@SuppressLint("CheckResult")
class NotificationWordChallengeActivity : BaseActivity() {

    // Builds a plain explicit intent with no extras; the screen needs no input because it loads
    // all of its data in onCreate.
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, NotificationWordChallengeActivity::class.java)
        }
    }

    // Last record received for Sunday, from either the initial fetch or a post; it stays null
    // until one arrives, and the getters then use 22:00. The six fields below play the same role
    // for their days.
    var sunWordChanllengePush: WordChanllengePush? = null
    var monWordChanllengePush: WordChanllengePush? = null
    var tueWordChanllengePush: WordChanllengePush? = null
    var wedWordChanllengePush: WordChanllengePush? = null
    var thuWordChanllengePush: WordChanllengePush? = null
    var friWordChanllengePush: WordChanllengePush? = null
    var satWordChanllengePush: WordChanllengePush? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_word_challenge)

        appBarBackImageView.setOnClickListener { onBackPressed() }
        appBarTitleTextView.setText(R.string.notification_word_challenge_title)

        sunDatetimeLinearLayout.setOnClickListener { showTimePickerDialog(Weekly.sun) }
        monDatetimeLinearLayout.setOnClickListener { showTimePickerDialog(Weekly.mon) }
        tueDatetimeLinearLayout.setOnClickListener { showTimePickerDialog(Weekly.tue) }
        wedDatetimeLinearLayout.setOnClickListener { showTimePickerDialog(Weekly.wed) }
        thuDatetimeLinearLayout.setOnClickListener { showTimePickerDialog(Weekly.thu) }
        friDatetimeLinearLayout.setOnClickListener { showTimePickerDialog(Weekly.fri) }
        satDatetimeLinearLayout.setOnClickListener { showTimePickerDialog(Weekly.sat) }

        // A checkbox change posts the day's setting at once, pairing the new flag with the stored
        // time or the 22:00 default.
        sunCheckBox.setOnCheckedChangeListener { _, isChecked ->
            var weekly = Weekly.sun

            var hour = getHourOfWeekly(weekly)
            var min = getMinuteOfWeekly(weekly)
            var textView = getDisplayTextView(weekly)

            postWordChanllenge(weekly, isChecked, hour, min, textView)
        }

        monCheckBox.setOnCheckedChangeListener { _, isChecked ->
            var weekly = Weekly.mon

            var hour = getHourOfWeekly(weekly)
            var min = getMinuteOfWeekly(weekly)
            var textView = getDisplayTextView(weekly)

            postWordChanllenge(weekly, isChecked, hour, min, textView)
        }

        tueCheckBox.setOnCheckedChangeListener { _, isChecked ->
            var weekly = Weekly.tue

            var hour = getHourOfWeekly(weekly)
            var min = getMinuteOfWeekly(weekly)
            var textView = getDisplayTextView(weekly)

            postWordChanllenge(weekly, isChecked, hour, min, textView)
        }

        wedCheckBox.setOnCheckedChangeListener { _, isChecked ->
            var weekly = Weekly.wed

            var hour = getHourOfWeekly(weekly)
            var min = getMinuteOfWeekly(weekly)
            var textView = getDisplayTextView(weekly)

            postWordChanllenge(weekly, isChecked, hour, min, textView)
        }

        thuCheckBox.setOnCheckedChangeListener { _, isChecked ->
            var weekly = Weekly.thu

            var hour = getHourOfWeekly(weekly)
            var min = getMinuteOfWeekly(weekly)
            var textView = getDisplayTextView(weekly)

            postWordChanllenge(weekly, isChecked, hour, min, textView)
        }

        friCheckBox.setOnCheckedChangeListener { _, isChecked ->
            var weekly = Weekly.fri

            var hour = getHourOfWeekly(weekly)
            var min = getMinuteOfWeekly(weekly)
            var textView = getDisplayTextView(weekly)

            postWordChanllenge(weekly, isChecked, hour, min, textView)
        }

        satCheckBox.setOnCheckedChangeListener { _, isChecked ->
            var weekly = Weekly.sat

            var hour = getHourOfWeekly(weekly)
            var min = getMinuteOfWeekly(weekly)
            var textView = getDisplayTextView(weekly)

            postWordChanllenge(weekly, isChecked, hour, min, textView)
        }

        // The fetch starts only after every listener is attached, so the isChecked assignments in
        // its result can run the checkbox listeners above.
        fetchWordChanllenge()
    }

    // Returns the stored hour, or 22 when no record exists; before the fetch completes, Tuesday
    // yields 22 here and 0 from getMinuteOfWeekly, shown as 22:00. The when has no else branch, so
    // a new Weekly constant needs a branch here and in the sibling getters.
    private fun getHourOfWeekly(weekly: Weekly): Int {
        return when (weekly) {
            Weekly.sun -> sunWordChanllengePush?.hour?: 22
            Weekly.mon -> monWordChanllengePush?.hour?: 22
            Weekly.tue -> tueWordChanllengePush?.hour?: 22
            Weekly.wed -> wedWordChanllengePush?.hour?: 22
            Weekly.thu -> thuWordChanllengePush?.hour?: 22
            Weekly.fri -> friWordChanllengePush?.hour?: 22
            Weekly.sat -> satWordChanllengePush?.hour?: 22
        }
    }

    // Falls back to 0 minutes for a day with no record, matching the 22:00 default.
    private fun getMinuteOfWeekly(weekly: Weekly): Int {
        return when (weekly) {
            Weekly.sun -> sunWordChanllengePush?.minutes?: 0
            Weekly.mon -> monWordChanllengePush?.minutes?: 0
            Weekly.tue -> tueWordChanllengePush?.minutes?: 0
            Weekly.wed -> wedWordChanllengePush?.minutes?: 0
            Weekly.thu -> thuWordChanllengePush?.minutes?: 0
            Weekly.fri -> friWordChanllengePush?.minutes?: 0
            Weekly.sat -> satWordChanllengePush?.minutes?: 0
        }
    }

    private fun getDisplayTextView(weekly: Weekly): TextView {
        return when (weekly) {
            Weekly.sun -> sunDatetimeTextView
            Weekly.mon -> monDatetimeTextView
            Weekly.tue -> tueDatetimeTextView
            Weekly.wed -> wedDatetimeTextView
            Weekly.thu -> thuDatetimeTextView
            Weekly.fri -> friDatetimeTextView
            Weekly.sat -> satDatetimeTextView
        }
    }

    // Reads the checkbox rather than the stored record, so it reflects the user's latest toggle
    // even while that toggle's post is still in flight.
    private fun getAllowPushOfWeekly(weekly: Weekly) : Boolean {
        return when (weekly) {
            Weekly.sun -> sunCheckBox.isChecked
            Weekly.mon -> monCheckBox.isChecked
            Weekly.tue -> tueCheckBox.isChecked
            Weekly.wed -> wedCheckBox.isChecked
            Weekly.thu -> thuCheckBox.isChecked
            Weekly.fri -> friCheckBox.isChecked
            Weekly.sat -> satCheckBox.isChecked
        }
    }

    // The flag is read once, when the dialog opens, and captured by the listener; confirming posts
    // that value with the picked time, and the label changes only after the server answers.
    private fun showTimePickerDialog(weekly: Weekly) {
        var hour = getHourOfWeekly(weekly)
        var min = getMinuteOfWeekly(weekly)
        var textView = getDisplayTextView(weekly)
        var allowPush = getAllowPushOfWeekly(weekly)

        // The dialog opens at the day's stored time, or at 22:00 for a day without a record.
        var dialog = DialogTimeAlert(
            this,
            getString(R.string.notification_word_challenge_datetime),
            object : DialogTimeAlert.OnCompleteListener {
                override fun onComplete(hourOfDay: Int, minute: Int) {
                    postWordChanllenge(weekly, allowPush, hourOfDay, minute, textView)
                }
            },
            hour,
            min,
            true
            )

        dialog.show()
    }

    private fun fetchWordChanllenge() {
        // Declared before the assignment so the completion callback can refer to it and dispose
        // the subscription itself.
        var disposable:Disposable? = null
        disposable = appComponent().apiService()
            .getWordChallengePush()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe{
                // Input is blocked while loading so no day can be toggled before its stored values
                // arrive; doOnTerminate restores input after both success and error.
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate{
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({ wordChanllengePushs ->
                for (wordChanllengePush in wordChanllengePushs) {
                    // The server's day string must match a Weekly constant name exactly; valueOf
                    // throws otherwise, and RxJava's lambda subscriber routes that exception to
                    // the error callback below.
                    var weekly = Weekly.valueOf(wordChanllengePush.day)

                    when (weekly) {
                        Weekly.sun -> {
                            // The field is set before isChecked because a change of checkbox state
                            // runs its listener, which reads this field for the hour and minute it
                            // posts.
                            sunWordChanllengePush = wordChanllengePush
                            sunCheckBox.isChecked = wordChanllengePush.allowPush
                            sunDatetimeTextView.text = wordChanllengePush.getDisplayDateTime()
                        }
                        Weekly.mon -> {
                            monWordChanllengePush = wordChanllengePush
                            monCheckBox.isChecked = wordChanllengePush.allowPush
                            monDatetimeTextView.text = wordChanllengePush.getDisplayDateTime()
                        }
                        Weekly.tue -> {
                            tueWordChanllengePush = wordChanllengePush
                            tueCheckBox.isChecked = wordChanllengePush.allowPush
                            tueDatetimeTextView.text = wordChanllengePush.getDisplayDateTime()
                        }
                        Weekly.wed -> {
                            wedWordChanllengePush = wordChanllengePush
                            wedCheckBox.isChecked = wordChanllengePush.allowPush
                            wedDatetimeTextView.text = wordChanllengePush.getDisplayDateTime()
                        }
                        Weekly.thu -> {
                            thuWordChanllengePush = wordChanllengePush
                            thuCheckBox.isChecked = wordChanllengePush.allowPush
                            thuDatetimeTextView.text = wordChanllengePush.getDisplayDateTime()
                        }
                        Weekly.fri -> {
                            friWordChanllengePush = wordChanllengePush
                            friCheckBox.isChecked = wordChanllengePush.allowPush
                            friDatetimeTextView.text = wordChanllengePush.getDisplayDateTime()
                        }
                        Weekly.sat -> {
                            satWordChanllengePush = wordChanllengePush
                            satCheckBox.isChecked = wordChanllengePush.allowPush
                            satDatetimeTextView.text = wordChanllengePush.getDisplayDateTime()
                        }
                    }
                }
            }, {
                // A failed load logs, shows a toast and closes the screen, whereas a failed post
                // leaves the screen open.
                logE(it)
                toastShort(it)
                finish()
            }, {
                disposable?.dispose()
            })
    }

    // Sends the flag, the day's constant name and the time. On success it writes the returned
    // record's time into textView and stores the record in the field of the day the server
    // reports. On failure there is only a log and a toast, and the field and label keep their
    // previous values.
    private fun postWordChanllenge(weekly: Weekly, allowPush: Boolean, hour: Int, minute: Int, textView: TextView) {
        var disposable:Disposable? = null
        disposable = appComponent().apiService()
            .postWordChallengePush(allowPush, weekly.name, hour, minute)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe{
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate{
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({
                // The label and field come from the server's answer rather than the sent values,
                // so the screen shows what the server stored.
                textView.text = it.getDisplayDateTime()
                var weekly = Weekly.valueOf(it.day)
                when (weekly) {
                    Weekly.sun -> sunWordChanllengePush = it
                    Weekly.mon -> monWordChanllengePush = it
                    Weekly.tue -> tueWordChanllengePush = it
                    Weekly.wed -> wedWordChanllengePush = it
                    Weekly.thu -> thuWordChanllengePush = it
                    Weekly.fri -> friWordChanllengePush = it
                    Weekly.sat -> satWordChanllengePush = it
                }
            }, {
                logE(it)
                toastShort(it)
            }, {
                disposable?.dispose()
            })
    }

    // Leaves the hour unpadded and writes the minutes with two digits: hour 7 with minutes 5 gives
    // "7:05", and hour 22 with minutes 30 gives "22:30".
    private fun WordChanllengePush.getDisplayDateTime() : String {
        // The "00" start value is always replaced by one of the branches below.
        var minutes = "00"
        // Minutes are shown with two digits
        if (this.minutes in 0..9) {
            minutes = "0" + this.minutes
        } else {
            // Values of 10 and above, and any negative value, are printed as they are.
            minutes = this.minutes.toString()
        }
        return "${this.hour}:${minutes}"
    }

}
