/*
 * Lets the user pick word courses for a learning status, then opens WordAdapterActivity with the
 * chosen course IDs. onCreate reads the LearnStatus from the launching intent and sets up an empty
 * list adapter. It then requests the paid courses for the stored selected language and fills the
 * adapter when they arrive. The next button checks two cases in order and shows a dialog for each:
 * no course is opened yet, or none is checked. Only after both checks pass does it navigate.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LearnStatus
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.view.adapter.CourseWordRecyclerViewAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class WordChooseCourseActivity : BaseActivity() {
    lateinit var learnStatus: LearnStatus
    lateinit var courseList: ArrayList<Course>
    lateinit var adapter: CourseWordRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra holds an enum name written by createIntent; valueOf throws
        // IllegalArgumentException for any string that is not a LearnStatus name.
        learnStatus =
                LearnStatus.valueOf(intent.getStringExtra(EXTRA_LEARN_STATUS))

        setContentView(R.layout.activity_word_choose_course)

        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.appBarTitleTextView).text =
                getString(R.string.word_choose_course_title)


        // Starts empty; fetchCoursePaid replaces its items once the request succeeds.
        adapter = CourseWordRecyclerViewAdapter(this, arrayListOf())
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val selectedLanguage: LanguageModel = appComponent().jellaSp().common.selectedLanguage
        fetchCoursePaid(selectedLanguage)

        findViewById<MaterialButton>(R.id.nextButton).setOnClickListener {
            val courseIds: ArrayList<Int> = adapter.getCheckedCourseIds()
            // Order matters: the not-yet-open check wins even when courses are checked. For
            // example, with 3 courses none "opened", the not-yet-open dialog shows. An empty list
            // also matches, since the count 0 equals the size 0.
            when {
                getNotYetOpenCourseCount() == courseList.size -> showNotYetOpenDialog()
                courseIds.size == 0 -> showNotChooseDialog()
                else -> startActivity(
                        WordAdapterActivity.createIntent(this, learnStatus, courseIds)
                )
            }
        }
    }

    private fun fetchCoursePaid(languageModel: LanguageModel) {
        var disposable: Disposable? = null

        // The request runs on the io scheduler and results are handled on the main thread, so view
        // and adapter updates are made there. The disposable is also added to the activity's
        // disposables collection.
        disposable = appComponent().apiService().getCoursesPaid(languageModel.language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The progress overlay is shown and touch is disabled for the whole request.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    // doOnTerminate runs on both success and error, so the overlay and touch are
                    // always restored.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({
                    // courseList is first assigned here, and the next-button checks read it.
                    courseList = it
                    adapter.resetItem(courseList)
                }, {
                    logE(it)
                    toastShort(it)
                    // On failure the error is logged and toasted, then the screen closes instead
                    // of showing an empty list.
                    finish()
                }, {
                    // Release the subscription once the request has completed
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    private fun getNotYetOpenCourseCount(): Int {
        // Any status other than the exact string "opened" counts as not yet open.
        return courseList.count { it.status != "opened" }
    }

    private fun showNotYetOpenDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.word_choose_not_yet_open_dialog_title)
                .setMessage(R.string.word_choose_not_yet_open_dialog_message)
                .setPositiveButton(R.string.dialog_positive_button) { _, _ -> }
        builder.show()
    }

    private fun showNotChooseDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.word_choose_not_choose_dialog_title)
                .setMessage(R.string.word_choose_not_choose_dialog_message)
                .setPositiveButton(R.string.dialog_positive_button) { _, _ -> }
        builder.show()
    }

    companion object {
        private const val EXTRA_LEARN_STATUS = "EXTRA_LEARN_STATUS"

        /**
         * Stores learnStatus.name so that onCreate can rebuild the enum with valueOf.
         */
        fun createIntent(context: Context, learnStatus: LearnStatus): Intent {
            val intent =
                    Intent(context, WordChooseCourseActivity::class.java)
            intent.putExtra(EXTRA_LEARN_STATUS, learnStatus.name)
            return intent
        }
    }
}
