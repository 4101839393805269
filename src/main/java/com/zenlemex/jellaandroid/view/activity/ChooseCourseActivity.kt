/*
 * Lists courses for the language stored in shared preferences and routes a tapped course by its
 * payment state and type. onCreate wires the back arrow and title, installs an empty adapter and
 * starts fetchCourse, whose response replaces the adapter items. A tap either opens course details
 * or fetches chapters or scenarios and opens the matching chooser. Each fetch runs on the io
 * scheduler, shows the progress view and blocks touch until it ends, and handles its results on
 * the main thread.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.view.adapter.CourseRecyclerViewAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_choose_course.*

@SuppressLint("CheckResult")
class ChooseCourseActivity : BaseActivity() {

    // Filled only by fetchCourse through resetItem, and starts empty.
    lateinit var adapter: CourseRecyclerViewAdapter

    companion object {
        /**
         * The intent carries no extras, because the course list is loaded by the stored language
         * instead.
         */
        fun createIntent(context: Context): Intent {
            return Intent(
                context,
                ChooseCourseActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_course)
        // setup top bar
        appBarBackImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The arrow goes through onBackPressed, so it behaves exactly like the back key.
                onBackPressed()
            }
        })
        appBarTitleTextView.setText(R.string.choose_course_title)
        // initiate adapter
        adapter = CourseRecyclerViewAdapter(
            this,
            ArrayList(),
            object : CourseRecyclerViewAdapter.HolderClickListener {
                override fun onClick(view: View, position: Int, course: Course) {
                    // Routing works like this: a null type does nothing, and an unpaid course
                    // opens details. A paid "scenario" course fetches scenarios, a paid "basic"
                    // course fetches chapters, and any other paid type does nothing. For example,
                    // a paid course of type "basic" ends in ChooseChapterActivity if it has
                    // chapters.
                    if (course.fourStepsType != null) {
                        if (course.isPaid) {
                            when (course.fourStepsType) {
                                "scenario" -> fetchScenarios(course)
                                "basic" -> fetchChapters(course)
                                else -> {
                                }
                            }
                        } else {
                            // Unpaid courses go to the detail screen whatever their type, but only
                            // when fourStepsType is set.
                            startActivity(CourseDetailActivity.createIntent(
                                this@ChooseCourseActivity,
                                course
                            ))
                        }
                    }
                }
            }
        )
        // set recycler view
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // get course data
        fetchCourse(appComponent().jellaSp().getCommon().selectedLanguage)
    }

    private fun fetchCourse(languageModel: LanguageModel) {
        // Declared before assignment so the completion lambda can refer to the subscription.
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getCourses(languageModel.language)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _ ->
                progressView.visibility = View.VISIBLE
                // The progress view stays visible and touch stays disabled until doOnTerminate,
                // which runs on both completion and error.
                enableTouch(false)
            }
            .doOnTerminate {
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({ response ->
                adapter.resetItem(response)
            }, { error ->
                logE(error)
                toastShort(error)
                // Without course data the screen has nothing to show, so an error closes it.
                finish()
            }, {
                // Disposes only when the stream completes.
                disposable?.dispose()
            })
    }

    // Fetches the course's chapter model and opens the chapter chooser with it; unlike
    // fetchCourse, an error keeps this screen open.
    private fun fetchChapters(course: Course) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getChapterModel(course.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _ ->
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({ response ->
                if (response.chapters.size == 0) {
                    // An empty chapter list shows a message and opens nothing.
                    toastLong(R.string.course_detail_no_chapter)
                } else {
                    startActivity(
                        ChooseChapterActivity.createIntent(
                            this@ChooseCourseActivity,
                            course,
                            response
                        )
                    )
                }
            }, { error ->
                logE(error)
                toastShort(error)
            }, {
                disposable?.dispose()
            })
    }

    // Same flow as fetchChapters for scenario courses, passing the scenario model to
    // ChooseScenarioActivity.
    private fun fetchScenarios(course: Course) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getScenarioModel(course.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _ ->
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({ response ->
                if (response.scenarios.size == 0) {
                    // An empty scenario list reuses the no-chapter message.
                    toastLong(R.string.course_detail_no_chapter)
                } else {
                    startActivity(
                        ChooseScenarioActivity.createIntent(
                            this@ChooseCourseActivity,
                            course,
                            response
                        )
                    )
                }
            }, { error ->
                logE(error)
                toastShort(error)
            }, {
                disposable?.dispose()
            })
    }
}
