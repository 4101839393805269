/*
 * Shows a course's chapters as an expandable list of sections, and sends list taps and
 * notification launches to the learning screens. The companion builders put the course and chapter
 * model into the intent; notification launches also add a section and a flag. onCreate reads these
 * extras, builds the groups with generateChapterGroupList and gives them to the adapter. Reward
 * events from EventBus update the matching sections in the same chapter list and rebuild the
 * groups. For a fresh, non-notification launch of a paid course, checkLastLearningProgress fetches
 * the last unrewarded section and offers to resume it.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.ImitationStepTemporary
import com.zenlemex.jellaandroid.model.app.ReviewStepTemporary
import com.zenlemex.jellaandroid.model.app.SectionDisplay
import com.zenlemex.jellaandroid.model.backend.Chapter
import com.zenlemex.jellaandroid.model.backend.ChapterModel
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LearningProgress
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.event.UpdateChapterListFourStepsReward
import com.zenlemex.jellaandroid.model.event.UpdateChapterListReviewReward
import com.zenlemex.jellaandroid.utils.comparator.ChapterComparator
import com.zenlemex.jellaandroid.view.adapter.ChapterExpandableRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaDividerItemDecoration
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_choose_chapter.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Subscription results in this class are not kept as fields. The only handle kept is the local one
 * inside checkLastLearningProgress, which the screen's disposables also hold until it is destroyed.
 */
@SuppressLint("CheckResult")
class ChooseChapterActivity : BaseActivity() {

    companion object {

        /**
         * Every builder sets the course and chapter model. The notification builders also set
         * EXTRA_SECTION and one boolean flag. onCreate checks the flags with hasExtra, so only
         * their presence matters, not their value.
         */
        private const val EXTRA_COURSE = "EXTRA_COURSE"
        private const val EXTRA_CHAPTER_MODEL = "EXTRA_CHAPTER_MODEL"
        private const val EXTRA_FROM_PUSH_IMITATION = "EXTRA_FROM_PUSH_IMITATION"
        private const val EXTRA_FROM_PUSH_REVIEW = "EXTRA_FROM_PUSH_REVIEW"
        private const val EXTRA_SECTION = "EXTRA_SECTION"

        /**
         * Normal entry with no section or flag, so onCreate reaches the else branch and may offer
         * to resume the last section.
         */
        fun createIntent(context: Context, course: Course, chapterModel: ChapterModel): Intent {
            val intent = Intent(context, ChooseChapterActivity::class.java)
            intent.putExtra(EXTRA_COURSE, course)
            intent.putExtra(EXTRA_CHAPTER_MODEL, chapterModel)
            return intent
        }

        /**
         * onCreate opens FourStepLeadingActivity with this section at once, on top of the chapter
         * list.
         */
        fun createIntentFromPushImitation(context: Context, imitationStepTemporary: ImitationStepTemporary): Intent {
            val intent = Intent(context, ChooseChapterActivity::class.java)
            intent.putExtra(EXTRA_COURSE, imitationStepTemporary.course)
            intent.putExtra(EXTRA_CHAPTER_MODEL, imitationStepTemporary.chapterModel)
            intent.putExtra(EXTRA_SECTION, imitationStepTemporary.section)
            intent.putExtra(EXTRA_FROM_PUSH_IMITATION, true)
            return intent
        }

        /**
         * onCreate opens ReviewActivity with this section at once, on top of the chapter list.
         */
        fun createIntentFromPushReview(context: Context, reviewStepTemporary: ReviewStepTemporary): Intent {
            val intent = Intent(context, ChooseChapterActivity::class.java)
            intent.putExtra(EXTRA_COURSE, reviewStepTemporary.course)
            intent.putExtra(EXTRA_CHAPTER_MODEL, reviewStepTemporary.chapterModel)
            intent.putExtra(EXTRA_SECTION, reviewStepTemporary.section)
            intent.putExtra(EXTRA_FROM_PUSH_REVIEW, true)
            return intent
        }

    }

    /**
     * Set in onCreate from the intent and read later by the event handlers and dialogs. Reading
     * them before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var course: Course
    lateinit var chapterModel: ChapterModel
    /**
     * Created once in onCreate. The event handlers replace its groups through resetItem and never
     * build a new adapter.
     */
    lateinit var adapter: ChapterExpandableRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The course is read before setContentView because the app bar title uses it.
        course = intent.getParcelableExtra(EXTRA_COURSE)

        chapterModel = intent.getParcelableExtra(EXTRA_CHAPTER_MODEL)

        setContentView(R.layout.activity_choose_chapter)

        // Set app bar.

        // Back touch area.

        appBarBackImageView.setOnClickListener {
            onBackPressed()
        }

        // Title.

        appBarTitleTextView.text = course.title

        // Initialize view.

        val chapterGroupList = generateChapterGroupList(chapterModel.chapters)

        // The adapter supplies the lock flag. A locked section in a paid course only shows a
        // toast, and a locked section in an unpaid course offers the shop dialog. An unlocked
        // section opens a screen chosen by its sectionType.
        adapter = ChapterExpandableRecyclerViewAdapter(this, course, chapterGroupList, object : ChapterExpandableRecyclerViewAdapter.SectionHolderClickListener {

            override fun onClick(view: View, chapter: Chapter, sectionDisplay: SectionDisplay, sectionIndex: Int, isLock: Boolean) {

                if (isLock) {

                    if (course.isPaid) {

                        toastShort(R.string.course_detail_no_chapter)

                    } else {

                        showShoppingDialog(course)

                    }

                } else {

                    // "intro" and "review" both open UnderstandingActivity. Any other type string
                    // matches no branch, so the tap does nothing.
                    when (sectionDisplay.section.sectionType) {

                        "intro", "review" -> {

                            startActivity(UnderstandingActivity.createIntent(this@ChooseChapterActivity, course, sectionDisplay.section))

                        }

                        "four_steps" -> {

                            startActivity(FourStepLeadingActivity.createIntent(this@ChooseChapterActivity, course, sectionDisplay.section))

                        }

                    }

                }

            }

        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(JellaDividerItemDecoration(this))
        recyclerView.adapter = adapter

        // Handle push.

        when {

            // A recreated screen has already opened its push target or offered the resume prompt.
            savedInstanceState != null -> {
            }

            // The branches are tested in order. Saved state comes first, so recreation does not
            // reopen anything. The imitation flag is tested before the review flag, so if both
            // were set the imitation screen would open.
            intent.hasExtra(EXTRA_FROM_PUSH_IMITATION) -> {

                val section: Section = intent.getParcelableExtra(EXTRA_SECTION)
                startActivity(FourStepLeadingActivity.createIntent(this, course, section))

            }

            intent.hasExtra(EXTRA_FROM_PUSH_REVIEW) -> {

                val section: Section = intent.getParcelableExtra(EXTRA_SECTION)
                startActivity(ReviewActivity.createIntent(this, course, section))

            }

            else -> {

                // Only a fresh launch that did not come from a notification gets here.
                checkLastLearningProgress(course, chapterModel.lastLearningProgress)

            }

        }

        // Subscribe event bus.

        EventBus.getDefault().register(this)

    }

    /**
     * Pairs with the registration at the end of onCreate. Without it, the default bus would keep
     * delivering events to this destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: UpdateChapterListFourStepsReward) {

        // Every section whose id matches receives the new learning progress. If none matches, the
        // data stays the same, but the groups are still rebuilt.
        for (chapter in chapterModel.chapters) {
            for (section in chapter.sections) {
                if (section.id == event.learningProgress.sectionId) {
                    section.learningProgress = event.learningProgress
                }
            }
        }

        val chapterGroupList = generateChapterGroupList(chapterModel.chapters)

        adapter.resetItem(chapterGroupList)

    }

    /**
     * Works like the learning-progress handler, but replaces reviewProgress on the matching
     * sections.
     */
    @Subscribe
    fun onEvent(event: UpdateChapterListReviewReward) {

        for (chapter in chapterModel.chapters) {
            for (section in chapter.sections) {
                if (section.id == event.reviewProgress.sectionId) {
                    section.reviewProgress = event.reviewProgress
                }
            }
        }

        val chapterGroupList = generateChapterGroupList(chapterModel.chapters)

        adapter.resetItem(chapterGroupList)

    }

    /**
     * Collections.sort reorders the caller's list in place, so chapterModel.chapters itself ends
     * up in ChapterComparator order. Each chapter becomes one group, and each section keeps its
     * own title as the display text. An empty chapter list gives an empty group list.
     */
    private fun generateChapterGroupList(chapterList: ArrayList<Chapter>): ArrayList<ChapterExpandableRecyclerViewAdapter.ChapterGroup> {

        // Sort based on chapters.

        Collections.sort(chapterList, ChapterComparator())

        // Generate chapter group list.

        val chapterGroupList = ArrayList<ChapterExpandableRecyclerViewAdapter.ChapterGroup>()

        for (chapter in chapterList) {

            val sectionDisplays = ArrayList<SectionDisplay>()

            chapter.sections.forEach {
                sectionDisplays.add(SectionDisplay(it.title, it))
            }

            val chapterGroup = ChapterExpandableRecyclerViewAdapter.ChapterGroup(chapter, sectionDisplays)

            chapterGroupList.add(chapterGroup)

        }

        return chapterGroupList

    }

    /**
     * A request is made only when all three hold: the course is paid, a last progress exists, and
     * its reward is false. For example, a progress with reward true, or any unpaid course, makes
     * no request and shows no dialog.
     */
    private fun checkLastLearningProgress(course: Course, lastLearningProgress: LearningProgress?) {

        if (course.isPaid) {

            if (lastLearningProgress != null && !lastLearningProgress.reward) {

                var disposable: Disposable? = null

                disposable = appComponent().apiService()

                    .getSection(lastLearningProgress.sectionId)

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .doOnSubscribe {
                        // Shows the spinner and blocks touch while the request runs. doOnTerminate
                        // undoes both on completion or error, but it does not run if the
                        // subscription is disposed first.
                        progressView.visibility = View.VISIBLE
                        enableTouch(false)
                    }
                    .doOnTerminate {
                        progressView.visibility = View.GONE
                        enableTouch(true)
                    }

                    .subscribe(Consumer {

                        // Opens one resume dialog for each section that is emitted.
                        showLearningProgressesDialog(it)

                    }, Consumer {

                        // A failure is logged and shown as a toast. No dialog appears, and
                        // doOnTerminate still restores the screen.
                        logE(it)
                        toastShort(it)

                    }, Action {

                        // Release the subscription once the request completes.
                        disposable?.dispose()

                    }).also { disposables.add(it) }

            }

        }

    }

    /**
     * The confirm action opens a screen chosen by section type, with the same routing as a list
     * tap. Cancel does nothing. The dialog message includes the section title.
     */
    private fun showLearningProgressesDialog(section: Section) {

        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()

        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_learning_progresses_dialog_action_okay), object : JellaAlertRecyclerViewAdapter.HolderClickListener {

            override fun onClick(view: View, position: Int) {

                when (section.sectionType) {

                    "intro", "review" -> {

                        startActivity(UnderstandingActivity.createIntent(this@ChooseChapterActivity, course, section))

                    }

                    "four_steps" -> {

                        startActivity(FourStepLeadingActivity.createIntent(this@ChooseChapterActivity, course, section))

                    }

                }

            }

        }))

        // The empty handler makes this item a plain cancel choice.
        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_learning_progresses_dialog_action_cancel), object : JellaAlertRecyclerViewAdapter.HolderClickListener {

            override fun onClick(view: View, position: Int) {

            }

        }))

        val dialog = DialogJellaAlert(
                this,
                getString(R.string.choose_chapter_learning_progresses_dialog_title),
                getString(R.string.choose_chapter_learning_progresses_dialog_message, section.title),
                alertItems
        )

        dialog.show()

    }

    /**
     * The first action leaves the app for the shop page, and the second does nothing.
     */
    private fun showShoppingDialog(course: Course) {

        val alertItems = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()

        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_shopping), object : JellaAlertRecyclerViewAdapter.HolderClickListener {

            override fun onClick(view: View, position: Int) {

                // ACTION_VIEW on an https Uri lets any app that handles web links open it. If no
                // such app exists, startActivity throws ActivityNotFoundException.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://shop.example")
                startActivity(intent)

            }

        }))

        alertItems.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.choose_chapter_course_shopping_dialog_action_cancel), object : JellaAlertRecyclerViewAdapter.HolderClickListener {

            override fun onClick(view: View, position: Int) {

            }

        }))

        val dialog = DialogJellaAlert(
                this,
                getString(R.string.choose_chapter_course_shopping_dialog_title),
                getString(R.string.choose_chapter_course_shopping_dialog_message),
                alertItems
                )

        dialog.show()

    }

}
