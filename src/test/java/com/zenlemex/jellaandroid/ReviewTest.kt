/*
 * Tests the review flow under Robolectric. The start step plays the whole dialogue. The learner
 * then picks a role and records each of that role's lines through RecordAudioService, hears the
 * mixed result, and completes. Completion leads to the postscript, to a reward, or to nothing,
 * depending on the roles played and on any reward already held. Other tests cover background and
 * return, a refused upload, leaving while files or uploads are pending, and the word challenge
 * reward event. MediaPlayer is shadowed so each media lasts 1000 ms, and every player's shadow
 * goes into `shadows` in the order it was made. waitUntil advances the main looper clock in 50 ms
 * steps so lines finish. The helpers openReview, chooseRole, playRole, record and complete act out
 * the learner's steps in order, each waiting for the fragment it expects. Screens opened through
 * openReview are destroyed after each test.
 */
package com.zenlemex.jellaandroid

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.zenlemex.jellaandroid.model.app.ReviewScriptByMyself
import com.zenlemex.jellaandroid.model.app.RewardType
import com.zenlemex.jellaandroid.model.backend.ChallengeDone
import com.zenlemex.jellaandroid.model.event.UpdateLearnWords
import com.zenlemex.jellaandroid.service.RecordAudioService
import com.zenlemex.jellaandroid.view.activity.ReviewActivity
import com.zenlemex.jellaandroid.view.activity.ReviewPostscriptActivity
import com.zenlemex.jellaandroid.view.activity.RewardActivity
import com.zenlemex.jellaandroid.view.fragment.BaseFragment
import com.zenlemex.jellaandroid.view.fragment.ReviewChooseRoleFragment
import com.zenlemex.jellaandroid.view.fragment.ReviewRecordFragment
import com.zenlemex.jellaandroid.view.fragment.ReviewResultFragment
import com.zenlemex.jellaandroid.view.fragment.ReviewStartFragment
import backend.languageWords
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    @get:Rule
    val rule = BackendRule()

    /** Every player made, in order. */
    private val shadows = CopyOnWriteArrayList<ShadowMediaPlayer>()
    /**
     * Holds every review controller built by the tests; tearDown destroys those still alive.
     */
    private val opened = ArrayList<ActivityController<ReviewActivity>>()

    @Before
    fun setUp() {
        rule.signIn()
        // The host's part for the player: each line and recording lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Collecting each shadow as it is made lets played() list the sources in creation order.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadows.add(shadow) }
    }

    /** The host destroys what the test left open, so no screen of this test hears the next one's events. */
    @After
    fun tearDown() {
        // complete already destroys the screens it closes, so only those not yet destroyed are
        // taken through pause, stop and destroy.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun learnerHearsPlaysARoleHearsTheResultAndIsRewardedOnceEveryRoleIsPlayed() {
        var review = openReview(ReviewActivity.createIntent(rule.app, course(), section(103)))
        // Start: the whole dialogue plays, in position order.
        val start = review.fragment() as ReviewStartFragment
        // The pause button shows while the dialogue plays and the play button comes back when it
        // ends, so the two waits span the whole playback.
        click(start.requireView(), R.id.playButton)
        waitUntil { start.requireView().findViewById<View>(R.id.pauseButton).visibility == View.VISIBLE }
        waitUntil { start.requireView().findViewById<View>(R.id.playButton).visibility == View.VISIBLE }
        // Each player's source is one script's downloaded file, in the same order as
        // localReviewScriptList.
        assertEquals(review.get().localReviewScriptList.map { it.filePath }, played())
        assertEquals(listOf(3101, 3102, 3103, 3104, 3105), review.get().localReviewScriptList.map { it.reviewScript.id })

        click(start.requireView(), R.id.reviewButton)
        val recordings = playRole(review, "Amy")
        // Result: the learner's recordings stand in their lines, the other role's audio in its own.
        val result = review.fragment() as ReviewResultFragment
        val lines = result.arguments!!.getParcelableArrayList<ReviewScriptByMyself>("EXTRA_REVIEW_SCRIPTS_BY_MYSELF")!!
        // Amy's lines are positions 0, 2 and 4 (ids 3101, 3103, 3105). Her three recordings fill
        // those positions, and Ben's lines have no recording.
        assertEquals(listOf(recordings[0], null, recordings[1], null, recordings[2]), lines.map { it.myAudioFilePath })
        // Each recorded line leaves one verification row for its script id in the backend.
        assertEquals(3, rule.backend.rows("review_script_verifications").count { it["review_script_id"].asInt in listOf(3101, 3103, 3105) })
        // Clearing the players makes played() below list only the result playback.
        shadows.clear()
        click(result.requireView(), R.id.playButton)
        waitUntil { played().size == 5 && result.requireView().findViewById<View>(R.id.playButton).visibility == View.VISIBLE }
        // Each line plays the learner's recording where there is one, and otherwise the downloaded
        // line.
        assertEquals(lines.map { it.myAudioFilePath ?: it.localReviewScript.filePath }, played())

        // One role of two: no reward yet, the postscript offers to play again.
        val postscript = complete(review, result)!!
        assertEquals(ReviewPostscriptActivity::class.java.name, postscript.component!!.className)
        // One role of two earns nothing, so bluemelo stays 0.
        assertEquals(0, rule.backend.get("users", 1)["bluemelo"].asInt)
        val redo = Robolectric.buildActivity(ReviewPostscriptActivity::class.java, postscript).setup().get()
        redo.findViewById<View>(R.id.topButton).performClick()
        // The postscript's top button starts a new review, which is opened from that started
        // intent.
        review = openReview(shadowOf(redo).nextStartedActivity)

        click(review.fragment()!!.requireView(), R.id.reviewButton)
        playRole(review, "Ben")
        val reward = complete(review, review.fragment() as ReviewResultFragment)!!
        val progress = rule.backend.rows("review_progresses").single()
        // The progress row lists both roles in the order they were played, and reward is set.
        assertEquals(listOf("Amy", "Ben"), progress["roles"].asJsonArray.map { it.asString })
        assertTrue(progress["reward"].asBoolean)
        val rewardActivity = Robolectric.buildActivity(RewardActivity::class.java, reward).setup().get()
        // The reward screen shows 20, and the backend's bluemelo is 20 later in this test.
        assertEquals("20", rewardActivity.findViewById<TextView>(R.id.userZenlemexTextView).text.toString())
        rewardActivity.findViewById<View>(R.id.backToChapterButton).performClick()
        assertTrue(rewardActivity.isFinishing)

        // With the reward already held, playing again closes the review with no screen.
        review = openReview(ReviewActivity.createIntent(rule.app, course(), section(103)))
        click(review.fragment()!!.requireView(), R.id.reviewButton)
        playRole(review, "Ben")
        // With the reward already held, completion starts no screen, so complete answers null and
        // bluemelo stays 20.
        assertNull(complete(review, review.fragment() as ReviewResultFragment))
        assertEquals(20, rule.backend.get("users", 1)["bluemelo"].asInt)
    }

    @Test
    fun playingTheSameRoleAgainLeadsToThePostscriptAgainWithoutAReward() {
        // Plays Ben twice. The progress row must then list Ben only once, with no reward.
        repeat(2) {
            val review = openReview(ReviewActivity.createIntent(rule.app, course(), section(103)))
            click(review.fragment()!!.requireView(), R.id.reviewButton)
            playRole(review, "Ben")
            val next = complete(review, review.fragment() as ReviewResultFragment)
            assertEquals(ReviewPostscriptActivity::class.java.name, next!!.component!!.className)
        }
        val progress = rule.backend.rows("review_progresses").single()
        assertEquals(listOf("Ben"), progress["roles"].asJsonArray.map { it.asString })
        assertFalse(progress["reward"].asBoolean)
        assertEquals(0, rule.backend.get("users", 1)["bluemelo"].asInt)
    }

    @Test
    fun aRefusedUploadShowsTheServerMessageAndTheRecordStepTakesTouchesAgain() {
        // Section 105 is not free and the learner has not bought its course.
        val review = openReview(ReviewActivity.createIntent(rule.app, course(), section(105)))
        click(review.fragment()!!.requireView(), R.id.reviewButton)
        // The upload of the recorded line is refused with 403 for section 105.
        chooseRole(review, "Manager")
        val record = review.fragment() as ReviewRecordFragment
        waitUntil { record.requireView().findViewById<View>(R.id.recordButton).visibility == View.VISIBLE }
        record(review, record)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("403 | This review is for learners of the full course", ShadowToast.getTextOfLatestToast())
        assertTrue(review.fragment() is ReviewRecordFragment)
        // A flags value ANDed with FLAG_NOT_TOUCHABLE that gives 0 means the window takes touches
        // again after the failure.
        assertEquals(0, review.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        assertTrue(rule.backend.rows("review_script_verifications").isEmpty())
    }

    @Test
    fun playPressedAfterTheReviewWasSentToTheBackgroundBeforeAnythingPlayedPlaysTheDialogue() {
        val review = openReview(ReviewActivity.createIntent(rule.app, course(), section(103)))
        // Pause, stop, restart and resume happen before anything has played.
        toTheBackgroundAndBack(review)
        val start = review.fragment() as ReviewStartFragment
        click(start.requireView(), R.id.playButton)
        // The press must still start a player, and its source must be the first script's file.
        waitUntil { shadows.isNotEmpty() && shadows.last().state == ShadowMediaPlayer.State.STARTED }
        assertEquals(listOf(review.get().localReviewScriptList[0].filePath), played())

        click(start.requireView(), R.id.reviewButton)
        playRole(review, "Ben")
        val result = review.fragment() as ReviewResultFragment
        toTheBackgroundAndBack(review)
        // The count of players before the press lets the wait below see only a player made by the
        // press.
        val made = shadows.size
        click(result.requireView(), R.id.playButton)
        waitUntil { shadows.size > made && shadows.last().state == ShadowMediaPlayer.State.STARTED }
    }

    @Test
    fun aLineSentToTheBackgroundPlaysOnWhenTheLearnerReturnsAndTheirTurnComes() {
        // As on a device, a call that the player's state doesn't allow ends in an error.
        ShadowMediaPlayer.setCreateListener { _, shadow ->
            shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
            shadows.add(shadow)
        }
        val review = openReview(ReviewActivity.createIntent(rule.app, course(), section(103)))
        click(review.fragment()!!.requireView(), R.id.reviewButton)
        chooseRole(review, "Amy")
        val record = review.fragment() as ReviewRecordFragment
        waitUntil { shadows.isNotEmpty() && shadows.last().state == ShadowMediaPlayer.State.STARTED }
        toTheBackgroundAndBack(review)
        // Returning from the background must leave the started player started, not stopped or in
        // an error state.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadows.last().state)
        // The line then plays to its end, and the record button appears for the learner's turn.
        waitUntil { record.requireView().findViewById<View>(R.id.recordButton).visibility == View.VISIBLE }
    }

    @Test
    fun leavingWhileALineIsStillDownloadingOrARecordingIsUploadingLeavesNothingToFail() {
        // What escapes the app's handlers here would end the app on a device.
        val escaped = CopyOnWriteArrayList<Throwable>()
        // Rx errors that no subscriber handles go to this handler; they are collected so the test
        // can assert there were none.
        RxJavaPlugins.setErrorHandler { escaped.add(it) }
        try {
            // On the start step the learner presses play; on the record step the first line waits too.
            for (record in listOf(false, true)) {
                val intent = ReviewActivity.createIntent(rule.app, course(), section(103))
                // Building under the backend's monitor keeps anything else that synchronizes on
                // rule.backend waiting until the build is done.
                val review = synchronized(rule.backend) { Robolectric.buildActivity(ReviewActivity::class.java, intent).setup().also { opened.add(it) } }
                // The scripts come; their files are held back until the learner has left.
                val end = System.currentTimeMillis() + 30_000
                // isIdle stays true until something is queued on the main looper, so this waits
                // for the scripts' reply to be posted, up to 30 s.
                while (shadowOf(Looper.getMainLooper()).isIdle) {
                    assertTrue("timed out", System.currentTimeMillis() < end)
                    Thread.sleep(10)
                }
                // The step is taken and the screen destroyed while rule.backend's monitor is held,
                // so anything else that synchronizes on it can only act after the screen is gone.
                synchronized(rule.backend) {
                    waitUntil { review.fragment() is ReviewStartFragment }
                    if (record) {
                        click(review.fragment()!!.requireView(), R.id.reviewButton)
                        chooseRole(review, "Amy")
                    } else {
                        click(review.fragment()!!.requireView(), R.id.playButton)
                    }
                    review.pause().stop().destroy()
                }
                // A file comes after all; the wait must not go on to play into the closed review.
                Thread.sleep(3_000)
                // Idling runs whatever the late file posted; nothing may have reached the error
                // handler.
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(emptyList<Throwable>(), escaped)
            }

            // The learner leaves while their recording is on its way.
            val review = openReview(ReviewActivity.createIntent(rule.app, course(), section(103)))
            click(review.fragment()!!.requireView(), R.id.reviewButton)
            chooseRole(review, "Amy")
            val record = review.fragment() as ReviewRecordFragment
            waitUntil { record.requireView().findViewById<View>(R.id.recordButton).visibility == View.VISIBLE }
            // Recording and destroying happen under the same monitor, so the upload can only
            // complete after the screen is destroyed.
            synchronized(rule.backend) {
                record(review, record)
                review.pause().stop().destroy()
            }
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), escaped)
        } finally {
            // Resets the plugins in the finally block so the collecting handler does not outlive
            // this test even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aWordChallengeRewardRefreshesTheLearnedWordProgressBeforeClosing() {
        // The selected language is the english one answered by the API, so that is the language
        // whose word progress is expected.
        rule.app.component.jellaSp().common.setSelectedLanguage(rule.app.component.apiService().getLanguages("english").blockingFirst())
        // An object with a @Subscribe method, registered on the default EventBus, collects every
        // UpdateLearnWords posted while it is registered.
        val events = object {
            val got = ArrayList<UpdateLearnWords>()
            @Subscribe fun onEvent(event: UpdateLearnWords) { got.add(event) }
        }
        EventBus.getDefault().register(events)
        try {
            // The reward screen shows the first ChallengeDone value, 35.
            val intent = RewardActivity.createIntent(rule.app, RewardType.WordChallenge, ChallengeDone(35, true))
            val reward = Robolectric.buildActivity(RewardActivity::class.java, intent).setup().get()
            assertEquals("35", reward.findViewById<TextView>(R.id.userZenlemexTextView).text.toString())
            reward.findViewById<View>(R.id.backToChapterButton).performClick()
            waitUntil { reward.isFinishing }
            // single() requires exactly one event, and its allCount must equal the number of
            // english words the backend holds.
            assertEquals(rule.backend.languageWords("english").size, events.got.single().learnedWordProgress.allCount)
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }

    // ---- the learner's and the host's steps ----

    private fun course() = rule.app.component.apiService().getCourse(1).blockingFirst()

    /**
     * Fetches the section with the given id through the API and waits for the reply.
     */
    private fun section(id: Int) = rule.app.component.apiService().getSection(id).blockingFirst()

    private fun openReview(intent: Intent): ActivityController<ReviewActivity> {
        val controller = Robolectric.buildActivity(ReviewActivity::class.java, intent).setup().also { opened.add(it) }
        // Ready only when the start fragment shows and every script has a local filePath, that is,
        // all files are downloaded.
        waitUntil { controller.fragment() is ReviewStartFragment && controller.get().localReviewScriptList.all { it.filePath != null } }
        return controller
    }

    /**
     * The fragment now in the container, or null if there is none.
     */
    private fun ActivityController<ReviewActivity>.fragment() =
        get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as BaseFragment?

    private fun chooseRole(review: ActivityController<ReviewActivity>, role: String) {
        waitUntil { review.fragment() is ReviewChooseRoleFragment }
        val roles = review.fragment()!!.requireView().findViewById<RecyclerView>(R.id.roleRecyclerView)
        // Role rows appear asynchronously. The test waits until a row shows the role's text and
        // then clicks the first row that matches.
        waitUntil { (0 until roles.childCount).any { (roles.getChildAt(it).findViewById<TextView>(R.id.roleButton)).text == role } }
        (0 until roles.childCount).map { roles.getChildAt(it).findViewById<TextView>(R.id.roleButton) }.first { button -> button.text == role }.performClick()
        waitUntil { review.fragment() is ReviewRecordFragment }
    }

    /** Plays the role through the record step to the result step; answers the recorded files. */
    private fun playRole(review: ActivityController<ReviewActivity>, role: String): List<String> {
        chooseRole(review, role)
        val record = review.fragment() as ReviewRecordFragment
        val view = record.requireView()
        val recordings = ArrayList<String>()
        // Loops while the record fragment is showing. When the check button shows, it is tapped to
        // go on. When the record button shows, one line is recorded and the loop waits for the
        // check button. The loop ends once the fragment changes.
        while (review.fragment() === record) {
            waitUntil { review.fragment() !== record || view.findViewById<View>(R.id.checkButton).visibility == View.VISIBLE ||
                    view.findViewById<View>(R.id.recordButton).visibility == View.VISIBLE }
            when {
                review.fragment() !== record -> {}
                view.findViewById<View>(R.id.checkButton).visibility == View.VISIBLE -> click(view, R.id.checkButton)
                else -> {
                    recordings.add(record(review, record))
                    waitUntil { view.findViewById<View>(R.id.checkButton).visibility == View.VISIBLE }
                }
            }
        }
        waitUntil { review.fragment() is ReviewResultFragment }
        return recordings
    }

    /** Records one line: the host runs the service the fragment starts and ends it when stopped. */
    private fun record(review: ActivityController<ReviewActivity>, record: ReviewRecordFragment): String {
        click(record.requireView(), R.id.recordButton)
        // Robolectric records started services without running them, so the start intent is taken
        // from the shadow and the service is built from it here.
        val start = shadowOf(review.get()).nextStartedService
        assertEquals(RecordAudioService::class.java.name, start.component!!.className)
        // startCommand runs onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(RecordAudioService::class.java, start).create().startCommand(0, 1)
        click(record.requireView(), R.id.stopButton)
        // The stop button must stop the same service; the test then destroys it itself.
        assertEquals(RecordAudioService::class.java.name, shadowOf(review.get()).nextStoppedService.component!!.className)
        service.destroy()
        // The file path handed to the service is the recording's path and becomes the answer.
        return start.getStringExtra(RecordAudioService.EXTRA_FILE_PATH)!!
    }

    /** Taps the result step's completion; answers the screen started next, if any, once the review has closed. */
    private fun complete(review: ActivityController<ReviewActivity>, result: ReviewResultFragment): Intent? {
        click(result.requireView(), R.id.completedButton)
        waitUntil { review.get().isFinishing }
        // nextStartedActivity is null when closing the review started no screen.
        val next = shadowOf(review.get()).nextStartedActivity
        // Destroys the closed review so it takes no part in later steps; tearDown skips it
        // afterwards.
        review.pause().stop().destroy()
        return next
    }

    /** The learner sends the app to the background and comes back. */
    private fun toTheBackgroundAndBack(review: ActivityController<ReviewActivity>) {
        // Takes the screen through the lifecycle calls of going to the background and coming back.
        review.pause().stop().restart().resume()
    }

    private fun click(view: View, id: Int) {
        // performClick returns true only if a click listener ran, so tapping a view with no
        // listener fails here.
        assertTrue(view.findViewById<View>(id).performClick())
    }

    /**
     * A shadow with no source set gives a null entry.
     */
    private fun played() = shadows.map { it.sourceUri?.toString() }

    /** Lets the main looper's clock run (players finish) and waits for the io threads, at least one step. */
    private fun waitUntil(condition: () -> Boolean) {
        // The do-while always takes at least one step. idleFor moves the looper clock 50 ms and
        // runs what is due, the sleep gives io threads time, and the whole wait fails after 30 s.
        val end = System.currentTimeMillis() + 30_000
        do {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        } while (!condition())
    }
}
