/*
 * Shows the notifications screen, where tapping the word challenge row asks the API for the paid
 * courses in the selected language. The request runs on an IO thread and its results come back on
 * the main thread. A progress view and a touch lock stay on while it runs. An empty course list
 * opens a shopping dialog, and any other result opens the word challenge screen. The subscription
 * is added to the inherited disposables.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_notification.*

@SuppressLint("CheckResult")
class NotificationActivity : BaseActivity() {

	companion object {

		fun createIntent(context: Context): Intent {
			return Intent(context, NotificationActivity::class.java)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_notification)

		appBarBackImageView.setOnClickListener {
			onBackPressed()
		}
		appBarTitleTextView.setText(R.string.notification_title)

		// The language comes from appComponent().jellaSp().common at the moment of the tap, so
		// changing it later affects the next request.
		wordChallengeItemLinearLayout.setOnClickListener {
			fetchCoursesPaid(appComponent().jellaSp().common.selectedLanguage)
		}
	}

	// Decides the destination from the size of the returned course list; errors leave the user on
	// this screen.
	private fun fetchCoursesPaid(languageModel: LanguageModel) {
		// Declared before assignment so the completion callback can refer to its own subscription.
		var disposable: Disposable? = null
		disposable = appComponent().apiService()
				.getCoursesPaid(languageModel.language)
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
				.subscribe({ courseList: ArrayList<Course> ->
					if (courseList.size == 0) {
						showShoppingDialog()
					} else {
						startActivity(NotificationWordChallengeActivity.createIntent(this))
					}
				}, {
					logE(it)
					toastShort(it)
				}, {
					disposable?.dispose()
				}).also { disposables.add(it) }
	}

	// Builds a two-action alert: the first action opens a web page through ACTION_VIEW, and the
	// second has an empty handler.
	private fun showShoppingDialog() {
		val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
		alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_shopping),
				object : JellaAlertRecyclerViewAdapter.HolderClickListener {
					override fun onClick(view: View, position: Int) {
						var intent = Intent(Intent.ACTION_VIEW)
						intent.data = Uri.parse("https://shop.example")
						startActivity(intent)
					}
				}))
		alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_cancel),
				object : JellaAlertRecyclerViewAdapter.HolderClickListener {
					override fun onClick(view: View, position: Int) {
						// nop
					}
				}))
		DialogJellaAlert(this@NotificationActivity, getString(R.string.choose_chapter_course_shopping_dialog_title), getString(R.string.choose_chapter_course_shopping_dialog_message), alertItems).show()
	}
}
