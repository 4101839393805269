/*
 * Shows an imitation exercise's question and result, lets the user type an appeal, and posts it as
 * JSON to the helpdesk endpoint. createIntent packs the input as a Parcelable extra, and onCreate
 * unpacks it into appealImitationInput before any view reads it. Submit stays disabled until the
 * appeal text is non-empty. Tapping it runs postAppealToZendesk, which sends the request on an IO
 * thread and shows a success or error dialog on the main thread. Back presses open a confirmation
 * dialog instead of closing directly.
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
import com.zenlemex.jellaandroid.model.app.AppealImitationInput
import com.zenlemex.jellaandroid.model.app.AppealRequest
import com.zenlemex.jellaandroid.model.app.AppealRequester
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_appeal_imitation.*

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import java.util.ArrayList

@SuppressLint("CheckResult")
class AppealImitationActivity : BaseActivity() {

    /**
     * Set once in onCreate from the intent extra and read by later methods, so it must not be
     * accessed before onCreate.
     */
    private lateinit var appealImitationInput: AppealImitationInput

    companion object {
        private const val EXTRA_APPEAL_IMITATION_INPUT = "EXTRA_APPEAL_IMITATION_INPUT"

        /**
         * Starting this activity without this extra makes onCreate throw.
         */
        fun createIntent(context: Context, appealImitationInput: AppealImitationInput): Intent {
            val intent = Intent(context, AppealImitationActivity::class.java)
            intent.putExtra(EXTRA_APPEAL_IMITATION_INPUT, appealImitationInput)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes a missing extra fail here with a NullPointerException rather than later,
        // when the fields are read.
        appealImitationInput = intent.getParcelableExtra<AppealImitationInput>(EXTRA_APPEAL_IMITATION_INPUT)!!

        setContentView(R.layout.activity_appeal_imitation)

        appBarTitleTextView.text = getString(R.string.appeal_title)

        appBarBackImageView.setImageResource(R.drawable.ic_close_white_24dp)
        appBarBackImageView.visibility = View.VISIBLE
        appBarBackImageView.setOnClickListener { onBackPressed() }

        // Starts disabled so an empty appeal cannot be sent; only the text watcher below enables
        // it.
        appBarApplyTextView.isEnabled = false
        appBarApplyTextView.text = getString(R.string.appeal_submit)
        appBarApplyTextView.setOnClickListener { postAppealToZendesk(appealImitationInput) }

        questionTextView.text = appealImitationInput.questionDisplayText
        resultTextView.text = appealImitationInput.resultText

        appealEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text shows and enables submit; clearing the field hides it with
                // INVISIBLE, which keeps its layout space.
                if (s.isNotEmpty()) {
                    appBarApplyTextView.visibility = View.VISIBLE
                    appBarApplyTextView.isEnabled = true
                } else {
                    appBarApplyTextView.visibility = View.INVISIBLE
                    appBarApplyTextView.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Every back press, including the close icon, opens the exit dialog; the activity finishes
     * only from a dialog action.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun postAppealToZendesk(appealImitationInput: AppealImitationInput) {
        var disposable: Disposable? = null
        // Runs on the IO scheduler set below and emits true only for a 2xx HTTP status; a non-2xx
        // status still emits false, while thrown exceptions go to the error callback.
        disposable = Observable.fromCallable {

            val appealText = appealEditText.text.toString()

            // Argument order must match the placeholders in appeal_body_format_imitation; the body
            // sends questionPostText, while the screen shows questionDisplayText.
            val appealBody = getString(
                R.string.appeal_body_format_imitation,
                Tools.getVersionName(this@AppealImitationActivity),
                appealImitationInput.course.title,
                appealImitationInput.sectionTitle,
                appealImitationInput.questionPostText,
                appealImitationInput.resultText,
                appealImitationInput.audioPath,
                appealText
            )

            val appeal = Appeal(
                AppealRequest(
                    AppealRequester(
                        appealImitationInput.user.nickname,
                        appealImitationInput.user.email
                    ),
                    appealImitationInput.subject,
                    AppealComment(appealBody)
                )
            )

            val json = Gson().toJson(appeal)

            val request = Request.Builder()
                .url(Constant.helpdeskEndpoint)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .build()

            // execute blocks until the server answers, which is why the whole callable runs off
            // the main thread.
            val response = OkHttpClient().newCall(request).execute()
            // use closes the response after reading isSuccessful, releasing the connection even
            // though the body is never read.
            response.use { it.isSuccessful }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Runs on the subscribing thread, the main thread here because the click listener
                // subscribes, so views may be touched; blocking touch prevents a second submit
                // while the call is running.
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                // Fires on completion or error, so progress is hidden and touch is restored in
                // both cases; on success this happens after the dialog appears, because onNext
                // comes before termination.
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe(
                { isSucceeded ->
                    if (isSucceeded) {
                        // The success dialog is not cancelable, so its only exit finishes the
                        // activity.
                        showSubmitSucceededDialog()
                    } else {
                        showSubmitErrorDialog()
                    }
                },
                { e ->
                    logE(e)
                    // Failures are logged and toasted, leaving the user on the form with the text
                    // intact and submit still enabled.
                    toastShort(e)
                },
                { disposable?.dispose() }
            )
    }

    private fun showSubmitSucceededDialog() {

        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()

        alertItems.add(
            JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.dialog_positive_button),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        finish()
                    }
                }
            )
        )

        val dialogJellaAlert = DialogJellaAlert(
            this,
            getString(R.string.appeal_dialog_submit_done_title),
            getString(R.string.appeal_dialog_submit_done_msg),
            alertItems
        )

        dialogJellaAlert.setCancelable(false)

        dialogJellaAlert.show()
    }

    /**
     * setCancelable is not called here, and the single button also finishes the activity,
     * discarding the typed appeal.
     */
    private fun showSubmitErrorDialog() {
        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()

        alertItems.add(
            JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.dialog_positive_button),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        finish()
                    }
                }
            )
        )

        val dialogJellaAlert = DialogJellaAlert(
            this,
            getString(R.string.appeal_dialog_submit_error),
            null,
            alertItems
        )

        dialogJellaAlert.show()
    }

    /**
     * Offers exit, which finishes and discards the typed appeal, and cancel, whose listener runs
     * no code.
     */
    private fun showExitDialog() {
        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()

        alertItems.add(
            JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.appeal_exit_dialog_action_exit),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        finish()
                    }
                }
            )
        )

        alertItems.add(
            JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.appeal_exit_dialog_action_cancel),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                    }
                }
            )
        )

        val dialogJellaAlert = DialogJellaAlert(
            this,
            getString(R.string.appeal_exit_dialog_title),
            null,
            alertItems
        )

        dialogJellaAlert.show()
    }
}
