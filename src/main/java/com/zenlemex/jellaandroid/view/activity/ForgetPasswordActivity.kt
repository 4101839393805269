/*
 * Lets the user request a password reset by email: the reset button reads the email field and
 * passes it to resetPassword, which calls the API service off the main thread and shows a success
 * dialog when a result arrives. While the request runs, a progress overlay is shown and
 * enableTouch(false) is called, and both are undone when the stream ends either way. Confirming
 * the dialog finishes the activity.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenlemex.jellaandroid.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class ForgetPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)

        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.appBarTitleTextView).setText(R.string.forget_password_title)

        findViewById<MaterialButton>(R.id.resetButton).setOnClickListener {
            // The email is read at click time and sent as typed, including an empty string,
            // because no check happens before the call.
            val email = findViewById<EditText>(R.id.emailEditText).text.toString()

            resetPassword(email)
        }
    }

    private fun resetPassword(email: String) {
        var disposable: Disposable? = null

        // The subscription is stored in disposable so the completion callback can reach it, and it
        // is also added to disposables.
        disposable = appComponent().apiService()
            .resetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                enableTouch(true)
            }
            .subscribe(
                {
                    showSuccessDialog()
                },
                {
                    logE(it)
                    toastShort(it)
                },
                {
                    // Release the subscription once the request completes
                    disposable?.dispose()
                }
            ).also { disposables.add(it) }
    }

    private fun showSuccessDialog() {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(R.string.forget_password_dialog_title)
            .setMessage(R.string.forget_password_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_positive_button) { _, _ ->
                finish()
            }

        builder.show()
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, ForgetPasswordActivity::class.java)
        }
    }
}
