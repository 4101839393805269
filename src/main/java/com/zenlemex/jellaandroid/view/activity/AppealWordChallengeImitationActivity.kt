/*
 * Shows one imitation attempt from a word challenge (its content, meaning and result) and lets the
 * user send an appeal about it as a JSON POST to the helpdesk endpoint. The attempt arrives as a
 * Parcelable extra that createIntent puts in and onCreate reads back; the same input object fills
 * the screen and later the request body. Typing enables the submit button, which starts an RxJava
 * chain that builds and sends the request on an IO thread. The chain shows a progress view and
 * blocks touch until it ends, then opens a result dialog on the main thread. Back and the close
 * icon both lead to an exit confirmation dialog instead of closing at once.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.Appeal
import com.zenlemex.jellaandroid.model.app.AppealComment
import com.zenlemex.jellaandroid.model.app.AppealRequest
import com.zenlemex.jellaandroid.model.app.AppealRequester
import com.zenlemex.jellaandroid.model.app.AppealWordChallengeImitationInput
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_appeal_word_challenge_imitation.*

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Lint's CheckResult warning is suppressed for the whole class, which covers the Rx subscribe call
 * in postAppealToZendesk.
 */
@SuppressLint("CheckResult")
class AppealWordChallengeImitationActivity : BaseActivity() {
    /**
     * Set once in onCreate before any view is wired, so the click handlers and the request builder
     * can read it without null checks.
     */
    private lateinit var appealWordChallengeImitationInput: AppealWordChallengeImitationInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` makes the activity crash if it is started without the extra, so callers must
        // build the intent with createIntent.
        appealWordChallengeImitationInput = intent.getParcelableExtra<AppealWordChallengeImitationInput>(EXTRA_APPEAL_WORD_CHALLENGE_IMITATION_INPUT)!!

        setContentView(R.layout.activity_appeal_word_challenge_imitation)

        appBarTitleTextView.text = getString(R.string.appeal_title)

        appBarBackImageView.apply {
            setImageResource(R.drawable.ic_close_white_24dp)
            visibility = View.VISIBLE
            setOnClickListener {
                // Goes through the overridden onBackPressed, so the close icon opens the same exit
                // confirmation as the system back key.
                onBackPressed()
            }
        }

        appBarApplyTextView.apply {
            // Stays disabled until the text watcher below sees a non-empty appeal, so an appeal
            // with no comment cannot be submitted.
            isEnabled = false
            text = getString(R.string.appeal_submit)
            setOnClickListener {
                postAppealToZendesk(appealWordChallengeImitationInput)
            }
        }

        contentTextView.text = appealWordChallengeImitationInput.content
        meaningTextView.text = appealWordChallengeImitationInput.meaning
        resultTextView.text = appealWordChallengeImitationInput.resultText
        appealEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit. For example, deleting the last character gives an empty s,
                // which hides and disables submit again, and typing one character shows and
                // enables it.
                if (s.isNotEmpty()) {
                    appBarApplyTextView.visibility = View.VISIBLE
                    appBarApplyTextView.isEnabled = true
                } else {
                    appBarApplyTextView.visibility = View.INVISIBLE
                    appBarApplyTextView.isEnabled = false
                }
            }
        })
    }

    override fun onBackPressed() {
        // Replaces the default back behaviour, so the activity only finishes through a dialog
        // button.
        showExitDialog()
    }

    private fun postAppealToZendesk(appealWordChallengeImitationInput: AppealWordChallengeImitationInput) {
        // Declared before the chain so the completion callback can dispose of the subscription
        // that is being assigned here.
        var disposable: Disposable? = null
        disposable = Observable
            .fromCallable {
                // The comment is read when the callable runs, so it holds the text present at the
                // moment submit was tapped.
                val otherComment = appealEditText.text.toString()
                val stringBuilder = StringBuilder().apply {
                    // The nine arguments fill the format resource by position (version name,
                    // course, word, speed, content, meaning, result, audio path, comment), so
                    // their order must match the placeholders in that string.
                    append(getString(R.string.appeal_body_format_word_challenge_imitation, Tools.getVersionName(this@AppealWordChallengeImitationActivity),
                        appealWordChallengeImitationInput.course.title,
                        appealWordChallengeImitationInput.word.name,
                        appealWordChallengeImitationInput.imitationSpeed,
                        appealWordChallengeImitationInput.content,
                        appealWordChallengeImitationInput.meaning,
                        appealWordChallengeImitationInput.resultText,
                        appealWordChallengeImitationInput.audioPath,
                        otherComment))
                }
                // Requester name and email come from the input's user, and the formatted text
                // becomes the single comment body of the request.
                val appeal = Appeal(
                    AppealRequest(
                        AppealRequester(appealWordChallengeImitationInput.user.nickname, appealWordChallengeImitationInput.user.email),
                        appealWordChallengeImitationInput.subject,
                        AppealComment(stringBuilder.toString())
                    )
                )
                // Gson takes the JSON key names from the fields of Appeal and the classes nested
                // in it.
                val json = Gson().toJson(appeal)
                // The JSON is posted with a UTF-8 content type, so non-ASCII text in the body is
                // sent unchanged.
                val request = Request.Builder()
                    .url(Constant.helpdeskEndpoint)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                    .build()
                // A fresh client is built for each submission and is not reused between calls.
                val client = OkHttpClient()
                // Only the HTTP status decides success, and the response body is not read but
                // closed. Network failures throw and reach the error callback instead.
                client.newCall(request).execute().use { it.isSuccessful }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Blocking touch while the request runs stops a second tap on submit from starting
                // another request.
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                // Placed after observeOn, so it runs on the main thread and restores the UI on
                // both success and error.
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe(
                {
                    // true means a 2xx response; any other status shows the error dialog.
                    if (it) {
                        showSubmitSucceededDialog()
                    } else {
                        showSubmitErrorDialog()
                    }
                },
                {
                    // Exceptions such as network failures only log and toast, and no dialog opens,
                    // so the user stays on the screen with the text kept and can submit again.
                    logE(it)
                    toastShort(it)
                },
                {
                    // Called only after the single value from fromCallable has been delivered.
                    disposable?.dispose()
                }
            )
    }

    /**
     * The dialog has one button that finishes the activity, ending the appeal flow.
     */
    private fun showSubmitSucceededDialog() {
        val items = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>().apply {
            add(
                JellaAlertRecyclerViewAdapter.AlertItem(
                    getString(R.string.dialog_positive_button),
                    object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                        override fun onClick(view: View, position: Int) {
                            finish()
                        }
                    }
                )
            )
        }
        DialogJellaAlert(
            this,
            getString(R.string.appeal_dialog_submit_done_title),
            getString(R.string.appeal_dialog_submit_done_msg),
            items
        ).apply {
            // Not cancelable, so the button is the only way out, and the activity always finishes
            // after a success.
            setCancelable(false)
        }.show()
    }

    /**
     * Its only button also finishes the activity, so the typed appeal is discarded after a failed
     * status.
     */
    private fun showSubmitErrorDialog() {
        val items = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>().apply {
            add(
                JellaAlertRecyclerViewAdapter.AlertItem(
                    getString(R.string.dialog_positive_button),
                    object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                        override fun onClick(view: View, position: Int) {
                            finish()
                        }
                    }
                )
            )
        }
        DialogJellaAlert(
            this,
            getString(R.string.appeal_dialog_submit_error),
            null,
            items
        ).show()
    }

    /**
     * Offers two actions: exit finishes the activity, and cancel has an empty handler that leaves
     * the activity and the typed text as they are.
     */
    private fun showExitDialog() {
        val items = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
            .apply {
                add(
                    JellaAlertRecyclerViewAdapter.AlertItem(
                        getString(R.string.appeal_exit_dialog_action_exit),
                        object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                            override fun onClick(view: View, position: Int) {
                                finish()
                            }
                        }
                    )
                )
                add(
                    JellaAlertRecyclerViewAdapter.AlertItem(
                        getString(R.string.appeal_exit_dialog_action_cancel),
                        object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                            override fun onClick(view: View, position: Int) {}
                        }
                    )
                )
            }
        DialogJellaAlert(
            this,
            getString(R.string.appeal_exit_dialog_title),
            null,
            items
        ).show()
    }

    companion object {
        /**
         * Private, so createIntent is the only place in this code that can set the extra that
         * onCreate requires.
         */
        private const val EXTRA_APPEAL_WORD_CHALLENGE_IMITATION_INPUT = "EXTRA_APPEAL_WORD_CHALLENGE_IMITATION_INPUT"
        /**
         * The input is stored as a Parcelable extra and read back with the same key in onCreate.
         */
        fun createIntent(context: Context, appealWordChallengeImitationInput: AppealWordChallengeImitationInput): Intent {
            return Intent(context, AppealWordChallengeImitationActivity::class.java).apply {
                putExtra(EXTRA_APPEAL_WORD_CHALLENGE_IMITATION_INPUT, appealWordChallengeImitationInput)
            }
        }
    }
}
