/*
 * Shows a scenario's chapters as an expandable list of sections and opens the screen that matches
 * a tapped section's type. Callers build the launch intent through one of the two companion
 * factories, which pack the course, scenario and chapter list, and optionally a section, as extras
 * that onCreate reads back. generateChapterGroupList sorts the chapters and wraps each section for
 * the adapter. The two EventBus handlers copy new progress onto matching sections and then rebuild
 * the groups the same way. The chapters list is shared state: sorting and progress updates change
 * it in place, and the adapter is re-fed from it after each event.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.SectionDisplay
import com.zenlemex.jellaandroid.model.backend.Chapter
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Scenario
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.event.UpdateChapterListFourStepsReward
import com.zenlemex.jellaandroid.model.event.UpdateChapterListReviewReward
import com.zenlemex.jellaandroid.utils.comparator.ChapterComparator
import com.zenlemex.jellaandroid.view.adapter.ChapterExpandableRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaDividerItemDecoration
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Collections

@SuppressLint("CheckResult")
class ChooseScenarioChapterActivity : BaseActivity() {

    lateinit var course: Course
    lateinit var scenario: Scenario
    /**
     * Chapter list from the intent; generateChapterGroupList reorders it in place and the event
     * handlers edit its sections, so it is the single source every adapter rebuild reads.
     */
    lateinit var chapters: ArrayList<Chapter>
    /**
     * Assigned in onCreate before the EventBus registration, so both event handlers find it
     * initialized when they call resetItem.
     */
    lateinit var adapter: ChapterExpandableRecyclerViewAdapter

    companion object {

        /**
         * These keys are shared by both factories and onCreate, so a write and its matching read
         * must use the same constant.
         */
        private const val EXTRA_COURSE = "EXTRA_COURSE"
        private const val EXTRA_SCENARIO = "EXTRA_SCENARIO"
        private const val EXTRA_CHAPTER_ARRAY_LIST = "EXTRA_CHAPTER_ARRAY_LIST"
        private const val EXTRA_SECTION = "EXTRA_SECTION"

        fun createIntent(context: Context, course: Course, scenario: Scenario, chapters: ArrayList<Chapter>): Intent {
            val intent = Intent(context, ChooseScenarioChapterActivity::class.java)

            intent.putExtra(EXTRA_COURSE, course)
            intent.putExtra(EXTRA_SCENARIO, scenario)
            intent.putParcelableArrayListExtra(EXTRA_CHAPTER_ARRAY_LIST, chapters)

            return intent
        }

        /**
         * Writes the same extras as createIntent plus one section; the presence of that section
         * makes onCreate open its screen right after the list is built.
         */
        fun createIntentFromLearningProgress(context: Context, course: Course, scenario: Scenario, chapters: ArrayList<Chapter>, section: Section): Intent {
            val intent = Intent(context, ChooseScenarioChapterActivity::class.java)

            intent.putExtra(EXTRA_COURSE, course)
            intent.putExtra(EXTRA_SCENARIO, scenario)
            intent.putParcelableArrayListExtra(EXTRA_CHAPTER_ARRAY_LIST, chapters)
            intent.putExtra(EXTRA_SECTION, section)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects the extras written by the companion factories; these reads have no fallback for
        // a missing value.
        course = intent.getParcelableExtra(EXTRA_COURSE)
        scenario = intent.getParcelableExtra(EXTRA_SCENARIO)
        chapters = intent.getParcelableArrayListExtra(EXTRA_CHAPTER_ARRAY_LIST)

        setContentView(R.layout.activity_choose_scenario_chapter)

        // setup appBar
        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        findViewById<TextView>(R.id.appBarTitleTextView).text = scenario.title

        findViewById<ImageView>(R.id.appBarScenarioImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(ScenarioDetailActivity.createIntent(this@ChooseScenarioChapterActivity, course, scenario, false))
            }
        })

        // setup recycler view
        val chapterGroupList = generateChapterGroupList(chapters)
        // The adapter reports the tapped section with its lock state; only unlocked taps reach
        // goToNextPage.
        adapter = ChapterExpandableRecyclerViewAdapter(this, course, chapterGroupList, object : ChapterExpandableRecyclerViewAdapter.SectionHolderClickListener {
            override fun onClick(view: View, chapter: Chapter, sectionDisplay: SectionDisplay, sectionIndex: Int, isLock: Boolean) {

                // locked sections: paid courses only notify, unpaid courses offer the shop
                if (isLock) {

                    if (course.isPaid) {
                        toastShort(R.string.course_detail_no_chapter)
                    } else {
                        showShoppingDialog(course)
                    }

                } else {

                    // sectionDisplay.section is the Section object wrapped in
                    // generateChapterGroupList, so progress edits from events are visible here.
                    goToNextPage(sectionDisplay.section)

                }
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@ChooseScenarioChapterActivity)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(JellaDividerItemDecoration(this@ChooseScenarioChapterActivity))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Runs after the adapter is attached, so the list is already in place behind the launched
        // screen when the user returns.
        if (intent.hasExtra(EXTRA_SECTION)) {

            goToNextPage(intent.getParcelableExtra(EXTRA_SECTION))
        }

        // register event bus
        EventBus.getDefault().register(this)
    }

    private fun goToNextPage(section: Section) {

        val sectionType = section.sectionType

        // Dispatches on the raw type string; review and intro both open UnderstandingActivity, and
        // any other value starts no screen, so the tap has no effect.
        when (sectionType) {

            "four_steps" -> startActivity(FourStepLeadingActivity.createIntent(this, course, section))

            "review" -> startActivity(UnderstandingActivity.createIntent(this, course, section))

            "intro" -> startActivity(UnderstandingActivity.createIntent(this, course, section))
        }
    }

    override fun onDestroy() {

        // unRegister event bus
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    /**
     * Copies the new learning progress onto every section whose id matches, then rebuilds all
     * groups and hands them to the adapter. For example, progress for section 12 updates that
     * section in whichever chapter holds it; if no id matches, the list is still rebuilt
     * unchanged.
     */
    @Subscribe
    fun onEvent(event: UpdateChapterListFourStepsReward) {

        for (chapter in chapters) {

            for (section in chapter.sections) {

                if (section.id == event.learningProgress.sectionId) {

                    section.learningProgress = event.learningProgress
                }
            }
        }

        val chapterGroupList = generateChapterGroupList(chapters)

        adapter.resetItem(chapterGroupList)
    }

    /**
     * Same flow as the handler above, but it writes reviewProgress from the review event.
     */
    @Subscribe
    fun onEvent(event: UpdateChapterListReviewReward) {

        for (chapter in chapters) {

            for (section in chapter.sections) {

                if (section.id == event.reviewProgress.sectionId) {

                    section.reviewProgress = event.reviewProgress
                }
            }
        }

        val chapterGroupList = generateChapterGroupList(chapters)

        adapter.resetItem(chapterGroupList)
    }

    // Expandable RecyclerView
    private fun generateChapterGroupList(chapterList: ArrayList<Chapter>): ArrayList<ChapterExpandableRecyclerViewAdapter.ChapterGroup> {

        // Sorts the caller's list in place with ChapterComparator, so the chapters field itself
        // takes this order and later rebuilds start from it.
        Collections.sort(chapterList, ChapterComparator())

        val chapterGroupList: ArrayList<ChapterExpandableRecyclerViewAdapter.ChapterGroup> = ArrayList()

        (0 until chapterList.size)
                .map {

                    // Walks the sorted list by index; each chapter yields exactly one group, in
                    // sort order.
                    chapterList[it]
                }
                .forEach { chapter ->

                    val sectionDisplayList = ArrayList<SectionDisplay>()

                    // Sections keep their order within the chapter, and each is wrapped with its
                    // own title as the display text.
                    chapter.sections.mapTo(sectionDisplayList) { section: Section ->

                        SectionDisplay(section.title, section)
                    }

                    val chapterGroup = ChapterExpandableRecyclerViewAdapter.ChapterGroup(chapter, sectionDisplayList)

                    chapterGroupList.add(chapterGroup)
                }

        return chapterGroupList
    }

    /**
     * Reached only for locked sections of an unpaid course; builds a two-item alert with a shop
     * action and a cancel action.
     */
    private fun showShoppingDialog(course: Course) {

        val alertItemList: ArrayList<JellaAlertRecyclerViewAdapter.AlertItem> = ArrayList()
        alertItemList.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_shopping), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {

                // Opens the shop page in whichever app handles ACTION_VIEW for this URI.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example"))
                startActivity(browserIntent)
            }
        }))
        alertItemList.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_cancel), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            // Cancel adds no behaviour of its own.
            override fun onClick(view: View, position: Int) {

            }
        }))

        // The title and message come from string resources, and the items appear in the order they
        // were added.
        val dialogJellaAlert = DialogJellaAlert(this, getString(R.string.choose_chapter_course_shopping_dialog_title), getString(R.string.choose_chapter_course_shopping_dialog_message), alertItemList)
        dialogJellaAlert.show()
    }
}
