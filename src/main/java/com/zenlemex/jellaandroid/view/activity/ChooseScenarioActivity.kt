/*
 * Lists the scenarios of one course and sends each tap to a toast, a purchase dialog, the chapter
 * list or the scenario detail screen. The course and its ScenarioModel come in as Parcelable
 * intent extras; the model's scenario list feeds ScenarioRecyclerViewAdapter. On creation the
 * activity may look up a saved learning position (scenario, then section) and offer to resume
 * there. A reward event from EventBus reloads the scenario list from the API and swaps the
 * adapter's items. Each network call shows a progress overlay and blocks touch until it ends, then
 * switches back on the main thread to update the UI.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LearningProgressWithScenario
import com.zenlemex.jellaandroid.model.backend.Scenario
import com.zenlemex.jellaandroid.model.backend.ScenarioModel
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.event.UpdateChapterListFourStepsReward
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.ScenarioRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Lint's CheckResult warning is silenced because each subscribe result is kept only in a local
 * Disposable, not returned to a caller.
 */
@SuppressLint("CheckResult")
class ChooseScenarioActivity : BaseActivity() {

    /**
     * Both fields are set from intent extras in onCreate before any other method reads them;
     * fetchScenarios later replaces scenarioModel.
     */
    lateinit var course: Course
    lateinit var scenarioModel: ScenarioModel

    /**
     * Assigned in onCreate before EventBus registration, so fetchScenarios can always reach it
     * from onEvent.
     */
    lateinit var adapter: ScenarioRecyclerViewAdapter

    companion object {
        /**
         * These keys link createIntent to the getParcelableExtra calls in onCreate; renaming one
         * side alone breaks the hand-off.
         */
        private const val EXTRA_COURSE = "EXTRA_COURSE"
        private const val EXTRA_SCENARIO_MODEL = "EXTRA_SCENARIO_MODEL"

        /**
         * Callers should start this screen through this builder so both extras the activity reads
         * are present.
         */
        fun createIntent(context: Context, course: Course, scenarioModel: ScenarioModel): Intent
                = Intent(context, ChooseScenarioActivity::class.java).apply {
            putExtra(EXTRA_COURSE, course)
            putExtra(EXTRA_SCENARIO_MODEL, scenarioModel)
        }
    }

    //======================================================================================================================
    // Lifecycle
    //======================================================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the adapter and app bar setup below, which read course and
        // scenarioModel.
        course = intent.getParcelableExtra(EXTRA_COURSE)
        scenarioModel = intent.getParcelableExtra(EXTRA_SCENARIO_MODEL)

        setContentView(R.layout.activity_choose_scenario)

        //app bar
        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.appBarTitleTextView).text = course.title

        adapter = ScenarioRecyclerViewAdapter(
                context = this,
                course = course,
                items = scenarioModel.scenarios,
                holderClickListener = object : ScenarioRecyclerViewAdapter.HolderClickListener {
                    // Example: a locked scenario in a paid course shows a toast, and in an unpaid
                    // course it shows the purchase dialog; an unlocked one with done == true loads
                    // chapters, and any other unlocked one opens ScenarioDetailActivity.
                    override fun onClick(view: View, position: Int, scenario: Scenario, isLock: Boolean) {
                        if (isLock) {
                            if (course.isPaid) {
                                toastShort(R.string.course_detail_no_chapter)
                            } else {
                                showShoppingDialog(course)
                            }
                        } else {
                            // Comparing with true makes a null done count as not done, so it takes
                            // the detail-screen branch.
                            if (scenario.done == true) {
                                // A null section means no resume point, so the plain chapter-list
                                // intent is used.
                                fetchChaptersScenario(course, scenario, null)
                            } else {
                                startActivity(ScenarioDetailActivity.createIntent(
                                        context = this@ChooseScenarioActivity,
                                        course = course,
                                        scenario = scenario,
                                        showBottomButton = true))
                            }
                        }
                    }
                })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Runs after the list is shown, so the resume dialog can appear over the scenario list.
        checkLearningProgress(course, scenarioModel.learningProgressWithScenario)

        // Registering last ensures an event only arrives once adapter and scenarioModel exist;
        // onDestroy unregisters before super.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    //======================================================================================================================
    // Event
    //======================================================================================================================

    @Subscribe
    fun onEvent(event: UpdateChapterListFourStepsReward) {
        // A chapter reward can change scenario state, so the whole list for the current course is
        // fetched again.
        fetchScenarios(course)
    }

    //======================================================================================================================
    // Function
    //======================================================================================================================

    private fun fetchScenarios(course: Course) {
        // Declared before assignment so the completion callback can capture the variable and
        // dispose the subscription itself.
        var disposable: Disposable? = null
        disposable = appComponent().apiService()
                .getScenarioModel(course.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ scenarioModel ->
                    this@ChooseScenarioActivity.scenarioModel = scenarioModel
                    // The field and the adapter get the same new list, so later clicks and the
                    // displayed rows agree.
                    adapter.resetItem(scenarioModel.scenarios)
                }, { error ->
                    this@ChooseScenarioActivity.logE(error)
                    this@ChooseScenarioActivity.toastShort(error)
                }, {
                    disposable?.dispose()
                })
    }

    /**
     * With a section, the chapter screen opens through the learning-progress intent; without one,
     * through the ordinary intent.
     */
    private fun fetchChaptersScenario(course: Course, scenario: Scenario, section: Section?) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService()
                .getChaptersScenario(scenario.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs when subscribe is called here on the main thread;
                    // doOnTerminate below undoes it after success or error.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({ chapters ->
                    if (chapters.isEmpty()) {
                        toastLong(R.string.course_detail_no_chapter)
                    } else if (section == null) {
                        startActivity(ChooseScenarioChapterActivity.createIntent(this, course, scenario, chapters))
                    } else {
                        startActivity(ChooseScenarioChapterActivity.createIntentFromLearningProgress(this, course, scenario, chapters, section))
                    }
                }, { error ->
                    this@ChooseScenarioActivity.logE(error)
                    this@ChooseScenarioActivity.toastShort(error)
                }, {
                    disposable?.dispose()
                })
    }

    private fun checkLearningProgress(course: Course, learningProgressWithScenario: LearningProgressWithScenario?) {
        // All three must hold: a paid course, a stored progress, and no reward yet for it;
        // otherwise nothing is requested.
        if (course.isPaid && learningProgressWithScenario != null && !learningProgressWithScenario.reward) {
            var disposable: Disposable? = null
            // The local variable carries the fetched scenario out of flatMap so the subscribe
            // callback can pass it with the section.
            lateinit var scenario: Scenario
            disposable = appComponent().apiService()
                    .getScenario(learningProgressWithScenario.scenarioId)
                    .flatMap { fetchedScenario ->
                        scenario = fetchedScenario
                        // The section request starts only after the scenario arrives, so scenario
                        // is assigned before the dialog reads it.
                        appComponent().apiService().getSection(learningProgressWithScenario.sectionId)
                    }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                        enableTouch(false)
                    }
                    .doOnTerminate {
                        findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                        enableTouch(true)
                    }
                    .subscribe({ section ->
                        this.showLearningProgressesDialog(scenario, section)
                    }, { error ->
                        this@ChooseScenarioActivity.logE(error)
                        this@ChooseScenarioActivity.toastShort(error)
                    }, {
                        disposable?.dispose()
                    })
        }
    }

    /**
     * The first action resumes at the saved section by loading that scenario's chapters; the
     * second just closes the dialog.
     */
    private fun showLearningProgressesDialog(scenario: Scenario, section: Section) {
        val alertItems = arrayListOf<JellaAlertRecyclerViewAdapter.AlertItem>()
        // Items appear in the order added, so the resume action comes before cancel.
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_learning_progresses_dialog_action_okay),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        fetchChaptersScenario(course, scenario, section)
                    }
                }))
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_learning_progresses_dialog_action_cancel),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        // no action
                    }
                }))

        // The message is filled with the scenario title and the section title, in that order.
        DialogJellaAlert(
                context = this,
                title = getString(R.string.choose_scenario_learning_progresses_dialog_title),
                message = getString(R.string.choose_scenario_learning_progresses_dialog_message, scenario.title, section.title),
                items = alertItems
        ).show()
    }

    /**
     * Shown only for a locked scenario in an unpaid course; it offers to open a purchase page
     * outside the app.
     */
    private fun showShoppingDialog(course: Course) {
        val alertItems = arrayListOf<JellaAlertRecyclerViewAdapter.AlertItem>()
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_shopping),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        // ACTION_VIEW with a web Uri hands the page to whatever app on the device
                        // handles it, usually a browser.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("https://courses.example")
                        startActivity(intent)
                    }
                }))
        // Cancel does nothing beyond the dialog closing.
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_cancel),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        // no action
                    }
                }))

        DialogJellaAlert(
                context = this,
                title = getString(R.string.choose_chapter_course_shopping_dialog_title),
                message = getString(R.string.choose_chapter_course_shopping_dialog_message),
                items = alertItems
        ).show()
    }

}
