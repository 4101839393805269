/*
 * Tests the daily word challenge from its leading screen to the reward. A day holds a learned-word
 * page with a sentence to complete, then a new-word card followed by two imitation pages, each
 * answered through a speech recognizer whose result the test supplies. setUp trims the backend to
 * two words, marks one learned, registers a recognizer app and lets ShadowMediaPlayer open any
 * source. The helpers open the challenge through WordChallengeLeadingActivity, find the current
 * page fragment and answer the recognizer's intent, while waitFor polls the main looper because
 * backend answers arrive asynchronously. Other tests cover a wrong answer and its appeal, leaving
 * while an answer is pending, a day with no tests, and a result without audio.
 */
package com.zenlemex.jellaandroid

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.speech.RecognizerIntent
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.view.activity.AppealWordChallengeLearnedActivity
import com.zenlemex.jellaandroid.view.activity.RewardActivity
import com.zenlemex.jellaandroid.view.activity.WordChallengeActivity
import com.zenlemex.jellaandroid.view.activity.WordChallengeLeadingActivity
import com.zenlemex.jellaandroid.view.fragment.WordChallengeCardFragment
import com.zenlemex.jellaandroid.view.fragment.WordChallengeImitationFragment
import com.zenlemex.jellaandroid.view.fragment.WordChallengeLearnedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class WordChallengeTest {
    @get:Rule
    val rule = BackendRule()

    @Before
    fun setUp() {
        rule.signIn()
        rule.app.component.jellaSp().common.selectedLanguage = LanguageModel("english", "English", null, null, true)
        // Today: the learned word "meet" (8000) and the new word "job" (8001).
        rule.backend.table("words").removeAll { it.asJsonObject["id"].asInt !in setOf(8000, 8001) }
        // Marks word 8000 as learned for user_id 1, so it comes up as the learned-word page.
        rule.backend.table("learned_words").add(rule.backend.json("user_id" to 1, "word_id" to 8000))
        // The device: a speech recognizer app, and a media player that can open any recording.
        val recognizer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "voice.input"; name = "Recognizer" } }
        // Gives ACTION_RECOGNIZE_SPEECH an activity to resolve to on the shadow package manager.
        shadowOf(rule.app.packageManager).addResolveInfoForIntent(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer)
        // Every data source gets MediaInfo(300, 0): a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    private fun waitFor(condition: () -> Boolean) {
        // At most 500 rounds of 20 ms, about ten seconds. The condition is checked after each
        // idle, so a condition already met returns at once.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    private fun open(): WordChallengeActivity = openController().get()

    /**
     * The leading screen's start button finishes it and starts WordChallengeActivity. The
     * controller is returned so that leaveWhileWaiting can pause, stop and destroy it.
     */
    private fun openController(): ActivityController<WordChallengeActivity> {
        val leading = Robolectric.buildActivity(WordChallengeLeadingActivity::class.java).setup().get()
        leading.findViewById<View>(R.id.startButton).performClick()
        assertTrue(leading.isFinishing)
        return Robolectric.buildActivity(WordChallengeActivity::class.java, shadowOf(leading).nextStartedActivity).setup()
    }

    /** The learner leaves while the backend holds the answer to what [tap] sent: the late answer finds nothing to fail on. */
    private fun leaveWhileWaiting(challenge: ActivityController<WordChallengeActivity>, tap: () -> Unit) {
        // The tap, the idle that sends its request and the teardown all run inside the backend's
        // monitor. The activity is therefore destroyed before the lock is released, and the sleep
        // and idle that follow let the late answer arrive and be handled.
        synchronized(rule.backend) {
            tap()
            shadowOf(Looper.getMainLooper()).idle()
            challenge.pause().stop().destroy()
        }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Requests left over from other tests may still log their refused connections.
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("Jella").filter { it.type == Log.ERROR && it.throwable !is IOException }.map { it.msg })
    }

    /**
     * The fragment in fragmentPageContainer, or null before the first page is added.
     */
    private fun WordChallengeActivity.page(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentPageContainer)

    /**
     * Assumes a page with a view is shown, and throws otherwise. Callers wait for the page first.
     */
    private fun WordChallengeActivity.view(id: Int): View = page()!!.view!!.findViewById(id)

    /** Taps record and answers the recognizer's intent as the device would: the text and, unless left out, the audio. */
    private fun WordChallengeActivity.say(text: String, withAudio: Boolean = true) {
        view(R.id.recordButton).performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        // Also drops the same start from the plain started list, so a later nextStartedActivity
        // sees only later starts, such as the reward.
        shadowOf(this).nextStartedActivity
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(text))
        if (withAudio) {
            // A content URI that returns fixed bytes, set as the result's data so the app can open
            // a recording.
            val audio = Uri.parse("content://voice.input/recording.amr")
            shadowOf(contentResolver).registerInputStreamSupplier(audio) { "amr-bytes".byteInputStream() }
            result.data = audio
        }
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /**
     * The check button appears only once a result is ready, so check waits for it before tapping.
     */
    private fun WordChallengeActivity.check() = view(R.id.checkButton).let { waitFor { it.visibility == View.VISIBLE }; it.performClick() }

    @Test
    fun learnedWordThenNewWordCardAndImitationEndOnTheRewardWithTheNewTotal() {
        // The learner already holds 20 bluemelo; the day's two tests earn 10 more.
        rule.backend.rows("users").first().addProperty("bluemelo", 20)
        val activity = open()
        val progressBar = activity.findViewById<ProgressBar>(R.id.wordCountProgressBar)
        waitFor { activity.page() is WordChallengeLearnedFragment }
        assertEquals(2, progressBar.max)
        // Progress counts the current word: 1 of 2 on the first page, 2 on the second.
        assertEquals(1, progressBar.progress)
        assertEquals("Nice to ____ you.", (activity.view(R.id.translationTextView2) as TextView).text)

        activity.say("nice to meet you")
        // The recognised text is shown capitalised with a full stop when the answer is right. The
        // wrong answer below is shown as "Nice to see you", with no stop.
        waitFor { (activity.view(R.id.recordResultTextView) as TextView).text == "Nice to meet you." }
        assertEquals(activity.getString(R.string.word_challenge_learned_tips_1), (activity.view(R.id.tipsTextView) as TextView).text)
        activity.check()

        waitFor { activity.page() is WordChallengeCardFragment && (activity.view(R.id.wordNameTextView) as TextView).text == "job" }
        assertEquals(2, progressBar.progress)
        activity.view(R.id.startButton).performClick()
        // Two imitation pages: the first question starts with the slow prompt, the second with the
        // normal one.
        for (page in 1..2) {
            waitFor { (activity.page() as? WordChallengeImitationFragment)?.view?.let { activity.view(R.id.questionTextView) } != null }
            assertTrue((activity.view(R.id.questionTextView) as TextView).text.startsWith(activity.getString(if (page == 1) R.string.word_imitation_slow else R.string.word_imitation_normal)))
            // The learner starts the clip; recording opens once it plays.
            (activity.view(R.id.vimeoPlayer) as VimeoPlayerView).play()
            waitFor { activity.view(R.id.recordButton).visibility == View.VISIBLE }
            activity.say("What is your job")
            waitFor { (activity.view(R.id.resultStateTextView) as TextView).text == activity.getString(R.string.word_imitation_result_state_correct) }
            activity.check()
        }

        waitFor { activity.isFinishing }
        val reward = shadowOf(activity).nextStartedActivity
        assertEquals(RewardActivity::class.java.name, reward.component!!.className)
        val rewardActivity = Robolectric.buildActivity(RewardActivity::class.java, reward).setup().get()
        // 20 held plus 10 earned gives 30, both on the reward screen and in the users row. The
        // three correct verifications are the learned word and the two imitations.
        assertEquals("30", rewardActivity.findViewById<TextView>(R.id.userZenlemexTextView).text)
        assertEquals(30, rule.backend.rows("users").first()["bluemelo"].asInt)
        assertEquals(3, rule.backend.rows("word_challenge_verifications").count { it["correct"].asBoolean })
    }

    @Test
    fun aWrongAnswerShowsWhatWasHeardAndItsAppealReachesTheHelpdesk() {
        val activity = open()
        waitFor { activity.page() is WordChallengeLearnedFragment }
        activity.say("nice to see you")
        waitFor { (activity.view(R.id.recordResultTextView) as TextView).text == "Nice to see you" }
        assertEquals(activity.getString(R.string.word_challenge_learned_tips_2), (activity.view(R.id.tipsTextView) as TextView).text)
        // A wrong answer shows the second tip and makes the appeal icon visible.
        assertEquals(View.VISIBLE, activity.view(R.id.appealImageView).visibility)

        activity.view(R.id.appealImageView).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val appeal = Robolectric.buildActivity(AppealWordChallengeLearnedActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Nice to see you", appeal.findViewById<TextView>(R.id.resultTextView).text)
        appeal.findViewById<EditText>(R.id.appealEditText).setText("I said it right")
        appeal.findViewById<View>(R.id.appBarApplyTextView).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.titleTextView)?.text == appeal.getString(R.string.appeal_dialog_submit_done_title) }
        // The appeal is stored as a nested request whose comment body must name the course, the
        // word, what was recognised and the learner's comment.
        val body = rule.backend.rows("appeals").single()["request"].asJsonObject["request"].asJsonObject["comment"].asJsonObject["body"].asString
        assertTrue(body, body.contains("Course: English Basics") && body.contains("Word: meet") && body.contains("Recognised: Nice to see you") && body.contains("I said it right"))
    }

    @Test
    fun leavingWhileAVerdictTheAppealOrTheNextWordIsOnTheWayLeavesTheLateAnswerUnheard() {
        // Four rounds, each on a fresh controller, leave while a different answer is pending: the
        // verdict on a right answer, the appeal, the next word after check, and an imitation
        // verdict.
        var challenge = openController()
        waitFor { challenge.get().page() is WordChallengeLearnedFragment }
        leaveWhileWaiting(challenge) { challenge.get().say("nice to meet you") }

        challenge = openController()
        waitFor { challenge.get().page() is WordChallengeLearnedFragment }
        challenge.get().say("nice to see you")
        waitFor { challenge.get().view(R.id.appealImageView).visibility == View.VISIBLE }
        leaveWhileWaiting(challenge) { challenge.get().view(R.id.appealImageView).performClick() }

        challenge = openController()
        waitFor { challenge.get().page() is WordChallengeLearnedFragment }
        challenge.get().say("nice to meet you")
        waitFor { challenge.get().view(R.id.checkButton).visibility == View.VISIBLE }
        leaveWhileWaiting(challenge) {
            challenge.get().view(R.id.checkButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The card page is already shown inside the lock, so what is pending is the next
            // word's data.
            assertTrue(challenge.get().page() is WordChallengeCardFragment)
        }

        challenge = openController()
        waitFor { challenge.get().page() is WordChallengeLearnedFragment }
        challenge.get().say("nice to meet you")
        challenge.get().check()
        waitFor { challenge.get().page() is WordChallengeCardFragment && (challenge.get().view(R.id.wordNameTextView) as TextView).text == "job" }
        challenge.get().view(R.id.startButton).performClick()
        waitFor { (challenge.get().page() as? WordChallengeImitationFragment)?.view != null }
        (challenge.get().view(R.id.vimeoPlayer) as VimeoPlayerView).play()
        waitFor { challenge.get().view(R.id.recordButton).visibility == View.VISIBLE }
        leaveWhileWaiting(challenge) { challenge.get().say("What is your job") }
    }

    @Test
    fun aDayWithNoTestsShowsTheErrorAndCloses() {
        // With this language the day has no tests, so the activity toasts word_challenge_error and
        // finishes.
        rule.app.component.jellaSp().common.selectedLanguage = LanguageModel("korean", "Korean", null, null, false)
        val activity = open()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.word_challenge_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRecognizerResultWithoutAudioAsksToUpdateTheVoiceInputApp() {
        val activity = open()
        waitFor { activity.page() is WordChallengeLearnedFragment }
        // A recognizer result with no audio opens a dialog asking to update the voice input app,
        // and no verification reaches the backend.
        activity.say("nice to meet you", withAudio = false)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.imitation_stt_update_dialog_message), dialog.findViewById<TextView>(android.R.id.message).text)
        assertTrue(rule.backend.rows("word_challenge_verifications").isEmpty())
    }
}
