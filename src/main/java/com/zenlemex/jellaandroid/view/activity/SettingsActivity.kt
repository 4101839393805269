/*
 * Shows the settings screen, whose buttons open other screens or external links, start a support
 * request, or sign the user out. The two network flows run their calls on the IO scheduler and
 * handle results on the main thread. While a request is in flight they show the progress view and
 * block touch. A successful sign-out clears the stored tokens, logs out of Facebook and Google,
 * then posts SighOutSucceeded on the default EventBus. This activity is registered on that bus
 * from onCreate to onDestroy, so the event comes back here and replaces the screen with
 * LoginActivity, while LoginSucceeded simply closes it.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.event.LoginSucceeded
import com.zenlemex.jellaandroid.model.event.SighOutSucceeded
import com.zenlemex.jellaandroid.utils.Constant
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_settings.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.CustomField
import zendesk.support.request.RequestActivity

@SuppressLint("CheckResult")
class SettingsActivity : BaseActivity() {

    companion object {

        fun createIntent(context: Context) = Intent(context, SettingsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        appBarBackImageView.setOnClickListener {
            onBackPressed()
        }
        appBarTitleTextView.setText(R.string.settings_title)

        // Registered before any button can start signOut, so the SighOutSucceeded this activity
        // posts reaches its own onEvent below; onDestroy undoes it, and registering the same
        // instance twice would make EventBus throw.
        EventBus.getDefault().register(this)

        setupLoginStatus()

        profileButton.setOnClickListener {
            startActivity(ProfileActivity.createIntent(this))
        }

        notificationButton.setOnClickListener {
            startActivity(NotificationActivity.createIntent(this))
        }

        tutorialButton.setOnClickListener {
            startActivity(WebActivity.createIntent(this, "https://app-vendor.example/app/user_guide"))
        }

        fanPageButton.setOnClickListener {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("fb://page/1000000000000000")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.facebook.com/ExampleFanPage")
                startActivity(intent)
            }
        }

        contactButton.setOnClickListener {
            getEmailAndContact()
        }

        aboutButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://app-vendor.example")
            }
            startActivity(intent)
        }

        signOutButton.setOnClickListener {
            showSignOutDialog()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Called from onCreate and again after a successful sign-out, just before the screen is
     * replaced.
     */
    private fun setupLoginStatus() {
        signOutButton.visibility = View.VISIBLE
        profileButton.visibility = View.VISIBLE
    }

    private fun showSignOutDialog() {
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        // Only the positive button starts signOut; the negative listener does nothing, and the
        // dialog closes on either button.
        builder.setTitle(R.string.settings_sign_out_dialog_title)
                .setMessage(R.string.settings_sign_out_dialog_message)
                .setPositiveButton(R.string.dialog_positive_button,
                        DialogInterface.OnClickListener { _, _ ->
                            signOut()
                        })
                .setNegativeButton(R.string.dialog_negative_button,
                        DialogInterface.OnClickListener { _, _ -> })
        builder.show()
    }

    private fun getEmailAndContact() {
        // Declared as a nullable var first so the completion lambda can refer to the Disposable
        // that subscribe returns.
        var subscription: Disposable? = null
        subscription = appComponent().apiService()
                .getCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs on the subscribing main thread, so the overlay appears
                    // and touch is blocked before the request starts; doOnTerminate undoes both on
                    // success and on error alike.
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({ user ->
                            // Create a basic identity
                            val identity = AnonymousIdentity.Builder().build()

                            // Set the identity on Zendesk
                            Zendesk.INSTANCE.setIdentity(identity)

                            // The identity set above is anonymous, so these values from the
                            // fetched user, the device manager and Build are what tie the request
                            // to this user and device.
                            val userId = user.id.toString()
                            val imei = appComponent().deviceManager().imei
                            val sdkInt = Build.VERSION.SDK_INT
                            val deviceInfo = Build.DEVICE + ", " + Build.MODEL
                            val versionName = "1.3.11"

                            // Custom fields the ticket should include; the keys are Zendesk custom field IDs.
                            val customFields = ArrayList<CustomField>()
                            customFields.add(CustomField(900003152806, userId))
                            customFields.add(CustomField(900003152786, imei))
                            customFields.add(CustomField(900003134343, versionName))
                            // sdkInt is passed as an Int, while the other field values are
                            // strings.
                            customFields.add(CustomField(900003153183, sdkInt))
                            customFields.add(CustomField(900003153203, deviceInfo))

                            // Opens the support request screen with the custom fields attached.
                            RequestActivity.builder()
                                    .withCustomFields(customFields)
                                    .show(this)
                        },
                        {
                            // On failure no request screen opens; the error is logged and passed
                            // to a short toast.
                            logE(it)
                            toastShort(it)
                        },
                        {
                            subscription?.dispose()
                        })
    }

    private fun signOut() {
        // The IMEI is sent with the sign-out request, the same value attached to support requests.
        val imei = appComponent().deviceManager().imei
        var subscription: Disposable? = null
        subscription = appComponent().apiService()
                .signOut(imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({
                    // Runs only after the server accepts the sign-out; on error the stored tokens
                    // stay as they were.
                    appComponent().jellaSp().common.authToken = ""
                    appComponent().jellaSp().common.fcmToken = ""

                    LoginManager.getInstance().logOut()

                    // Builds a Google sign-in client from the default options plus the ID token
                    // and email requests, then signs it out; the returned Task is not awaited.
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(Constant.googleSignInRequestIdToken)
                            .requestEmail()
                            .build()
                    GoogleSignIn.getClient(this, gso).signOut()

                    setupLoginStatus()

                    // EventBus delivers this synchronously on the posting thread by default, so
                    // onEvent(SighOutSucceeded) below runs before the success toast.
                    EventBus.getDefault().post(SighOutSucceeded())

                    toastLong(R.string.settings_sign_out_succeeded)
                }, {
                    logE(it)
                    toastShort(it)
                }, {
                    subscription?.dispose()
                })
    }

    @Subscribe
    fun onEvent(event: LoginSucceeded) {
        finish()
    }

    @Subscribe
    fun onEvent(event: SighOutSucceeded) {
        // Reached through this activity's own sign-out post: the login screen is opened and
        // settings is finished.
        startActivity(LoginActivity.createIntent(this))
        finish()
    }
}
