/*
 * Acts as the launch gate: on start, and whenever the launcher image is tapped, it asks the API
 * for the minimum app version. If that minimum is above 28, a dialog that cannot be dismissed asks
 * for an update. Otherwise it requests runtime permissions, then opens the first screen that
 * applies from the stored preferences and finishes.
 */
package com.zenlemex.jellaandroid.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.ImageView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.utils.Tools
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class CoverActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover)

            checkAppVersion()

        // Tapping reruns the whole check, which retries after a network error or a denied
        // permission.
        findViewById<ImageView>(R.id.launcherImageView).setOnClickListener {
            checkAppVersion()
        }
    }

    private fun requestPermissions() {
        val rxPermissions = RxPermissions(this)
        // With several permissions, a single true is emitted only when all are granted; any denial
        // goes to the toast branch and this screen stays open.
        rxPermissions
            .request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            )
            .subscribe { granted ->
                if (granted == true) {
                    // First match wins: a pending welcome comes before login, a missing token
                    // comes before language choice, and only users with a token and a chosen
                    // language reach MainActivity.
                    when {
                        appComponent().jellaSp().common.welcomeState -> startActivity(
                            WelcomeActivity.createIntent(
                                this
                            )
                        )
                        appComponent().jellaSp().common.authToken.isEmpty() -> startActivity(
                            LoginActivity.createIntent(
                                this
                            )
                        )
                        appComponent().jellaSp().common.selectedLanguage.language.isEmpty() -> startActivity(
                            ChooseLanguageActivity.createIntent(this)
                        )
                        else -> startActivity(MainActivity.createIntent(this))
                    }
                    // Removes the cover screen, so Back from the opened screen does not return
                    // here.
                    finish()
                } else {
                    toastLong(R.string.permission_error)
                }
            }
    }

    private fun checkAppVersion() {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { enableTouch(false) }
            .doOnTerminate { enableTouch(true) }
            .subscribe({ appVersion ->
                val requestVersion = appVersion.androidMinimumVersion
                // A null minimum counts as no requirement; 29 shows the dialog, while 28 or lower
                // goes on to permissions.
                if (requestVersion != null && requestVersion > 28) {
                    showUpdateAppDialog()
                } else {
                    requestPermissions()
                }
            }, { throwable ->
                logE(throwable)
                toastShort(throwable)
            }, Action {
                disposable?.dispose()
            })
    }

    private fun showUpdateAppDialog() {
        // Not cancelable, so the button is the only way out; it opens the store listing and
        // finishes this activity.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_update_dialog_title)
            .setMessage(R.string.app_update_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_positive_button) { _, _ ->
                startActivity(Tools.getGooglePlayJellaIntent(this))
                finish()
            }
        builder.show()
    }
}
