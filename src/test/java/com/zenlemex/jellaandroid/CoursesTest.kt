/*
 * Walks the course catalogue screens against the test backend: the course list, course and
 * scenario intros, chapter and scenario-chapter lists, and the shop and resume dialogs. Every test
 * first stores English as the selected language. Most tests then sign in the seeded learner, and
 * some mark courses 1 and 2 paid or post learning progress through the app's own ApiService before
 * opening a screen. Screens are built with Robolectric and the main looper is idled by hand, while
 * waitFor polls for results that arrive later. row lays a RecyclerView out at a fixed size so that
 * rows exist before they are read or clicked. Assertions check texts, visibility, progress
 * colours, the extras of started screens and backend tables.
 */
package com.zenlemex.jellaandroid

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.view.activity.ChooseChapterActivity
import com.zenlemex.jellaandroid.view.activity.ChooseCourseActivity
import com.zenlemex.jellaandroid.view.activity.ChooseScenarioActivity
import com.zenlemex.jellaandroid.view.activity.ChooseScenarioChapterActivity
import com.zenlemex.jellaandroid.view.activity.CourseDetailActivity
import com.zenlemex.jellaandroid.view.activity.FourStepLeadingActivity
import com.zenlemex.jellaandroid.view.activity.ReviewActivity
import com.zenlemex.jellaandroid.view.activity.ScenarioDetailActivity
import com.zenlemex.jellaandroid.view.activity.UnderstandingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoursesTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * JUnit runs the rule's setup first, so the backend is up and the endpoint already points at
     * it when this writes the preferences.
     */
    @Before
    fun chooseEnglish() {
        rule.app.component.jellaSp().common.setSelectedLanguage(LanguageModel("english", "English", null, null, true))
    }

    /**
     * Unpaid course 1 shows its intro, then its chapters. Free section 101 opens the four-step
     * screen, while a locked section in chapter 2 starts nothing and offers the shop, whose choice
     * fires a view intent.
     */
    @Test
    fun unpaidCourseOpensItsIntroThenChaptersWhereFreeSectionsOpenAndOthersOfferTheShop() {
        rule.signIn()
        val courses = open(ChooseCourseActivity::class.java, ChooseCourseActivity.createIntent(rule.app))
        val list = courses.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals(rule.app.getString(R.string.choose_course_item_not_paid), text(row(list, 0), R.id.tipsTextView))

        row(list, 0).performClick()
        val detail = open(CourseDetailActivity::class.java, started(courses, CourseDetailActivity::class.java))
        assertEquals("English Basics", text(detail.window.decorView, R.id.appBarTitleTextView))
        detail.findViewById<View>(R.id.startCourseButton).performClick()
        val chapters = open(ChooseChapterActivity::class.java, waitForStart(detail, ChooseChapterActivity::class.java))

        val sections = chapters.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the two chapter headers show before any chapter is expanded.
        assertEquals(2, sections.adapter!!.itemCount)
        row(sections, 0).performClick()
        // Expanding the first chapter inserts its three sections: 2 headers + 3 = 5, so chapter
        // 2's header moves to position 4.
        assertEquals(5, sections.adapter!!.itemCount)
        assertEquals("1-1 How are you?", text(row(sections, 1), R.id.sectionTitleTextView))
        // INVISIBLE rather than GONE, so the lock icon keeps its space on a free section.
        assertEquals(View.INVISIBLE, row(sections, 1).findViewById<View>(R.id.lockImageView).visibility)
        row(sections, 1).performClick()
        // started pops the next started intent and checks its class; the section travels as the
        // EXTRA_SECTION parcelable.
        assertEquals(101, sectionOf(started(chapters, FourStepLeadingActivity::class.java)).id)

        // Expanding chapter 2 puts its first section at position 5, right after its header.
        row(sections, 4).performClick()
        assertEquals(View.VISIBLE, row(sections, 5).findViewById<View>(R.id.lockImageView).visibility)
        row(sections, 5).performClick()
        // A locked section starts nothing directly; the shop dialog must appear instead.
        assertNull(shadowOf(chapters).nextStartedActivity)
        clickDialogItem(R.string.choose_chapter_course_shopping_dialog_title, R.string.choose_chapter_course_shopping_dialog_action_shopping)
        // Only the ACTION_VIEW action is checked, not where the intent points.
        assertEquals(Intent.ACTION_VIEW, shadowOf(chapters).nextStartedActivity.action)

        // Collapsing the first chapter hides its sections again.
        row(sections, 0).performClick()
        // Chapter 2 stays expanded: 2 headers + its 2 sections = 4.
        assertEquals(4, sections.adapter!!.itemCount)
    }

    /**
     * Paid flow. With courses 1 and 2 marked paid and progress posted before the list opens, it
     * covers the basic course's chapters, the scenario course's list, a scenario intro that
     * records its start, and reopening a scenario once it has started.
     */
    @Test
    fun paidCoursesOpenTheirChaptersAndScenariosAndAScenarioIntroRecordsItsStart() {
        rule.signIn()
        rule.markPaid(1)
        rule.markPaid(2)
        // The learner has done the four steps of 1-1 and the first step of 2-1.
        val api = rule.app.component.apiService()
        // Section 104 gets only its first step and section 101 all four, so 101 counts as complete
        // and 104 as begun. blockingFirst waits for each reply, so the backend holds all five
        // before the list loads.
        api.postLearningProgresses(104, "obervation", null).blockingFirst()
        listOf("obervation", "understanding", "imitation", "verification").forEach { api.postLearningProgresses(101, it, null).blockingFirst() }
        val courses = open(ChooseCourseActivity::class.java, ChooseCourseActivity.createIntent(rule.app))
        val list = courses.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount == 3 }
        // The paid tip text replaces the not-paid one on the same row.
        assertEquals(rule.app.getString(R.string.choose_course_item_paid), text(row(list, 0), R.id.tipsTextView))

        // A paid basic course goes straight to its chapters: the completed section shows its badge,
        // the section begun shows its first step only, and the section that is not free is open.
        row(list, 0).performClick()
        val chapters = open(ChooseChapterActivity::class.java, waitForStart(courses, ChooseChapterActivity::class.java))
        val sections = chapters.findViewById<RecyclerView>(R.id.recyclerView)
        row(sections, 0).performClick()
        // With chapter 1 expanded, row 1 is section 101: its reward badge shows and its last step
        // bar has the progress colour.
        assertEquals(View.VISIBLE, row(sections, 1).findViewById<View>(R.id.rewardImageView).visibility)
        assertEquals(color(R.color.fourStepProgress), background(row(sections, 1), R.id.itemVerificationProgressView))
        row(sections, 4).performClick()
        assertEquals(View.INVISIBLE, row(sections, 5).findViewById<View>(R.id.lockImageView).visibility)
        assertEquals(View.INVISIBLE, row(sections, 5).findViewById<View>(R.id.rewardImageView).visibility)
        // Section 104 sits at row 5 once chapter 2 opens. Its first step is coloured and its
        // second has the light background, with no badge and no lock.
        assertEquals(color(R.color.fourStepProgress), background(row(sections, 5), R.id.itemObservationProgressView))
        assertEquals(color(R.color.lightBg2), background(row(sections, 5), R.id.itemUnderstandingProgressView))
        row(sections, 5).performClick()
        assertEquals(104, sectionOf(started(chapters, FourStepLeadingActivity::class.java)).id)

        // A paid scenario course lists its scenarios; one not started opens its intro.
        row(list, 1).performClick()
        val scenarios = open(ChooseScenarioActivity::class.java, waitForStart(courses, ChooseScenarioActivity::class.java))
        val scenarioList = scenarios.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Your first day", text(row(scenarioList, 0), R.id.titleTextView))
        // The count shows the scenario's total sections as text, 3 for the first scenario.
        assertEquals("3", text(row(scenarioList, 0), R.id.totalSectionsCountTextView))
        // In a paid course the second scenario's lock is GONE, not merely invisible.
        assertEquals(View.GONE, row(scenarioList, 1).findViewById<View>(R.id.lockImageView).visibility)
        row(scenarioList, 0).performClick()
        val detail = open(ScenarioDetailActivity::class.java, started(scenarios, ScenarioDetailActivity::class.java))
        assertEquals("Your first day", text(detail.window.decorView, R.id.appBarTitleTextView))
        val start = detail.findViewById<View>(R.id.startButton)
        assertEquals(View.VISIBLE, start.visibility)
        start.performClick()
        val scenarioChapters = open(ChooseScenarioChapterActivity::class.java, waitForStart(detail, ChooseScenarioChapterActivity::class.java))
        // Starting the scenario closes the intro and records a single scenario_progresses row, for
        // scenario 6001.
        assertTrue(detail.isFinishing)
        assertEquals(listOf(6001), rule.backend.rows("scenario_progresses").map { it["scenario_id"].asInt })
        val scenarioSections = scenarioChapters.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Scene 1 Meeting the team", text(row(scenarioSections, 0), R.id.chapterTitleTextView))
        // Two scene headers, both collapsed. Expanding the first puts its second section, 6002, at
        // position 2, and that section opens the video screen.
        assertEquals(2, scenarioSections.adapter!!.itemCount)
        row(scenarioSections, 0).performClick()
        row(scenarioSections, 2).performClick()
        assertEquals(6002, sectionOf(started(scenarioChapters, UnderstandingActivity::class.java)).id)
        // The scenario icon reopens the intro without its start button.
        scenarioChapters.findViewById<View>(R.id.appBarScenarioImageView).performClick()
        val intro = open(ScenarioDetailActivity::class.java, started(scenarioChapters, ScenarioDetailActivity::class.java))
        assertEquals(View.GONE, intro.findViewById<View>(R.id.startButton).visibility)

        // Once started, the scenario opens its chapters directly.
        row(list, 1).performClick()
        val again = open(ChooseScenarioActivity::class.java, waitForStart(courses, ChooseScenarioActivity::class.java))
        row(again.findViewById(R.id.recyclerView), 0).performClick()
        // Only the started class is asserted; the scenario_progresses row recorded above is what
        // skips the intro.
        waitForStart(again, ChooseScenarioChapterActivity::class.java)
    }

    /**
     * In unpaid course 2, the second scenario is masked and offers the shop, while the first is
     * free and can be started. A direct API call then checks that the server refuses to start
     * 6002.
     */
    @Test
    fun unpaidScenarioCourseOpensItsFreeScenarioAndOffersTheShopForTheOthers() {
        rule.signIn()
        // blockingFirst waits for the reply, giving a Course to build the intro intent with.
        val course = rule.app.component.apiService().getCourse(2).blockingFirst()
        val detail = open(CourseDetailActivity::class.java, CourseDetailActivity.createIntent(rule.app, course))
        detail.findViewById<View>(R.id.startCourseButton).performClick()
        val scenarios = open(ChooseScenarioActivity::class.java, waitForStart(detail, ChooseScenarioActivity::class.java))
        val list = scenarios.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.maskView).visibility)
        row(list, 1).performClick()
        assertNull(shadowOf(scenarios).nextStartedActivity)
        clickDialogItem(R.string.choose_chapter_course_shopping_dialog_title, R.string.choose_chapter_course_shopping_dialog_action_shopping)
        assertEquals(Intent.ACTION_VIEW, shadowOf(scenarios).nextStartedActivity.action)

        row(list, 0).performClick()
        val intro = open(ScenarioDetailActivity::class.java, started(scenarios, ScenarioDetailActivity::class.java))
        intro.findViewById<View>(R.id.startButton).performClick()
        waitForStart(intro, ChooseScenarioChapterActivity::class.java)
        // The server refuses to start the scenario that is not free.
        val refused = rule.app.component.apiService().postScenarioProgresses("6002").test()
        refused.awaitTerminalEvent()
        assertEquals("403 | Buy the course to open this scenario", refused.errors().single().message)
    }

    /**
     * Resume flow. One finished step leaves section 104 partly done, so the chapter list prompts
     * to continue and opens 104. In the scenario course, Completed on review section 6003 leads to
     * the review screen and leaves bluemelo at 0. The scenario list's prompt names the scenario
     * and leads through its chapters to 6003.
     */
    @Test
    fun aSectionLeftAfterOneStepIsOfferedForResumingAndContinueReopensIt() {
        val user = rule.signIn()
        rule.markPaid(1)
        rule.markPaid(2)
        val api = rule.app.component.apiService()
        val course = api.getCourse(1).blockingFirst()
        // The learner watches the video of 2-1 and taps Completed: one step of four, no reward.
        assertNull(completeVideo(course, api.getSection(104).blockingFirst()))
        val chaptersIntent = ChooseChapterActivity.createIntent(rule.app, course, api.getChapterModel(1).blockingFirst())
        // Left before the section comes, the screen prompts nothing afterwards.
        synchronized(rule.backend) { Robolectric.buildActivity(ChooseChapterActivity::class.java, chaptersIntent).setup().pause().stop().destroy() }
        Thread.sleep(500)
        idle()
        assertNull(ShadowAlertDialog.getLatestDialog())
        // The same intent opened normally; this time the resume prompt appears once the reply is
        // in.
        val chapters = open(ChooseChapterActivity::class.java, chaptersIntent)
        waitFor { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
        clickDialogItem(R.string.choose_chapter_learning_progresses_dialog_title, R.string.choose_chapter_learning_progresses_dialog_action_okay)
        assertEquals(104, sectionOf(started(chapters, FourStepLeadingActivity::class.java)).id)

        // Completed under a review section's video leads on to the review and adds nothing to the
        // total. In a scenario course the prompt names the scenario too, and opens its chapters at the section.
        val scenarioCourse = api.getCourse(2).blockingFirst()
        // The !! requires that a screen was started; its class must be the review screen.
        assertEquals(ReviewActivity::class.java.name, completeVideo(scenarioCourse, api.getSection(6003).blockingFirst())!!.component!!.className)
        assertEquals(0, user["bluemelo"].asInt)
        val scenarios = open(ChooseScenarioActivity::class.java, ChooseScenarioActivity.createIntent(rule.app, scenarioCourse, api.getScenarioModel(2).blockingFirst()))
        // The scenario prompt is recognised by its message containing the scenario title.
        waitFor { ShadowAlertDialog.getLatestDialog()?.findViewById<TextView>(R.id.messageTextView)?.text?.contains("Your first day") == true }
        clickDialogItem(R.string.choose_scenario_learning_progresses_dialog_title, R.string.choose_chapter_learning_progresses_dialog_action_okay)
        val scenarioChapters = open(ChooseScenarioChapterActivity::class.java, waitForStart(scenarios, ChooseScenarioChapterActivity::class.java))
        assertEquals(6003, sectionOf(started(scenarioChapters, UnderstandingActivity::class.java)).id)
    }

    /**
     * An unknown token makes the course list fail with the server's 401 message and close itself.
     * Course 3 has no chapters, so Start shows a toast and opens nothing.
     */
    @Test
    fun aFailedCourseListClosesTheScreenAndACourseWithoutChaptersSaysSo() {
        // Stored directly rather than through signIn, so the backend has no user with this token.
        rule.app.component.jellaSp().common.setAuthToken("expired")
        val courses = open(ChooseCourseActivity::class.java, ChooseCourseActivity.createIntent(rule.app))
        waitFor { courses.isFinishing }
        assertEquals("401 | Please sign in again", ShadowToast.getTextOfLatestToast())

        rule.signIn()
        val course = rule.app.component.apiService().getCourse(3).blockingFirst()
        val detail = open(CourseDetailActivity::class.java, CourseDetailActivity.createIntent(rule.app, course))
        detail.findViewById<View>(R.id.startCourseButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == rule.app.getString(R.string.course_detail_no_chapter) }
        assertNull(shadowOf(detail).nextStartedActivity)
    }

    /** Opens the section's video screen and taps Completed; answers the screen it started, if any. */
    private fun completeVideo(course: Course, section: Section): Intent? {
        // Completed is tapped only after progressView has turned GONE, and the method waits for
        // the screen to finish before reading what it started.
        val screen = open(UnderstandingActivity::class.java, UnderstandingActivity.createIntent(rule.app, course, section))
        waitFor { screen.findViewById<View>(R.id.progressView).visibility == View.GONE }
        screen.findViewById<View>(R.id.completedButton).performClick()
        waitFor { screen.isFinishing }
        // null when the screen finished without starting another.
        return shadowOf(screen).nextStartedActivity
    }

    /**
     * Resolves the colour resource to the ARGB int that a ColorDrawable reports, so the two
     * compare directly.
     */
    private fun color(id: Int) = rule.app.getColor(id)

    /**
     * The cast fails if the view's background is anything but a plain colour drawable.
     */
    private fun background(view: View, id: Int) = (view.findViewById<View>(id).background as ColorDrawable).color

    /**
     * setup drives the activity through create, start and resume; the idle then runs work posted
     * to the main looper during those steps.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 10 ms: each pass runs what has reached the main looper, then checks the
     * condition. After 5 seconds it throws AssertionError, so a stalled request fails the test
     * instead of hanging it. The condition still gets one last check after the deadline.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(10)
        }
    }

    /**
     * Pops the next intent without waiting, and fails if none was started or it targets another
     * class.
     */
    private fun started(activity: Activity, type: Class<*>): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return intent
    }

    /**
     * Waits up to the waitFor limit for any started intent, then requires the first one found to
     * be of the given type, so an earlier unrelated start fails the check.
     */
    private fun waitForStart(activity: Activity, type: Class<*>): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        assertEquals(type.name, intent!!.component?.className)
        return intent!!
    }

    /** The row at an adapter position, after laying the list out. */
    private fun row(list: RecyclerView, position: Int): View {
        idle()
        // An exact 480 by 4000 pixel size makes the list bind rows tall enough to cover the
        // positions these tests reach, so findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // !! fails the test when the position has no bound row, e.g. one past the item count.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the section parcelable under the literal key EXTRA_SECTION.
     */
    private fun sectionOf(intent: Intent) = intent.getParcelableExtra<Section>("EXTRA_SECTION")!!

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Checks that the dialog shows and that its title matches, then finds the choice by its
     * resolved string rather than by position and clicks it. first throws if no item has that
     * text.
     */
    private fun clickDialogItem(title: Int, item: Int) {
        val dialog = ShadowAlertDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(rule.app.getString(title), text(dialog.window!!.decorView, R.id.titleTextView))
        val items = dialog.findViewById<RecyclerView>(R.id.alertRecyclerView)
        val index = (0 until items.adapter!!.itemCount).first { text(row(items, it), R.id.itemTextView) == rule.app.getString(item) }
        row(items, index).performClick()
        idle()
    }
}
