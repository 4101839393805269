/*
 * Shows a learned-word challenge result that the user wants to appeal, then sends their written
 * reason as JSON to Constant.helpdeskEndpoint. The screen is opened through createIntent, which
 * packs an AppealWordChallengeLearnedInput. onCreate reads that input back and fills the read-only
 * texts. Typing in the appeal box turns the submit action on, and tapping submit runs
 * postAppealToZendesk. That method builds and posts the request off the main thread, then shows a
 * success or error dialog back on it. The close icon and the system back key both go through the
 * exit dialog, so leaving the screen always takes a dialog choice.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.Appeal
import com.zenlemex.jellaandroid.model.app.AppealComment
import com.zenlemex.jellaandroid.model.app.AppealRequest
import com.zenlemex.jellaandroid.model.app.AppealRequester
import com.zenlemex.jellaandroid.model.app.AppealWordChallengeLearnedInput
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

@SuppressLint("CheckResult")
class AppealWordChallengeLearnedActivity : BaseActivity() {

    /**
     * Set once in onCreate from the intent extra, and every later read, including the submit
     * click, uses this same object.
     */
    private lateinit var appealWordChallengeLearnedInput : AppealWordChallengeLearnedInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra must be present: !! throws NullPointerException if the screen was started with
        // an intent not built by createIntent.
        appealWordChallengeLearnedInput = intent.getParcelableExtra(EXTRA_APPEAL_WORD_CHALLENGE_LEARNED_INPUT)!!

        setContentView(R.layout.activity_appeal_word_challenge_learned)

        // Setup action bar
        findViewById<TextView>(R.id.appBarTitleTextView).text = getString(R.string.appeal_title)
        findViewById<ImageView>(R.id.appBarBackImageView).setImageResource(R.drawable.ic_close_white_24dp)
        findViewById<ImageView>(R.id.appBarBackImageView).visibility = View.VISIBLE
        // The close icon calls onBackPressed, so it also asks for confirmation instead of
        // finishing directly.
        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener({ onBackPressed() })
        // Submit starts disabled and only becomes usable once the appeal box holds text, which the
        // watcher below handles.
        findViewById<TextView>(R.id.appBarApplyTextView).isEnabled = false
        findViewById<TextView>(R.id.appBarApplyTextView).text = getString(R.string.appeal_submit)
        findViewById<TextView>(R.id.appBarApplyTextView).setOnClickListener({
            // Submit to Zendesk
            postAppealToZendesk(appealWordChallengeLearnedInput)
        })

        // Setup texts
        findViewById<TextView>(R.id.meaningTextView).text = appealWordChallengeLearnedInput.meaning
        findViewById<TextView>(R.id.answerTextView).text = appealWordChallengeLearnedInput.answer
        findViewById<TextView>(R.id.resultTextView).text = appealWordChallengeLearnedInput.resultText

        // Setup appeal edit text
        findViewById<EditText>(R.id.appealEditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Checked again on every edit: one character shows and enables submit, and
                // clearing the box back to empty hides and disables it again.
                if (s.isNotEmpty()) {
                    findViewById<TextView>(R.id.appBarApplyTextView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.appBarApplyTextView).isEnabled = true
                } else {
                    findViewById<TextView>(R.id.appBarApplyTextView).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.appBarApplyTextView).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    override fun onBackPressed() {
        // This replaces the default finish, so leaving needs a choice in the exit dialog, and the
        // typed text is dropped only if the user picks exit.
        showExitDialog()
    }

    private fun postAppealToZendesk(input: AppealWordChallengeLearnedInput) {
        // Declared before it is assigned so the completion callback below can refer to the
        // subscription it belongs to.
        var disposable: Disposable? = null
        disposable = Observable.fromCallable {
                // Generate request body
                val details = findViewById<EditText>(R.id.appealEditText).text.toString()
                // The arguments are positional format values, so their order must match the
                // placeholders in the string resource: version name, course title, word, meaning,
                // answer, result, audio path, and the user's details last.
                val body = getString(R.string.appeal_body_format_word_challenge_learned,
                        Tools.getVersionName(this@AppealWordChallengeLearnedActivity),
                        input.course.title,
                        input.word.name,
                        input.meaning,
                        input.answer,
                        input.resultText,
                        input.audioPath,
                        details)
                // Gson turns this nesting into nested JSON objects: requester nickname and email,
                // the subject, and the composed body as the comment.
                val appeal = Appeal(AppealRequest(AppealRequester(input.user.nickname, input.user.email), input.subject, AppealComment(body)))
                val json = Gson().toJson(appeal)
                val postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

                // Make a request
                val request = Request.Builder()
                        .url(Constant.helpdeskEndpoint)
                        .post(postBody)
                        .build()
                // execute blocks until the server answers, which is acceptable here because
                // subscribeOn moves the whole callable onto the io scheduler. Network failures
                // throw and reach the error callback rather than producing false.
                val response = OkHttpClient().newCall(request).execute()
                // Only the status is used, and any 2xx code counts as success. The response body
                // is never read, only closed.
                response.use { it.isSuccessful }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe({
                // This runs on the main thread where subscribe is called. The overlay and the
                // blocked touch stop a second tap from sending a duplicate appeal while the first
                // is still pending.
                findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                enableTouch(false)
            })
            .doOnTerminate({
                // This runs on both success and error, so the overlay is removed and touch is
                // restored whichever way the request ends.
                findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                enableTouch(true)
            })
            .subscribe({ success ->
                if (success) {
                    // Reached when the status was 2xx. Any other status yields false and shows the
                    // error dialog instead.
                    showSubmitSucceededDialog()
                } else {
                    showSubmitErrorDialog()
                }
            }, { throwable ->
                logE(throwable)
                // Thrown failures, such as a lost connection, only log and toast, which leaves the
                // screen and the typed text in place for another try.
                toastShort(throwable)
            }, {
                disposable?.dispose()
            })
    }

    private fun showSubmitSucceededDialog() {
        // Stage dialog options
        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.dialog_positive_button), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                finish()
            }
        }))

        // Show the dialog
        val jellaAlertDialog = DialogJellaAlert(this, getString(R.string.appeal_dialog_submit_done_title), getString(R.string.appeal_dialog_submit_done_msg), alertItems)
        // The dialog is not cancelable, so after a successful send the only way out is the button,
        // which finishes the screen.
        jellaAlertDialog.setCancelable(false)
        jellaAlertDialog.show()
    }

    private fun showSubmitErrorDialog() {
        // Stage dialog options
        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.dialog_positive_button), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                // Acknowledging an error also finishes the screen, and the typed appeal is
                // discarded.
                finish()
            }
        }))

        // Show the dialog
        val jellaAlertDialog = DialogJellaAlert(this, getString(R.string.appeal_dialog_submit_error), null, alertItems)
        jellaAlertDialog.show()
    }

    private fun showExitDialog() {
        // Stage dialog options
        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.appeal_exit_dialog_action_exit), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                finish()
            }
        }))
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.appeal_exit_dialog_action_cancel), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            // The handler is empty, so choosing cancel leaves the screen open as it was.
            override fun onClick(view: View, position: Int) {
            }
        }))

        // Show the dialog
        val jellaAlertDialog = DialogJellaAlert(this, getString(R.string.appeal_exit_dialog_title), null, alertItems)
        jellaAlertDialog.show()
    }

    companion object {

        private const val EXTRA_APPEAL_WORD_CHALLENGE_LEARNED_INPUT = "EXTRA_APPEAL_WORD_CHALLENGE_LEARNED_INPUT"

        /**
         * Build the intent here so the input is stored under the key that onCreate reads back as a
         * Parcelable extra.
         */
        fun createIntent(context: Context, appealWordChallengeLearnedInput: AppealWordChallengeLearnedInput): Intent {
            val intent = Intent(context, AppealWordChallengeLearnedActivity::class.java)
            intent.putExtra(EXTRA_APPEAL_WORD_CHALLENGE_LEARNED_INPUT, appealWordChallengeLearnedInput)
            return intent
        }
    }
}
