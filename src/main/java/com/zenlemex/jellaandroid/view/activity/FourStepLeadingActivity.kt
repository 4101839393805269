/*
 * Shows one section's four-step learning screen: it reads the course and section from the
 * launching Intent, then draws the reward banner, the per-step completion icons and which step
 * buttons are enabled, all from the section's learning progress. It then asks the API service
 * which steps are being followed and shows or hides a marker for each step. When an
 * UpdateChapterListFourStepsReward event arrives, the same three setup methods run again with the
 * event's progress, so the screen keeps up with progress made in the step screens. Launch it
 * through createIntent, because onCreate needs both extras.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LearningProgress
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.event.UpdateChapterListFourStepsReward

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FourStepLeadingActivity : BaseActivity() {

    /**
     * Assigned from Intent extras at the start of onCreate, before any view work; reading either
     * one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var course: Course
    lateinit var section: Section

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras must be present, as createIntent puts them. A missing extra comes back as
        // null and fails on assignment to these non-null properties.
        this.course = intent.getParcelableExtra(EXTRA_COURSE)
        this.section = intent.getParcelableExtra(EXTRA_SECTION)

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_four_step_leading)

        // setupViews
        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.appBarTitleTextView).text = section.title

        // The first render uses the progress stored in the Intent's section. Later changes come
        // only through onEvent.
        setupReward(section.learningProgress)
        setupProgress(section.learningProgress)
        setupFourStepsButtonEnabled(section.learningProgress)

        findViewById<LinearLayout>(R.id.observationButton).setOnClickListener {
            // Observation and the last two steps share FourStepActivity and differ only by the
            // FourStepStatus passed. Understanding opens its own activity.
            startActivity(FourStepActivity.createIntent(this, course, section, FourStepStatus.obervation))
        }

        findViewById<LinearLayout>(R.id.understandingButton).setOnClickListener {
            startActivity(UnderstandingActivity.createIntent(this, course, section))
        }

        findViewById<LinearLayout>(R.id.imitationButton).setOnClickListener {
            startActivity(FourStepActivity.createIntent(this, course, section, FourStepStatus.imitation))
        }

        findViewById<LinearLayout>(R.id.verificationButton).setOnClickListener {
            startActivity(FourStepActivity.createIntent(this, course, section, FourStepStatus.verification))
        }

        // Started after the views exist, because its callbacks change progressView and the
        // following views.
        fetchFollowing()

        // Registration lasts from here to onDestroy, so events posted while the screen is in the
        // background still update its views.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: UpdateChapterListFourStepsReward) {
        // Redraws from the event's progress. The section field keeps the progress it had at
        // launch.
        setupReward(event.learningProgress)
        setupProgress(event.learningProgress)
        setupFourStepsButtonEnabled(event.learningProgress)
    }

    private fun setupFourStepsButtonEnabled(learningProgress: LearningProgress?) {
        // Any recorded step unlocks all four buttons. For example, status ["imitation"] enables
        // all four, while null progress or an empty status leaves only observation clickable.
        if (learningProgress != null && learningProgress.status.size > 0) {
            findViewById<LinearLayout>(R.id.observationButton).isEnabled = true
            findViewById<LinearLayout>(R.id.understandingButton).isEnabled = true
            findViewById<LinearLayout>(R.id.imitationButton).isEnabled = true
            findViewById<LinearLayout>(R.id.verificationButton).isEnabled = true
        }
        else {
            findViewById<LinearLayout>(R.id.observationButton).isEnabled = true
            findViewById<LinearLayout>(R.id.understandingButton).isEnabled = false
            findViewById<LinearLayout>(R.id.imitationButton).isEnabled = false
            findViewById<LinearLayout>(R.id.verificationButton).isEnabled = false
        }

    }

    private fun setupProgress(learningProgress: LearningProgress?) {
        if (learningProgress == null) {
            findViewById<ImageView>(R.id.observationRewardImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.understandingRewardImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.imitationRewardImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.verificationRewardImageView).visibility = View.GONE
        }
        else {
            // Each icon is checked on its own against the status strings. For example, status
            // ["obervation", "verification"] shows those two icons and hides understanding and
            // imitation.
            if (learningProgress.status.contains("obervation")) {
                findViewById<ImageView>(R.id.observationRewardImageView).visibility = View.VISIBLE
            }
            else {
                findViewById<ImageView>(R.id.observationRewardImageView).visibility = View.GONE
            }

            if (learningProgress.status.contains("understanding")) {
                findViewById<ImageView>(R.id.understandingRewardImageView).visibility = View.VISIBLE
            }
            else {
                findViewById<ImageView>(R.id.understandingRewardImageView).visibility = View.GONE
            }

            if (learningProgress.status.contains("imitation")) {
                findViewById<ImageView>(R.id.imitationRewardImageView).visibility = View.VISIBLE
            }
            else {
                findViewById<ImageView>(R.id.imitationRewardImageView).visibility = View.GONE
            }

            if (learningProgress.status.contains("verification")) {
                findViewById<ImageView>(R.id.verificationRewardImageView).visibility = View.VISIBLE
            }
            else {
                findViewById<ImageView>(R.id.verificationRewardImageView).visibility = View.GONE
            }
        }


    }

    private fun setupReward(learningProgress: LearningProgress?) {
        // A null progress counts the same as no reward: it gets the disabled icon, gray text and
        // the first tips string.
        if (learningProgress != null && learningProgress.reward) {
            findViewById<ImageView>(R.id.rewardImageView).setImageResource(R.drawable.ic_zenlemex)
            findViewById<TextView>(R.id.rewardTextView).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<TextView>(R.id.rewardTextView).text = getString(R.string.four_step_leading_reward_tips_2)
        }
        else {
            findViewById<ImageView>(R.id.rewardImageView).setImageResource(R.drawable.ic_zenlemex_disable)
            findViewById<TextView>(R.id.rewardTextView).setTextColor(ContextCompat.getColor(this, R.color.gray))
            findViewById<TextView>(R.id.rewardTextView).text = getString(R.string.four_step_leading_reward_tips_1)
        }
    }

    /**
     * Fetches per-step following flags for section.id. It runs once per onCreate, so an event does
     * not refresh these markers.
     */
    private fun fetchFollowing() {

        var disposable: Disposable? = null
        val service = appComponent().apiService()

        // The disposable is declared before assignment so the completion callback can dispose it.
        // It is released on completion, and dropped when the activity is destroyed.
        disposable = service.getSectionsFourStepFollowing(section.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The overlay and the touch block last for the whole request. doOnTerminate
                    // undoes them after either success or error, so neither path leaves the screen
                    // locked.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe(
                        {
                            // Each response flag maps to one following view. Understanding has no
                            // following view here, so the response is read only for the other
                            // three steps.
                            if (it.obervation) {
                                findViewById<LinearLayout>(R.id.observationFollowingView).visibility = View.VISIBLE
                            }
                            else {
                                findViewById<LinearLayout>(R.id.observationFollowingView).visibility = View.GONE
                            }

                            if (it.imitation) {
                                findViewById<LinearLayout>(R.id.imitationFollowingView).visibility = View.VISIBLE
                            }
                            else {
                                findViewById<LinearLayout>(R.id.imitationFollowingView).visibility = View.GONE
                            }

                            if (it.verification) {
                                findViewById<LinearLayout>(R.id.verificationFollowingView).visibility = View.VISIBLE
                            }
                            else {
                                findViewById<LinearLayout>(R.id.verificationFollowingView).visibility = View.GONE
                            }
                        },
                        {
                            // A failed request logs the error, shows it briefly and closes the
                            // screen, so the user returns to the previous screen.
                            logE(it)
                            toastShort(it)
                            finish()
                        },
                        {
                            disposable?.dispose()
                        }
                ).also { disposables.add(it) }
    }

    companion object {

        private val EXTRA_COURSE = "EXTRA_COURSE"
        private val EXTRA_SECTION = "EXTRA_SECTION"

        /**
         * Puts both Parcelable extras under the keys onCreate reads, which is the only way shown
         * to give this activity its course and section.
         */
        fun createIntent(context: Context, course: Course, section: Section): Intent {
            val intent = Intent(context, FourStepLeadingActivity::class.java)
            intent.putExtra(EXTRA_COURSE, course)
            intent.putExtra(EXTRA_SECTION, section)
            return intent
        }
    }

}
