/*
 * Shows the user's word-learning counts for the selected language and leads to the word-list and
 * word-challenge screens. On create, it requests the courses and then the learned-word progress,
 * in sequence. A progress view is shown and touch is blocked until that chain ends. The courses
 * are kept in courseList, and the progress fills the two count labels. The learn and review
 * buttons read courseList to pass on only opened course ids, so they depend on that request having
 * succeeded. UpdateLearnWords events can refresh the counts while the activity is registered with
 * EventBus, from onCreate until onDestroy.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LearnStatus
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.backend.LearnedWordProgress
import com.zenlemex.jellaandroid.model.event.UpdateLearnWords

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_word.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class WordActivity : BaseActivity() {

    /**
     * Assigned only inside the getCourses flatMap, so it stays empty until that request has
     * succeeded.
     */
    var courseList = arrayListOf<Course>()

    companion object {
        // Only the presence of this extra is checked, never its boolean value; when it is present,
        // the challenge screen opens once the fetch succeeds.
        const val EXTRA_WORD_CHALLENGE_STEP = "EXTRA_WORD_CHALLENGE_STEP"

        fun createIntent(context: Context) = Intent(context, WordActivity::class.java)

        fun createIntentFromPushWordChallenge(context: Context) =
                createIntent(context).apply {
                    putExtra(EXTRA_WORD_CHALLENGE_STEP, true)
                }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_word)

        appBarBackImageView.setOnClickListener {
            onBackPressed()
        }

        appBarTitleTextView.text = getString(R.string.word_title)

        fetchCoursesAndLearnedWordProgress(
                language = appComponent().jellaSp().common.selectedLanguage
        )

        wordChallengeButton.setOnClickListener {
            startActivity(WordChallengeLeadingActivity.createIntent(this))
        }

        learnNewWordsButton.setOnClickListener {
            goToWordAdapterActivity(LearnStatus.not_learned)
        }

        reviewWordsButton.setOnClickListener {
            goToWordAdapterActivity(LearnStatus.learned)
        }

        // Registration happens after the views are bound, so a delivered event finds the count
        // labels already inflated.
        EventBus.getDefault().register(this)

    }

    override fun onDestroy() {
        // Unregistering here pairs with the register call in onCreate, so no event reaches
        // updateViews after the activity is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: UpdateLearnWords) {
        updateViews(learnedWordProgress = event.learnedWordProgress)
    }

    private fun goToWordAdapterActivity(learnStatus: LearnStatus) {
        val courseIds = getCourseIds()
        // An empty list means no course has status "opened" (or the courses were not fetched), so
        // the word screens are not reachable yet.
        if (courseIds.size != 0) {
            startActivity(WordAdapterActivity.createIntent(this, learnStatus, courseIds))
        } else {
            showNotYetOpenDialog()
        }
    }

    private fun showNotYetOpenDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.word_choose_not_yet_open_dialog_title)
                .setMessage(R.string.word_choose_not_yet_open_dialog_message)
                .setPositiveButton(R.string.dialog_positive_button) { _, _ -> }

        dialog.show()
    }

    /**
     * Filters courseList and keeps its order: courses (id 1, opened), (id 2, closed) and (id 3,
     * opened) give [1, 3]. Any status other than the exact string "opened" is left out.
     */
    private fun getCourseIds(): ArrayList<Int> {
        val courseIdsArray = arrayListOf<Int>()
        courseList.forEach { course ->
            if (course.status == "opened") {
                courseIdsArray.add(course.id)
            }
        }
        return courseIdsArray
    }

    private fun fetchCoursesAndLearnedWordProgress(language: LanguageModel) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService()
                .getCourses(languageCode = language.language)
                .flatMap { courses ->
                    courseList = courses
                    // This request runs only after getCourses emits, so courseList is set before
                    // progress is requested; an error in either request skips the success callback
                    // and goes to the error callback.
                    appComponent().apiService()
                            .getLearnedWordProgress(languageCode = language.language)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs on the thread that calls subscribe, which here is the
                    // main thread from onCreate, so the views can be changed.
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    // doOnTerminate sits after observeOn, so it runs on the main thread and
                    // restores touch whether the chain completes or fails.
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe(
                        { learnedWordProgress ->
                            updateViews(learnedWordProgress)
                            // ワードチャレンジが押された場合の処理
                            if (intent.hasExtra(EXTRA_WORD_CHALLENGE_STEP)) {
                                // Because this runs after updateViews, a screen opened from a push
                                // starts the challenge only after both requests have succeeded.
                                val wordChallengeIntent = WordChallengeLeadingActivity.createIntent(this)
                                startActivity(wordChallengeIntent)
                            }
                        },
                        { error ->
                            logE(error)
                            toastShort(error)
                        },
                        {
                            // Reads the variable set from the return value of subscribe; with
                            // subscribeOn(io) the completion arrives asynchronously, after that
                            // assignment.
                            disposable?.dispose()
                        }
                ).also { disposables.add(it) }
    }

    private fun updateViews(learnedWordProgress: LearnedWordProgress) {
        // Counts are passed as strings into the format resources: notLearnedCount 5 and allCount
        // 20 fill word_not_learn with "5" and "20".
        notLearnTextView.text = getString(
                R.string.word_not_learn,
                learnedWordProgress.notLearnedCount.toString(),
                learnedWordProgress.allCount.toString()
        )
        learnedWordsTextView.text = getString(
                R.string.word_learned,
                learnedWordProgress.learnedCount.toString(),
                learnedWordProgress.allCount.toString()
        )
    }

}
