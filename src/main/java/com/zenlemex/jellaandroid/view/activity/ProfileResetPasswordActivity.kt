/*
 * Lets the user set a new password by entering it twice and tapping the app bar apply button. The
 * two strings are sent to the API through patchUserData on an IO thread, and the results are
 * handled on the main thread. While the request runs, a progress view and a touch lock are active.
 * Success shows a toast and closes the screen, and failure shows the error.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenlemex.jellaandroid.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_profile_reset_password.*

@SuppressLint("CheckResult")
class ProfileResetPasswordActivity : BaseActivity() {

	companion object {

		fun createIntent(context: Context): Intent {
			return Intent(context, ProfileResetPasswordActivity::class.java)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_profile_reset_password)

		appBarBackImageView.setOnClickListener {
			onBackPressed()
		}
		appBarTitleTextView.setText(R.string.profile_reset_password_title)
		appBarApplyTextView.setText(R.string.profile_reset_password_appbar_apply_button)
		// The apply button is hidden by default in the shared app bar, so it is made visible here.
		appBarApplyTextView.visibility = View.VISIBLE
		appBarApplyTextView.setOnClickListener {
			val password = passwordEditText.text.toString()
			val passwordConfirmation = passwordConfirmationEditText.text.toString()
			resetPassword(password, passwordConfirmation)
		}
	}

	// The first patchUserData argument is null and the two passwords are passed as typed. Whether
	// they match is decided by the response, and an error shows as a short toast.
	fun resetPassword(password: String, passwordConfirmation: String) {
		var disposable: Disposable? = null
		disposable = appComponent().apiService()
				.patchUserData(null, password, passwordConfirmation)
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
					toastLong(R.string.profile_reset_password_reset_succeeded)
					finish()
				}, {
					logE(it)
					toastShort(it)
				}, {
					disposable?.dispose()
				})
	}
}
