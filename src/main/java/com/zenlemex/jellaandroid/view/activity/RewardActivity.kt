/*
 * Shows a reward screen after a four-steps lesson, a review session or a word challenge, and
 * decides where its single button leads. A caller builds the Intent with one of the three
 * createIntent overloads, each storing the reward type's name plus one parcelable progress object.
 * onCreate turns the name back into a RewardType and reads only the extra that type's overload
 * wrote, then fills the shared views. Pressing the button closes the screen for lessons and
 * reviews; for challenges it first fetches learned-word progress, broadcasts it over EventBus and
 * closes only on success.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.RewardType
import com.zenlemex.jellaandroid.model.backend.ChallengeDone
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.backend.LearnedWordProgress
import com.zenlemex.jellaandroid.model.backend.LearningProgressModel
import com.zenlemex.jellaandroid.model.backend.ReviewProgressModel
import com.zenlemex.jellaandroid.model.event.UpdateLearnWords
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

@SuppressLint("CheckResult")
class RewardActivity : BaseActivity() {

    companion object {
        private const val EXTRA_COURSE = "EXTRA_COURSE"
        private const val EXTRA_REWARD_TYPE = "EXTRA_REWARD_TYPE"
        private const val EXTRA_LEARNING_PROGRESS_MODEL = "EXTRA_LEARNING_PROGRESS_MODEL"
        private const val EXTRA_REVIEW_PROGRESS_MODEL = "EXTRA_REVIEW_PROGRESS_MODEL"
        private const val EXTRA_CHALLENGE_DONE = "EXTRA_CHALLENGE_DONE"

        fun createIntent(context: Context,
                         course: Course,
                         rewardType: RewardType,
                         learningProgressModel: LearningProgressModel): Intent {
            val intent = Intent(context, RewardActivity::class.java)
            intent.putExtra(EXTRA_COURSE, course)
            // The enum travels as its name (RewardType.Review becomes "Review") and onCreate
            // rebuilds it with valueOf, so the reward type and the extra written beside it must
            // stay paired.
            intent.putExtra(EXTRA_REWARD_TYPE, rewardType.name)
            intent.putExtra(EXTRA_LEARNING_PROGRESS_MODEL, learningProgressModel)
            return intent
        }

        fun createIntent(context: Context,
                         course: Course,
                         rewardType: RewardType,
                         reviewProgressModel: ReviewProgressModel): Intent {
            val intent = Intent(context, RewardActivity::class.java)
            intent.putExtra(EXTRA_COURSE, course)
            intent.putExtra(EXTRA_REWARD_TYPE, rewardType.name)
            intent.putExtra(EXTRA_REVIEW_PROGRESS_MODEL, reviewProgressModel)
            return intent
        }

        /**
         * This overload writes no course; only the WordChallenge branch of onCreate reads what it
         * stores.
         */
        fun createIntent(context: Context,
                         rewardType: RewardType,
                         challengeDone: ChallengeDone): Intent {
            val intent = Intent(context, RewardActivity::class.java)
            intent.putExtra(EXTRA_REWARD_TYPE, rewardType.name)
            intent.putExtra(EXTRA_CHALLENGE_DONE, challengeDone)
            return intent
        }
    }

    /**
     * Assigned at the start of onCreate, before the click listener that reads it again can run.
     */
    lateinit var rewardType: RewardType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen cannot be built without this extra, because every branch below depends on the
        // parsed type.
        rewardType = RewardType.valueOf(intent.getStringExtra(EXTRA_REWARD_TYPE))
        setContentView(R.layout.activity_reward)

        // Each branch reads a different extra, so a type passed with another overload's model
        // (e.g. FourSteps with a ReviewProgressModel) gets no parcelable and fails on the first
        // field access.
        when (rewardType) {
            RewardType.FourSteps -> {
                val learningProgressModel = intent.getParcelableExtra<LearningProgressModel>(EXTRA_LEARNING_PROGRESS_MODEL)

                findViewById<TextView>(R.id.userZenlemexTextView).text = learningProgressModel.userZenlemex.toString()
                findViewById<TextView>(R.id.titleTextView).text = getString(R.string.reward_tips_title_1)
                findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.reward_tips_subtitle_1)
                findViewById<ImageView>(R.id.rewardImageView).setImageResource(R.drawable.ic_reward_count_1)
                findViewById<MaterialButton>(R.id.backToChapterButton).text = getString(R.string.reward_back_to_four_steps_leading)
            }

            RewardType.Review -> {
                val reviewProgressModel = intent.getParcelableExtra<ReviewProgressModel>(EXTRA_REVIEW_PROGRESS_MODEL)

                findViewById<TextView>(R.id.userZenlemexTextView).text = reviewProgressModel.userZenlemex.toString()
                findViewById<TextView>(R.id.titleTextView).text = getString(R.string.reward_tips_title_1)
                findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.reward_tips_subtitle_1)
                findViewById<ImageView>(R.id.rewardImageView).setImageResource(R.drawable.ic_reward_count_3)
                findViewById<MaterialButton>(R.id.backToChapterButton).text = getString(R.string.reward_back_to_review_list)
            }

            RewardType.WordChallenge -> {
                val challengeDone = intent.getParcelableExtra<ChallengeDone>(EXTRA_CHALLENGE_DONE)

                // The challenge's bluemelo value goes into the same counter view the other
                // branches fill with userZenlemex.
                findViewById<TextView>(R.id.userZenlemexTextView).text = challengeDone.bluemelo.toString()
                findViewById<TextView>(R.id.titleTextView).text = getString(R.string.reward_tips_title_2)
                findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.reward_tips_subtitle_2)
                findViewById<ImageView>(R.id.rewardImageView).setImageResource(R.drawable.ic_reward_count_1)
                findViewById<MaterialButton>(R.id.backToChapterButton).text = getString(R.string.reward_back_to_word)
            }
        }

        // The listener checks rewardType again at click time rather than reusing the branch above.
        findViewById<MaterialButton>(R.id.backToChapterButton).setOnClickListener {
            when (rewardType) {
                RewardType.FourSteps -> {
                    finish()
                }

                RewardType.Review -> {
                    finish()
                }

                RewardType.WordChallenge -> {
                    // The language is read from preferences when the button is pressed, not when
                    // the screen opens.
                    fetchLearnedWordProgress(appComponent().jellaSp().common.selectedLanguage)
                }
            }
        }
    }

    private fun fetchLearnedWordProgress(languageModel: LanguageModel) {
        // Declared before the chain is built so the completion callback can refer to the
        // subscription it belongs to.
        var disposable: Disposable? = null
        disposable = appComponent().apiService()
                .getLearnedWordProgress(languageModel.language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The overlay appears and touch is disabled while the request runs, so the
                    // button cannot start a second fetch.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    // Runs after both success and error, so the overlay is removed and touch
                    // restored on either path.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({ learnedWordProgress: LearnedWordProgress ->
                    EventBus.getDefault().post(UpdateLearnWords(learnedWordProgress))
                    // The progress is posted before finishing, so screens that receive
                    // UpdateLearnWords have fresh data once this one closes.
                    finish()
                }, { throwable ->
                    logE(throwable)
                    // On failure the screen stays open with the overlay gone, so the user can
                    // press the button again to retry.
                    toastShort(throwable)
                }, {
                    // Release the subscription once the request completes without a value
                    disposable?.dispose()
                })
    }
}
