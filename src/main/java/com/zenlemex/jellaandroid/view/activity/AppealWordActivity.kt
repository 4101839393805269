/*
 * Shows a question and its result from an AppealWordInput passed in the launching Intent, lets the
 * user type an appeal message, and posts it as JSON to the helpdesk endpoint. onCreate must read
 * the input before setupViews, because setupViews fills the texts from it. The submit button is
 * enabled only while the message is non-empty. Submitting builds and sends the request on an io
 * thread and disables touch while it runs, then shows a result dialog whose button closes the
 * screen. Back and the close icon both go through an exit confirmation.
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
import com.zenlemex.jellaandroid.model.app.AppealWordInput
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter.AlertItem
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter.HolderClickListener
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_appeal_word.*

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Appeal activity to appeal word score with zendesk api
 */
@SuppressLint("CheckResult")
class AppealWordActivity: BaseActivity() {

    companion object {
        private const val EXTRA_APPEAL_WORD_INPUT = "EXTRA_APPEAL_WORD_INPUT"
        /**
         * Puts the input in as a parcelable extra under the private key, which is where onCreate
         * reads it from.
         */
        fun createIntent(context: Context, appealWordInput: AppealWordInput) = Intent(context, AppealWordActivity::class.java).apply {
            putExtra(EXTRA_APPEAL_WORD_INPUT, appealWordInput)
        }
    }

    private lateinit var appealWordInput: AppealWordInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity was started without this extra, for example by an intent
        // not built with createIntent.
        appealWordInput = intent.getParcelableExtra<AppealWordInput>(EXTRA_APPEAL_WORD_INPUT)!!
        setContentView(R.layout.activity_appeal_word)
        setupViews()
    }

    /**
     * The close icon also calls this, so both exits ask for confirmation instead of finishing at
     * once.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun setupViews() {
        appBarTitleTextView.text = getString(R.string.appeal_title)
        appBarBackImageView.setImageResource(R.drawable.ic_close_white_24dp)
        appBarBackImageView.visibility = View.VISIBLE
        appBarBackImageView.setOnClickListener { onBackPressed() }
        // Submit starts disabled; only the text watcher below turns it on.
        appBarApplyTextView.isEnabled = false
        appBarApplyTextView.text = getString(R.string.appeal_submit)
        appBarApplyTextView.setOnClickListener { postAppealToZendesk(appealWordInput) }

        questionTextView.text = appealWordInput.questionDisplayText
        resultTextView.text = appealWordInput.resultText
        appealEditText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Typing "a" makes submit visible and enabled; deleting it again makes submit
            // INVISIBLE, which keeps its layout space, and disabled.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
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

    private fun postAppealToZendesk(appealWordInput: AppealWordInput) {
        var disposable: Disposable? = null
        // subscribeOn(Schedulers.io()) runs this callable off the main thread, so the blocking
        // network call below does not run on the UI thread.
        disposable = Observable.fromCallable {
                val appealMsg = appealEditText.text.toString()
                // Seven arguments fill the format string in this order: app version, course title,
                // word, post text, result text, audio path, typed message. They must match the
                // placeholder order in appeal_body_format_word.
                val body = getString(R.string.appeal_body_format_word,
                        Tools.getVersionName(this),
                        appealWordInput.course.title,
                        appealWordInput.wordName,
                        appealWordInput.questionPostText,
                        appealWordInput.resultText,
                        appealWordInput.audioPath,
                        appealMsg)
                // The requester (nickname and email), the subject and the comment body are nested
                // into an Appeal, and Gson serializes it as the JSON request body.
                val appealRequest = AppealRequest(
                        AppealRequester(
                                appealWordInput.user.nickname,
                                appealWordInput.user.email),
                        appealWordInput.subject,
                        AppealComment(body)
                )
                val appeal = Appeal(appealRequest)
                val json = Gson().toJson(appeal)
                val request = Request.Builder()
                        .url(Constant.helpdeskEndpoint)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                        .build()
                // execute() is synchronous. use closes the response. isSuccessful is true only for
                // 2xx codes, so a 500 reply leads to the error dialog. A thrown exception, such as
                // having no connection, goes to the onError handler instead.
                return@fromCallable OkHttpClient().newCall(request).execute().use { it.isSuccessful }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                progressView.visibility = View.GONE
                enableTouch(true)
            }.subscribe ({ isSuccess ->
                if (isSuccess) {
                    showSubmitSucceededDialog()
                } else {
                    showSubmitErrorDialog()
                }
            }, {e ->
                logE(e)
                toastShort(e)
            }, {
                // disposable is a var so this lambda sees the value assigned after subscribe
                // returns; by completion it has been set.
                disposable?.dispose()
            })
    }

    /**
     * Not cancelable, so the only way out is its button, which finishes the activity.
     */
    private fun showSubmitSucceededDialog() {
        val items = arrayListOf<AlertItem>()
        items.add(AlertItem(getString(R.string.dialog_positive_button), object : HolderClickListener {
            override fun onClick(view: View, position: Int) {
                finish()
            }
        }))
        DialogJellaAlert(this,
                getString(R.string.appeal_dialog_submit_done_title),
                getString(R.string.appeal_dialog_submit_done_msg),
                items)
                .apply { setCancelable(false) }
                .show()
    }

    /**
     * Its button also finishes the activity, so the typed message is lost and there is no retry
     * from here.
     */
    private fun showSubmitErrorDialog() {
        val items = arrayListOf<AlertItem>()
        items.add(AlertItem(getString(R.string.dialog_positive_button), object : HolderClickListener {
            override fun onClick(view: View, position: Int) {
                finish()
            }
        }))
        DialogJellaAlert(
                this,
                getString(R.string.appeal_dialog_submit_error),
                null,
                items).show()
    }

    private fun showExitDialog() {
        val items = arrayListOf<AlertItem>()
        items.add(AlertItem(getString(R.string.appeal_exit_dialog_action_exit), object : HolderClickListener {
            override fun onClick(view: View, position: Int) {
                finish()
            }
        }))
        // This handler is empty, so choosing it leaves the screen open with the message intact.
        items.add(AlertItem(getString(R.string.appeal_exit_dialog_action_cancel), object : HolderClickListener {
            override fun onClick(view: View, position: Int) {}
        }))
        DialogJellaAlert(this,
                getString(R.string.appeal_exit_dialog_title),
                null,
                items).show()
    }
}
