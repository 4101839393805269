/*
 * Runs one stage of a section's four-step lesson (observation, imitation or verification). It
 * loads that stage's list of steps from the API, then shows each step as a source fragment paired
 * with a test fragment. The fragments drive progress through EventBus: NextFourStep moves
 * fourStepPosition forward, and on the last step it posts learning progress, may open a reward
 * screen, and then finishes. VideoStatus, ProgressViewOperation and AnswersNoneItems events toggle
 * the fullscreen button and the progress view, and open error dialogs. The NextFourStep handler
 * indexes into fourStepList, so that lateinit list must be loaded before the event arrives.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.app.ProgressViewOperation
import com.zenlemex.jellaandroid.model.app.RewardType
import com.zenlemex.jellaandroid.model.app.VideoOperation
import com.zenlemex.jellaandroid.model.app.VideoStatus
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.event.AnswersNoneItems
import com.zenlemex.jellaandroid.model.event.NextFourStep
import com.zenlemex.jellaandroid.model.event.UpdateChapterListFourStepsReward
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.zenlemex.jellaandroid.view.fragment.FourStepSourceArticleFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepSourceImageFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepSourceVimeoFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepSourceYoutubeFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestChoiceFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestShadowingFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestTypingFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestWriteFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_four_step.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FourStepActivity : BaseCourseActivity() {

    override fun entity(): BaseActivity {
        return this
    }

    companion object {
        private const val EXTRA_COURSE = "EXTRA_COURSE"
        private const val EXTRA_SECTION = "EXTRA_SECTION"
        private const val EXTRA_STATUS = "EXTRA_STATUS"

        /**
         * The status travels as its enum name and is parsed back with FourStepStatus.valueOf in
         * onCreate, so the name must match a constant exactly. The course and section travel as
         * parcelables.
         */
        fun createIntent(context: Context, course: Course, section: Section, fourStepStatus: FourStepStatus): Intent {
            return Intent(context, FourStepActivity::class.java).also { intent ->
                intent.putExtra(EXTRA_COURSE, course)
                intent.putExtra(EXTRA_SECTION, section)
                intent.putExtra(EXTRA_STATUS, fourStepStatus.name)
            }
        }
    }

    /**
     * Kept so it can be passed to RewardActivity when the last step earns a reward.
     */
    lateinit var course: Course

    lateinit var section: Section

    lateinit var fourStepStatus: FourStepStatus

    /**
     * Assigned only in the success callback of fetchFourStepModel.
     */
    private lateinit var fourStepList: ArrayList<FourStep>

    /**
     * Index of the step currently on screen. It starts at 0, only grows in the NextFourStep
     * handler, and equals fourStepList.size - 1 on the last step.
     */
    private var fourStepPosition = 0

    // ****************************************************************************************************
    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extras are read before setContentView because the title set below needs section.
        course = intent.getParcelableExtra(EXTRA_COURSE)
        section = intent.getParcelableExtra(EXTRA_SECTION)
        fourStepStatus = FourStepStatus.valueOf(intent.getStringExtra(EXTRA_STATUS))

        setContentView(R.layout.activity_four_step)

        appBarCloseImageView.setOnClickListener {
            onBackPressed()
        }

        appBarTitleTextView.text = section.title
        // The fullscreen button stays hidden and disabled until a VideoStatus.ready event arrives.
        appBarFullscreenImageView.visibility = View.INVISIBLE
        appBarFullscreenImageView.isEnabled = false

        // The result is delivered on the main thread after onCreate returns, so the register call
        // below still runs before any fragment exists to post events.
        fetchFourStepModel()

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // ****************************************************************************************************
    // Connect

    @SuppressLint("CheckResult")
    private fun fetchFourStepModel() {
        lateinit var observable: Observable<ArrayList<FourStep>>

        // Picks the endpoint for the stage. Verification loads demonstrations.
        when (fourStepStatus) {
            FourStepStatus.obervation -> {
                observable = appComponent().apiService().getObservationsV2(section.id)
            }
            FourStepStatus.imitation -> {
                observable = appComponent().apiService().getImitationsV2(section.id)
            }
            FourStepStatus.verification -> {
                observable = appComponent().apiService().getDemonstrationsV2(section.id)
            }
            else -> {
                // Any other status throws before a request is made.
                throw Exception()
            }
        }

        // Declared before assignment so the completion lambda can dispose its own subscription.
        // The subscription is also added to disposables.
        var disposable: Disposable? = null
        disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Shows the spinner and blocks touches while the request runs. doOnTerminate
                    // undoes both after either success or error.
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({ fourStepList ->
                    this.fourStepList = fourStepList

                    // Shows the step at fourStepPosition, which is 0 on the first load.
                    setupSourceFragment(fourStepList[fourStepPosition])
                    setupTestFragment(fourStepList[fourStepPosition])
                }, { ex ->
                    logE(ex)
                    toastShort(ex)

                    // On a failed load the screen closes, because there is no step to show.
                    finish()
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    // ****************************************************************************************************
    // Layout

    private fun setupSourceFragment(fourStep: FourStep) {
        // Maps the source type string to a fragment. An unknown type yields null, and the !! below
        // then throws.
        val fragment = when (fourStep.sourceType) {
            "youtube" -> {
                FourStepSourceYoutubeFragment.newInstance(fourStep)
            }
            "vimeo" -> {
                FourStepSourceVimeoFragment.newInstance(fourStep)
            }
            "image" -> {
                FourStepSourceImageFragment.newInstance(fourStep)
            }
            "article" -> {
                FourStepSourceArticleFragment.newInstance(fourStep)
            }
            else -> {
                null
            }
        }

        // replace swaps out the previous step's fragment in the same container.
        // commitAllowingStateLoss lets the commit go through even if it runs after the state has
        // been saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.sourceFragmentContainer, fragment!!)
                .commitAllowingStateLoss()
    }

    private fun setupTestFragment(fourStep: FourStep) {
        // For example, with 4 steps isLast is true only at position 3. The shadowing fragments are
        // not given this flag.
        val isLast = fourStepPosition == fourStepList.size - 1

        // Both choice types use the same fragment, and both shadowing speeds use the shadowing
        // fragment.
        val fragment = when (fourStep.testType) {
            "multiple_selection" -> {
                FourStepTestChoiceFragment.newInstance(fourStep, fourStepStatus, fourStepPosition, isLast)
            }
            "typing" -> {
                FourStepTestTypingFragment.newInstance(fourStep, fourStepStatus, fourStepPosition, isLast)
            }
            "slow_shadowing" -> {
                FourStepTestShadowingFragment.newInstance(fourStep, fourStepStatus, fourStepPosition)
            }
            "normal_shadowing" -> {
                FourStepTestShadowingFragment.newInstance(fourStep, fourStepStatus, fourStepPosition)
            }
            "writing" -> {
                FourStepTestWriteFragment.newInstance(fourStep, fourStepStatus, fourStepPosition, isLast)
            }
            "multiple_choice" -> {
                FourStepTestChoiceFragment.newInstance(fourStep, fourStepStatus, fourStepPosition, isLast)
            }
            else -> {
                null
            }
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.testFragmentContainer, fragment!!)
                .commitAllowingStateLoss()
    }

    /**
     * Offers three actions when a video fails: close the dialog, reload the video with
     * VideoOperation.reloadVideo, or skip the step with NextFourStep.
     */
    private fun showVideoErrorDialog() {
        // Stays null until the assignment below. The listeners read it only when clicked, which
        // can happen only after show().
        var dialog: DialogJellaAlert? = null
        val list = arrayListOf<JellaAlertRecyclerViewAdapter.AlertItem>()

        JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.error_video_notfound_dialog_action_1),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        dialog?.cancel()
                    }
                }).also {
            list.add(it)
        }

        JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.error_video_notfound_dialog_action_2),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        EventBus.getDefault().post(VideoOperation.reloadVideo)

                        dialog?.cancel()
                    }
                }).also {
            list.add(it)
        }

        JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.error_video_notfound_dialog_action_3),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        EventBus.getDefault().post(NextFourStep())

                        dialog?.cancel()
                    }
                }).also {
            list.add(it)
        }

        dialog = DialogJellaAlert(this,
                getString(R.string.error_video_notfound_dialog_title), getString(R.string.error_video_notfound_dialog_message), list).apply {
            // The dialog is not cancelable, so the user must pick one of the listed actions to
            // dismiss it.
            setCancelable(false)
            show()
        }
    }

    /**
     * Its only action skips to the next step by posting NextFourStep.
     */
    private fun showAnswersNoneItemDialog() {
        var dialog: DialogJellaAlert? = null
        val list = arrayListOf<JellaAlertRecyclerViewAdapter.AlertItem>()

        JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.error_answers_none_items_dialog_action),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        EventBus.getDefault().post(NextFourStep())

                        dialog?.cancel()
                    }
                }).also {
            list.add(it)
        }

        dialog = DialogJellaAlert(this,
                getString(R.string.error_answers_none_items_dialog_title), getString(R.string.error_answers_none_items_dialog_message), list).apply {
            setCancelable(false)
            show()
        }
    }

    // ****************************************************************************************************
    // EventBus

    @Subscribe
    fun onEvent(event: VideoStatus) {
        // ready turns on the fullscreen button, which then posts VideoOperation.fullScreen. error
        // opens the video error dialog. Other statuses are ignored.
        when (event) {
            VideoStatus.ready -> {
                appBarFullscreenImageView.visibility = View.VISIBLE
                appBarFullscreenImageView.isEnabled = true
                appBarFullscreenImageView.setOnClickListener {
                    EventBus.getDefault().post(VideoOperation.fullScreen)
                }
            }
            VideoStatus.error -> {
                showVideoErrorDialog()
            }
            else -> {

            }
        }
    }

    @Subscribe
    fun onEvent(event: ProgressViewOperation) {
        // Lets fragments toggle the spinner. Unlike the fetch calls, this does not block touches.
        when (event) {
            ProgressViewOperation.show -> {
                progressView.visibility = View.VISIBLE
            }
            ProgressViewOperation.gone -> {
                progressView.visibility = View.GONE
            }
            else -> {

            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onEvent(event: NextFourStep) {
        // The button is hidden again for every step until the next step's video reports ready.
        appBarFullscreenImageView.visibility = View.INVISIBLE
        appBarFullscreenImageView.isEnabled = false

        // For example, with 3 steps, NextFourStep at position 2 completes the stage. At positions
        // 0 or 1 it advances and rebuilds both fragments.
        if (fourStepPosition == fourStepList.size - 1) {
            updateLearningProgressesAndCheckToReward()
        } else {
            fourStepPosition++

            setupSourceFragment(fourStepList[fourStepPosition])
            setupTestFragment(fourStepList[fourStepPosition])
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onEvent(event: AnswersNoneItems) {
        showAnswersNoneItemDialog()
    }

    // ****************************************************************************************************
    // Connect

    @SuppressLint("CheckResult")
    private fun updateLearningProgressesAndCheckToReward() {
        // Holds the reward flag from before this stage was posted. forEach overwrites it on each
        // item, so only the last item counts, and an empty list leaves it false.
        var oldReward = false

        var disposable: Disposable? = null
        // The GET and the POST are chained with flatMap, so the post is sent only after the
        // previous progress has been read. Both run on the io scheduler.
        disposable = appComponent().apiService().getLearningProgresses(section.id)
                .flatMap { learningProgressList ->
                    learningProgressList.forEach {
                        oldReward = it.reward
                    }

                    // Sends the stage's enum name as the completed step type.
                    appComponent().apiService().postLearningProgresses(section.id, fourStepStatus.name, null)
                }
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
                .subscribe({ model ->
                    val reward = model.learningProgress.reward

                    // Opens the reward screen only when the reward changes from false to true, so
                    // finishing an already rewarded section again shows nothing.
                    if (oldReward.not() && reward) {
                        startActivity(RewardActivity.createIntent(this, course, RewardType.FourSteps, model))
                    }

                    // Sends the updated progress so the chapter list can refresh. The activity
                    // then finishes whether or not a reward was shown.
                    EventBus.getDefault().post(UpdateChapterListFourStepsReward(model.learningProgress))

                    finish()
                }, { ex ->
                    logE(ex)
                    // On error the activity stays on the last step. Another NextFourStep event
                    // retries the update.
                    toastShort(ex)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }
}
