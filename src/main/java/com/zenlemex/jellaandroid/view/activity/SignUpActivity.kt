/*
 * Handles account creation, either through the email form or through Facebook and Google sign-in
 * started in the base class. Each action runs one API call on the IO scheduler and handles its
 * result on the main thread. While the call runs, the progress view is shown and touch is blocked.
 * Email sign-up ends in a dialog whose button closes the screen. Social sign-in saves the returned
 * auth token, posts LoginSucceeded on EventBus and finishes. Every subscription is added to the
 * base class's disposables.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.event.LoginSucceeded
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sign_up.*
import org.greenrobot.eventbus.EventBus

@SuppressLint("CheckResult")
class SignUpActivity : BaseSignUpActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        appBarBackImageView.setOnClickListener { onBackPressed() }
        // fbLogin and googleLogin live in the base class; in this file the provider token is
        // handled by the signedInFacebook and signedInGoogle overrides below.
        fbSignUpButton.setOnClickListener { super.fbLogin() }
        googleSignUpButton.setOnClickListener { super.googleLogin() }

        // Nothing is checked here, not even that the two passwords match; the raw, untrimmed text
        // of all four fields goes straight into the request.
        signUpActionButton.setOnClickListener {
            val name = nameEditText.text.toString()
            val email = emailEditText.text.toString()
            val password = passwordEditText.text.toString()
            val passwordConfirmation = passwordConfirmationEditText.text.toString()
            // The device id from getIMEI is sent with every sign-up and social login from this
            // screen.
            val deviceId = appComponent().deviceManager().getIMEI()
            signUp(name, email, password, passwordConfirmation, deviceId)
        }

        // Both legal links open in WebActivity, which loads the given address with JavaScript on
        // and caching off.
        termsTextView.setOnClickListener { startActivity(WebActivity.createIntent(this, "https://legal.example/app/terms_of_service")) }
        privacyTextView.setOnClickListener { startActivity(WebActivity.createIntent(this, "https://legal.example/app/privacy_policy")) }
    }

    private fun signUp(
            name: String,
            email: String,
            password: String,
            passwordConfirmation: String,
            deviceId: String
    ) {
        // The variable is declared first so the completion lambda can refer to the Disposable that
        // subscribe returns. It is only assigned after subscribe returns, so a completion
        // delivered before then would see null, and the safe call would skip disposal.
        var disposable: Disposable? = null
        disposable = appComponent().apiService().signUp(name, email, password, passwordConfirmation, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progressView.visibility = View.VISIBLE; enableTouch(false) }
                .doOnTerminate { progressView.visibility = View.GONE; enableTouch(true) }
                .subscribe({
                    // A normal success shows the cancelable dialog; pressing its button finishes
                    // the activity.
                    showSignUpSuccessDialog()
                }, { e ->
                    // The server answers 401 when the new account still has to be verified
                    if (e.message == "401 | 您的帳號需要經過驗證後，才能繼續。") {
                        // This branch is taken only when the whole message, status prefix
                        // included, equals the literal exactly. Any other wording, or a null
                        // message, falls to the else branch. This error is treated as a sign-up
                        // success, but it shows the non-cancelable dialog.
                        showSuccessDialog()
                    } else {
                        logE(e)
                        toastShort(e)
                    }
                }, {
                    // On completion the subscription disposes itself through the variable assigned
                    // above.
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    /**
     * This dialog is cancelable, so dismissing it with back leaves the screen open; only the
     * button finishes it.
     */
    private fun showSignUpSuccessDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.sign_up_success_dialog_title)
                .setMessage(R.string.sign_up_success_dialog_message)
                .setPositiveButton(R.string.dialog_positive_button) { _, _ -> finish() }
                .show()
    }

    /**
     * The provider token is exchanged for a user. The auth token is saved before LoginSucceeded is
     * posted, so a handler that runs during the post and reads jellaSp sees the new value.
     */
    override fun signedInFacebook(token: String) {
        val deviceId = appComponent().deviceManager().getIMEI()
        var disposable: Disposable? = null
        disposable = appComponent().apiService().loginFacebook(token, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progressView.visibility = View.VISIBLE; enableTouch(false) }
                .doOnTerminate { progressView.visibility = View.GONE; enableTouch(true) }
                .subscribe({ user ->
                    appComponent().jellaSp().common.authToken = user.authenticationToken
                    EventBus.getDefault().post(LoginSucceeded())
                    finish()
                }, { e ->
                    logE(e)
                    toastShort(e)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    /**
     * Same flow as signedInFacebook, but it calls loginGoogle.
     */
    override fun signedInGoogle(token: String) {
        val deviceId = appComponent().deviceManager().getIMEI()
        var disposable: Disposable? = null
        disposable = appComponent().apiService().loginGoogle(token, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progressView.visibility = View.VISIBLE; enableTouch(false) }
                .doOnTerminate { progressView.visibility = View.GONE; enableTouch(true) }
                .subscribe({ user ->
                    appComponent().jellaSp().common.authToken = user.authenticationToken
                    EventBus.getDefault().post(LoginSucceeded())
                    finish()
                }, { e ->
                    logE(e)
                    toastShort(e)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    /**
     * Unlike showSignUpSuccessDialog, this dialog cannot be cancelled, so the only way out is the
     * button, which finishes the screen.
     */
    private fun showSuccessDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.sign_up_dialog_title)
                .setMessage(R.string.sign_up_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_positive_button) { _, _ -> finish() }
                .show()
    }

    companion object {

        /**
         * The intent carries no extras; this screen needs no input.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SignUpActivity::class.java)
        }
    }
}
