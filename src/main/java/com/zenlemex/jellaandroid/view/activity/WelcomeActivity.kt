/*
 * Shows a three-page intro in a pager with a circle indicator. The start button registers the
 * device with the API, sending the device id, a fixed platform name and version, and the saved FCM
 * token. On success it clears welcomeState and routes to login when no auth token is saved, or to
 * the main screen otherwise, then finishes. Errors are logged and shown as a toast, and the user
 * stays here to retry.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.Welcome
import com.zenlemex.jellaandroid.view.adapter.WelcomeFragmentPagerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_welcome.*

@SuppressLint("MissingPermission", "CheckResult", "HardwareIds")
class WelcomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        val welcome1 = Welcome(getString(R.string.welcome_page_1_title), getString(R.string.welcome_page_1_content), R.drawable.ic_welcome_cover_1)
        val welcome2 = Welcome(getString(R.string.welcome_page_2_title), getString(R.string.welcome_page_2_content), R.drawable.ic_welcome_cover_2)
        val welcome3 = Welcome(getString(R.string.welcome_page_3_title), getString(R.string.welcome_page_3_content), R.drawable.ic_welcome_cover_3)
        // The array is spread into the adapter's vararg, so pages appear in the order welcome1,
        // welcome2, welcome3.
        viewPager.adapter = WelcomeFragmentPagerAdapter(supportFragmentManager, *arrayOf(welcome1, welcome2, welcome3))
        circleIndicator.setViewPager(viewPager)

        startButton.setOnClickListener {
            postDevices()
        }
    }

    fun postDevices() {
        val deviceId = appComponent().deviceManager().getIMEI()
        val platform = "android"
        // This is a fixed literal sent unchanged; it is not read from the build.
        val platformVersion = "1.3.11"
        val fcmToken = appComponent().jellaSp().common.fcmToken
        var disposable: Disposable? = null
        disposable = appComponent().apiService().postDevices(deviceId, platform, platformVersion, fcmToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progressView.visibility = View.VISIBLE; enableTouch(false) }
                .doOnTerminate { progressView.visibility = View.GONE; enableTouch(true) }
                .subscribe({
                    // The flag is cleared only on success, so a failed registration leaves it
                    // unchanged and the intro stays available for another try.
                    appComponent().jellaSp().common.welcomeState = false
                    // An empty token means no saved login. For example, a fresh install with no
                    // stored token goes to LoginActivity, while a user who logged in earlier goes
                    // straight to MainActivity.
                    if (appComponent().jellaSp().common.authToken.isEmpty()) {
                        startActivity(LoginActivity.createIntent(this))
                    } else {
                        startActivity(MainActivity.createIntent(this))
                    }
                    // Finishing removes the intro from the back stack, so back from the next
                    // screen does not return here.
                    finish()
                }, { e ->
                    logE(e)
                    toastShort(e)
                }, {
                    // Completion disposes the subscription through the variable assigned once
                    // subscribe has returned.
                    disposable?.dispose()
                })
    }

    companion object {

        /**
         * The intent carries no extras; the welcome pages come from string and drawable resources.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, WelcomeActivity::class.java)
        }
    }

}
