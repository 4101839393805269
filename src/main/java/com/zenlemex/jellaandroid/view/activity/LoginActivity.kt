/*
 * Signs the user in with email and password, Facebook or Google, and sends the device's IMEI with
 * each request. Each path makes one API call. While the call runs, a progress view is shown and
 * touch is blocked. On success the returned authentication token is stored in the shared
 * preferences and LoginSucceeded is posted on the default EventBus. The activity registers itself
 * for that event in onCreate and unregisters in onDestroy. When the event arrives, it opens
 * ChooseLanguageActivity and finishes. Failures only log and show a toast, so the user stays on
 * this screen and can retry.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.event.LoginSucceeded

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class LoginActivity : BaseSignUpActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<ImageView>(R.id.appBarBackImageView).visibility = View.GONE

        // Registration must happen before any login can finish, or LoginSucceeded would reach no
        // subscriber and the screen would not move on.
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.fbLoginButton).setOnClickListener { super.fbLogin() }
        findViewById<LinearLayout>(R.id.googleLoginButton).setOnClickListener { super.googleLogin() }
        // The fields are read as they are when the button is tapped, with no local checks, so
        // empty input goes straight to the server.
        findViewById<MaterialButton>(R.id.loginButton).setOnClickListener {
            val email = findViewById<EditText>(R.id.emailEditText).text.toString()
            val password = findViewById<EditText>(R.id.passwordEditText).text.toString()
            val imei = appComponent().deviceManager().imei
            login(email, password, imei)
        }
        findViewById<TextView>(R.id.forgetPasswordButton).setOnClickListener {
            startActivity(ForgetPasswordActivity.createIntent(this))
        }
        findViewById<TextView>(R.id.signUpButton).setOnClickListener {
            startActivity(SignUpActivity.createIntent(this))
        }
    }

    override fun onDestroy() {
        // Unregistering keeps the default EventBus from holding a destroyed activity and
        // delivering events to it.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The deviceId parameter receives the IMEI from the device manager.
     */
    private fun login(email: String, password: String, deviceId: String) {
        var disposable: Disposable? = null

        disposable = appComponent()
                .apiService()
                .login(email, password, deviceId)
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
                .subscribe({
                    // The token is stored before the event is posted, so it is already saved when
                    // ChooseLanguageActivity starts.
                    appComponent().jellaSp().common.setAuthToken(it.authenticationToken)
                    EventBus.getDefault().post(LoginSucceeded())
                }, {
                    logE(it)
                    toastShort(it)
                }, {
                    // Disposes of the subscription once the call completes. The error path leaves
                    // it as is.
                    disposable?.dispose()
                })
    }

    /**
     * Handles a Facebook token with the same progress, token storage and event steps as login,
     * calling loginFacebook instead.
     */
    override fun signedInFacebook(token: String) {
        val imei = appComponent().deviceManager().imei

        var disposable: Disposable? = null

        disposable = appComponent()
                .apiService()
                .loginFacebook(token, imei)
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
                .subscribe({
                    appComponent().jellaSp().common.setAuthToken(it.authenticationToken)
                    EventBus.getDefault().post(LoginSucceeded())
                }, {
                    logE(it)
                    toastShort(it)
                }, {
                    disposable?.dispose()
                })
    }

    /**
     * Handles a Google token the same way through loginGoogle.
     */
    override fun signedInGoogle(token: String) {
        val imei = appComponent().deviceManager().imei

        var disposable: Disposable? = null

        disposable = appComponent()
                .apiService()
                .loginGoogle(token, imei)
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
                .subscribe({
                    appComponent().jellaSp().common.setAuthToken(it.authenticationToken)
                    EventBus.getDefault().post(LoginSucceeded())
                }, {
                    logE(it)
                    toastShort(it)
                }, {
                    disposable?.dispose()
                })
    }

    /**
     * No thread mode is given, so this runs on the thread that posts the event. Here that is the
     * main thread, because every post happens in a callback placed after observeOn(mainThread).
     * Finishing removes this screen, so back navigation does not return to the login form.
     */
    @Subscribe
    fun onEvent(event: LoginSucceeded) {
        toastLong(R.string.login_success_message)
        startActivity(ChooseLanguageActivity.createIntent(this))
        finish()
    }
}
