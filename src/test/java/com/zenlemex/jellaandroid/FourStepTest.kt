/*
 * Robolectric tests that drive the four-step learning flow of a section (observation,
 * understanding, imitation, verification) against the backend held by BackendRule, checking what
 * the screens show and which verification rows and uploads the backend stores. Each test signs in,
 * loads a course and section through the app's API service, and starts screens through start(),
 * which records their controllers. Helpers then find the shown item fragment, act on its views,
 * and poll with waitUntil, which advances the main looper until the expected state appears. The
 * controllers list is the state the tests share: endActivities tears down whatever is still in it
 * after each test, and closedStepStarted removes the screens it ends itself.
 */
package com.zenlemex.jellaandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.divyanshu.draw.widget.DrawView
import com.google.gson.JsonObject
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.service.RecordAudioService
import com.zenlemex.jellaandroid.view.activity.FourStepActivity
import com.zenlemex.jellaandroid.view.activity.FourStepLeadingActivity
import com.zenlemex.jellaandroid.view.activity.RewardActivity
import com.zenlemex.jellaandroid.view.activity.UnderstandingActivity
import com.zenlemex.jellaandroid.view.fragment.FourStepTestChoiceFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestShadowingFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestTypingFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestWrite1CanvasFragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestWrite1Fragment
import com.zenlemex.jellaandroid.view.fragment.FourStepTestWrite2Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FourStepTest {
    /**
     * The rule supplies the app context (app), the backend the screens talk to (backend, with its
     * rows and uploads), and signIn and markPaid, which set the backend state a test needs before
     * any screen starts.
     */
    @get:Rule
    val rule = BackendRule()

    /**
     * Every activity started through start() is added here in start order, so endActivities can
     * end it. closedStepStarted removes the screens it ends itself, so they are not ended a second
     * time.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    /** The activities register on the app-wide EventBus: end them all so no test hears another's. */
    @After
    fun endActivities() {
        // Newest screens are ended first. runCatching swallows an exception from any one
        // controller, for example one the test already stopped or destroyed, so the remaining
        // screens are still ended.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    @Test
    fun theFourStepsOfASectionEndOnTheRewardAndTheHubFollowsEachStep() {
        // The walkthrough below goes through the open hub: each step's screen is started from the
        // intent the hub fired, and the hub stays alive to show the progress.
        rule.signIn()
        val (course, section) = courseAndSection(101)
        val hub = start(FourStepLeadingActivity::class.java, FourStepLeadingActivity.createIntent(rule.app, course, section))
        // The hub hides progressView once its following request is answered; until then the
        // buttons are not in their final state.
        waitUntil("following loaded") { hub.findViewById<View>(R.id.progressView).visibility == View.GONE }
        assertFalse(hub.findViewById<View>(R.id.imitationButton).isEnabled)
        assertEquals(View.GONE, hub.findViewById<View>(R.id.observationFollowingView).visibility)

        hub.findViewById<View>(R.id.observationButton).performClick()
        // nextStartedActivity pops the intent the hub's click fired, and start() builds and runs
        // that screen from it.
        val step = start(FourStepActivity::class.java, shadowOf(hub).nextStartedActivity)

        // Observation item 1: a YouTube clip and a multiple choice.
        choose(currentTest(step), "How are you?")

        // Item 2: a picture and typing; observation shows the tips, not the answers.
        val typing = confirmTyping(currentTest(step), "anything else?")
        assertEquals(View.VISIBLE, typing.findViewById<View>(R.id.tipsTextView).visibility)
        assertEquals(View.GONE, typing.findViewById<View>(R.id.answersBoxCardView).visibility)
        // The extra 500 ms of looper time covers the 200 ms delayed scroll that confirming
        // schedules, before Next is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Two rows are expected, one for the choice item and one for the typing item; Next is only
        // tapped once both have been posted.
        waitUntil("both answers stored") { verifications("observation").size == 2 }
        typing.findViewById<View>(R.id.nextButton).performClick()
        // "How are you?" and "anything else?" were both accepted as correct answers.
        assertEquals(listOf(true, true), verifications("observation").map { it["correct"].asBoolean })

        // One step of four: the step closes without a reward, and the open hub follows the progress.
        assertNull(closedStepStarted(step))
        // The hub is still open and updates from the finished step's progress, with no reload of
        // the hub.
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.observationRewardImageView).visibility)
        assertEquals(hub.getString(R.string.four_step_leading_reward_tips_1), hub.findViewById<TextView>(R.id.rewardTextView).text.toString())
        assertTrue(hub.findViewById<View>(R.id.imitationButton).isEnabled)

        // Understanding: the section's video, then Completed.
        hub.findViewById<View>(R.id.understandingButton).performClick()
        // The screen shows progressView until the section's video is ready.
        val understanding = start(UnderstandingActivity::class.java, shadowOf(hub).nextStartedActivity)
        waitUntil("video shown") { understanding.findViewById<View>(R.id.progressView).visibility == View.GONE }
        understanding.findViewById<View>(R.id.completedButton).performClick()
        assertNull(closedStepStarted(understanding))

        // Imitation: a slow and a normal shadowing take, then a multiple selection.
        hub.findViewById<View>(R.id.imitationButton).performClick()
        val imitation = start(FourStepActivity::class.java, shadowOf(hub).nextStartedActivity)
        // Two shadowing items come first; each loop records and stops a take, waits for its
        // playback to end, checks it, then waits until a different fragment instance fills the
        // container.
        repeat(2) {
            val shadowing = currentTest<FourStepTestShadowingFragment>(imitation)
            recordTake(shadowing)
            waitUntil("take played back") { shadowing.requireView().findViewById<View>(R.id.checkButton).visibility == View.VISIBLE }
            shadowing.requireView().findViewById<View>(R.id.checkButton).performClick()
            // The comparison is by identity (!==), because the next item is a new fragment of the
            // same type.
            waitUntil("next item") { imitation.supportFragmentManager.findFragmentById(R.id.testFragmentContainer) !== shadowing }
        }
        // Imitation ends on a multiple-selection item, so two options are checked before
        // confirming.
        choose(currentTest(imitation), "Hello!", "Good morning!")
        assertNull(closedStepStarted(imitation))

        // Verification: typing, then writing; its end completes the section and opens the reward.
        hub.findViewById<View>(R.id.verificationButton).performClick()
        // Verification here holds a typing item followed by a two-page writing item.
        val verification = start(FourStepActivity::class.java, shadowOf(hub).nextStartedActivity)
        val answer = confirmTyping(currentTest(verification), "Fine, thanks.")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        answer.findViewById<View>(R.id.nextButton).performClick()
        write(verification, pages = 2).findViewById<View>(R.id.nextButton).performClick()
        // Only the last step's end starts a screen; the !! makes the test fail if no
        // RewardActivity intent was fired.
        val reward = start(RewardActivity::class.java, closedStepStarted(verification)!!)
        assertEquals("10", reward.findViewById<TextView>(R.id.userZenlemexTextView).text.toString())
        // The hub, still open, switches its tip text to the second string once the section is
        // complete.
        assertEquals(hub.getString(R.string.four_step_leading_reward_tips_2), hub.findViewById<TextView>(R.id.rewardTextView).text.toString())

        // A hub opened anew shows the steps answered.
        val again = start(FourStepLeadingActivity::class.java, FourStepLeadingActivity.createIntent(rule.app, course, courseAndSection(101).second))
        // The verification following mark becomes visible only after the new hub has loaded what
        // was stored.
        waitUntil("following loaded") { again.findViewById<View>(R.id.verificationFollowingView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.understandingRewardImageView).visibility)
    }

    @Test
    fun shadowingRecordsPlaysTheTakeBackAndUploadsIt() {
        rule.signIn()
        val (course, section) = courseAndSection(101)
        // The imitation step is opened directly, without the hub, so its first item is a shadowing
        // one.
        val step = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.imitation))
        val shadowing = currentTest<FourStepTestShadowingFragment>(step)
        // The answer card stays hidden until a take has been recorded and played back.
        assertEquals(View.GONE, shadowing.requireView().findViewById<View>(R.id.answerCardView).visibility)

        val take = recordTake(shadowing)

        waitUntil("take played back") { shadowing.requireView().findViewById<View>(R.id.checkButton).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, shadowing.requireView().findViewById<View>(R.id.answerCardView).visibility)
        assertEquals(View.VISIBLE, shadowing.requireView().findViewById<View>(R.id.explanationTextView).visibility)
        // The upload runs off the main thread, so the test polls until the backend stores the row.
        waitUntil("take uploaded") { verifications("imitation").isNotEmpty() }
        val stored = verifications("imitation").single()
        // The stored row names the shadowing item the take answers.
        assertEquals(5011, stored["imitation_id"].asInt)
        // The row's audio value ends in the key of the stored upload, and the uploaded bytes equal
        // the bytes written as the take.
        assertTrue(take.contentEquals(rule.backend.uploads[stored["audio"].asString.substringAfterLast('/')]!!.bytes))
    }

    @Test
    fun aTakeWhoseTimerRanOutIsUploadedOnceAndNotAgainWhenTheScreenStopsTheService() {
        rule.signIn()
        val (course, section) = courseAndSection(101)
        val step = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.imitation))
        // Recording starts but Stop is never tapped; the take's bytes are written to the file at
        // once by startTake.
        val service = startTake(currentTest(step), byteArrayOf(35, 33, 65, 77, 82, 10))

        // The learner lets the 30 s run out, then leaves the screen, which stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitUntil("take uploaded") { verifications("imitation").isNotEmpty() }
        controllers.last().pause().stop()
        assertEquals(RecordAudioService::class.java.name, shadowOf(rule.app).nextStoppedService.component!!.className)
        // destroy() runs the service's own teardown, the point where a second upload could be
        // sent.
        service.destroy()
        // Looper time and real time both pass, so a late second upload from either the main thread
        // or a background thread would have landed before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(500)
        assertEquals(1, verifications("imitation").size)
    }

    @Test
    fun writingTurnsTheCanvasesIntoUploadedImagesShownBesideTheAnswer() {
        rule.signIn()
        rule.markPaid(1)
        val (course, section) = courseAndSection(104)
        val step = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.verification))
        // Three canvases are drawn on and confirmed, which should give three images.
        val stage2 = write(step, pages = 3)
        // Both lists hold one entry per page: the learner's three images and the three correct
        // ones.
        assertEquals(3, stage2.findViewById<RecyclerView>(R.id.myAnswerRecyclerView).adapter!!.itemCount)
        assertEquals(3, stage2.findViewById<RecyclerView>(R.id.correctAnswerRecyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, stage2.findViewById<View>(R.id.answerCardView).visibility)
        // Section 104's writing item has no explanation, so its text stays hidden while the answer
        // card shows.
        assertEquals(View.GONE, stage2.findViewById<View>(R.id.explanationTextView).visibility)
        waitUntil("images uploaded") { verifications("demonstration").isNotEmpty() }
        val images = verifications("demonstration").single()["images"].asJsonArray.map { it.asString.substringAfterLast('/') }
        assertEquals(3, images.size)
        // A PNG file starts with one byte and then the ASCII letters "PNG", so bytes 1 to 3
        // confirm that each upload is a PNG image.
        images.forEach { assertEquals("PNG", String(rule.backend.uploads[it]!!.bytes, 1, 3)) }
    }

    @Test
    fun confirmedTypingShowsTheAnswersWithExplanationsOnlyWhenThereAreSome() {
        rule.signIn()
        rule.markPaid(1)
        val (course, section101) = courseAndSection(101)
        val withExplanation = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section101, FourStepStatus.verification))
        confirmTyping(currentTest(withExplanation), "fine, thanks.").let { view ->
            assertEquals(View.GONE, view.findViewById<View>(R.id.tipsTextView).visibility)
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.answersBoxCardView).visibility)
            assertEquals("Both answers are polite.", view.findViewById<TextView>(R.id.explanationTextView).text.toString())
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.explanationTextView).visibility)
        }
        val without = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, courseAndSection(104).second, FourStepStatus.imitation))
        confirmTyping(currentTest(without), "Ofice").let { view ->
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.answersBoxCardView).visibility)
            assertEquals(View.GONE, view.findViewById<View>(R.id.explanationTextView).visibility)
        }
        // Verification items store their rows in the demonstration table and imitation items in
        // the imitation table.
        waitUntil("answers stored") { verifications("demonstration").size == 1 && verifications("imitation").size == 1 }
        assertTrue(verifications("demonstration").single()["correct"].asBoolean)
        assertFalse(verifications("imitation").single()["correct"].asBoolean)
    }

    @Test
    fun aFailedItemLoadClosesTheScreenWithTheServersMessage() {
        rule.signIn()
        val (course, section) = courseAndSection(104)
        // No markPaid here, so the backend refuses section 104 for the unpaid course.
        val step = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.obervation))
        waitUntil("screen closed") { step.isFinishing }
        // The toast shows the status code and the server's message, joined by " | ".
        assertEquals("403 | This section opens once you have bought its course", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingTheHubOrAStepWhileItsRequestIsOnItsWayLetsTheLateAnswerGo() {
        rule.signIn()
        val (course, section) = courseAndSection(101)
        // Both screens are started and destroyed while this test holds rule.backend's monitor, the
        // same one verifications() reads under. The sleep and idle after the block give any answer
        // time to come back before the checks.
        synchronized(rule.backend) {
            start(FourStepLeadingActivity::class.java, FourStepLeadingActivity.createIntent(rule.app, course, section))
            controllers.last().pause().stop().destroy()
            start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.obervation))
            controllers.last().pause().stop().destroy()
        }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // No answer reached either closed screen: each still shows what it showed when it closed.
        controllers.forEach { assertEquals(View.VISIBLE, it.get().findViewById<View>(R.id.progressView).visibility) }

        // The last item's Next posts the progress; the learner closes the screen before it is answered.
        val step = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.obervation))
        choose(currentTest(step), "How are you?")
        val typing = confirmTyping(currentTest(step), "anything else?")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Next on the last item posts the progress, and the screen is destroyed in the same
        // synchronized block.
        synchronized(rule.backend) {
            typing.findViewById<View>(R.id.nextButton).performClick()
            controllers.last().pause().stop().destroy()
        }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // The late progress answer did not finish the destroyed screen.
        assertFalse(step.isFinishing)
    }

    @Test
    fun confirmingAnItemAndLeavingAtOnceClosesTheScreenQuietly() {
        // The test has no asserts; it passes if the delayed scroll running against a destroyed
        // view throws nothing.
        rule.signIn()
        // Each item scrolls to what confirming shows 200 ms later, when its view is already gone.
        val (course, section) = courseAndSection(101)
        val observation = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.obervation))
        val choice = currentTest<FourStepTestChoiceFragment>(observation)
        pick(choice, "How are you?")
        choice.requireView().findViewById<View>(R.id.confirmButton).performClick()
        controllers.last().pause().stop().destroy()
        // 500 ms is past the 200 ms delay, so the scroll runs after the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val verification = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.verification))
        confirmTyping(currentTest(verification), "Fine, thanks.")
        controllers.last().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun anItemWhoseViewIsMadeAgainShowsItsExplanationOnceAndSendsOnlyTheNewChoice() {
        rule.signIn()
        val (course, section) = courseAndSection(101)
        val observation = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.obervation))
        val choice = currentTest<FourStepTestChoiceFragment>(observation)
        // A wrong option is checked but not confirmed before the view is rebuilt.
        pick(choice, "Good night.")
        // Detach and attach rebuild the view but keep the fragment and its state.
        remakeView(observation, choice)
        // The explanation appears exactly once in the rebuilt view, not duplicated.
        assertEquals("\"How are you?\" is the usual greeting between friends.", choice.requireView().findViewById<TextView>(R.id.explanationTextView).text.toString())
        choose(choice, "How are you?")
        waitUntil("answer stored") { verifications("observation").isNotEmpty() }
        // Only "How are you?" is sent; the option checked before the rebuild is not included.
        assertEquals(listOf("How are you?"), verifications("observation").single()["answers"].asJsonArray.map { it.asString })

        val verification = start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.verification))
        val typing = currentTest<FourStepTestTypingFragment>(verification)
        remakeView(verification, typing)
        // After a rebuild of the typing view, confirming still shows the explanation text exactly
        // once.
        assertEquals("Both answers are polite.", confirmTyping(typing, "Fine, thanks.").findViewById<TextView>(R.id.explanationTextView).text.toString())
    }

    @Test
    fun anAnswerThatArrivesWhileTheAppIsInTheBackgroundIsShownWhenItComesBack() {
        rule.signIn()
        rule.markPaid(1)
        val (course, section) = courseAndSection(104)
        // The step is started and sent to the background while this test holds the backend's
        // monitor, so its items load only after the screen is stopped.
        synchronized(rule.backend) {
            start(FourStepActivity::class.java, FourStepActivity.createIntent(rule.app, course, section, FourStepStatus.verification))
            controllers.last().pause().stop()
        }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Restarting and resuming the same controller brings the screen back; it must have kept
        // the loaded item rather than finishing.
        val step = controllers.last().restart().resume().get() as AppCompatActivity
        assertFalse(step.isFinishing)

        // Confirming a writing item turns its canvases into files; the app goes away meanwhile.
        write(step, pages = 3) {
            controllers.last().pause().stop()
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            controllers.last().restart().resume()
        }
        // Once resumed, the window no longer carries FLAG_NOT_TOUCHABLE, so the screen takes
        // touches again.
        assertEquals(0, step.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    // ---- helpers ----

    private fun courseAndSection(sectionId: Int): Pair<Course, Section> {
        // Loads course 1 and the given section through the app's own API service, blocking on the
        // first emission of each.
        val api = rule.app.component.apiService()
        return api.getCourse(1).blockingFirst() to api.getSection(sectionId).blockingFirst()
    }

    /**
     * setup() takes the screen through create, start and resume, so it is visible before the
     * controller is recorded.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    /** The step's test fragment once one of this type is shown. */
    private inline fun <reified T : Fragment> currentTest(step: AppCompatActivity): T {
        // The lambda reads the container again on each call, so it always sees the fragment
        // currently shown.
        val shown = { step.supportFragmentManager.findFragmentById(R.id.testFragmentContainer) }
        // Waits until the fragment has the right type and its view exists, since callers go on to
        // call requireView.
        waitUntil("item shown") { shown().let { it is T && it.view != null } }
        return shown() as T
    }

    /**
     * Returns the item's view so callers can check what confirming showed.
     */
    private fun confirmTyping(typing: FourStepTestTypingFragment, answer: String): View {
        typing.requireView().findViewById<EditText>(R.id.myAnswerEditText).setText(answer)
        typing.requireView().findViewById<View>(R.id.confirmButton).performClick()
        return typing.requireView()
    }

    /** Checks the options with these texts. */
    private fun pick(choice: FourStepTestChoiceFragment, vararg texts: String) {
        // Only the rows currently laid out as children are searched; the wait lets the adapter
        // fill the list first.
        val options = choice.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("options shown") { options.childCount > 0 }
        (0 until options.childCount).map { options.getChildAt(it).findViewById<CheckBox>(R.id.checkBox) }
            .filter { it.text in texts }.forEach { it.performClick() }
    }

    /** Picks the options with these texts, confirms, reads the tips and goes on. */
    private fun choose(choice: FourStepTestChoiceFragment, vararg texts: String) {
        // Unlike pick, this helper confirms the choice and moves on to the next item.
        pick(choice, *texts)
        choice.requireView().findViewById<View>(R.id.confirmButton).performClick()
        // A learner reads what confirming shows before going on (the fragment scrolls to it 200 ms after).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Next is tapped only after the delayed scroll has run.
        choice.requireView().findViewById<View>(R.id.nextButton).performClick()
    }

    /** Taps Record; the device's part: the recording service runs and the microphone fills the file with the take. */
    private fun startTake(shadowing: FourStepTestShadowingFragment, take: ByteArray): ServiceController<RecordAudioService> {
        // The record button shows only once the item's video is ready.
        waitUntil("video ready") { shadowing.requireView().findViewById<View>(R.id.recordButton).visibility == View.VISIBLE }
        shadowing.requireView().findViewById<View>(R.id.recordButton).performClick()
        // Tapping Record starts RecordAudioService; the intent is taken from the app so the test
        // can run the service itself.
        val recording = shadowOf(rule.app).nextStartedService
        // The fragment passes the target file path as an extra; the !! fails the test if it is
        // missing.
        val path = recording.getStringExtra(RecordAudioService.EXTRA_FILE_PATH)!!
        // Start flags 0 and start id 1, the values for a first plain start.
        val service = Robolectric.buildService(RecordAudioService::class.java, recording).create().startCommand(0, 1)
        // Writing the bytes stands in for the microphone filling the file.
        File(path).writeBytes(take)
        // MediaInfo(800, 0) gives the take an 800 ms duration and no preparation delay, so
        // playback ends after about 16 waitUntil rounds of 50 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(800, 0))
        return service
    }

    /** Records a take until the learner taps Stop, and the host ends the service the screen stops. */
    private fun recordTake(shadowing: FourStepTestShadowingFragment): ByteArray {
        val take = byteArrayOf(35, 33, 65, 77, 82, 10, 1, 2, 3)
        val service = startTake(shadowing, take)
        // Stop asks the host to stop the service; the next line checks that it did.
        shadowing.requireView().findViewById<View>(R.id.stopButton).performClick()
        assertEquals(RecordAudioService::class.java.name, shadowOf(rule.app).nextStoppedService.component!!.className)
        // As in startTake, the test runs the service's teardown itself.
        service.destroy()
        return take
    }

    /** Draws on each page of a writing item and confirms (then does [meanwhile]); answers the view that shows the answer. */
    private fun write(step: AppCompatActivity, pages: Int, meanwhile: () -> Unit = {}): View {
        // Counts canvas fragments that already have a view, so every page is ready before drawing
        // starts.
        waitUntil("canvases shown") { step.supportFragmentManager.fragments.filterIsInstance<FourStepTestWrite1CanvasFragment>().count { it.view != null } == pages }
        val stage1 = step.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as FourStepTestWrite1Fragment
        step.supportFragmentManager.fragments.filterIsInstance<FourStepTestWrite1CanvasFragment>().forEach {
            // One stroke on each canvas gives every page a drawing.
            stroke(it.requireView().findViewById(R.id.drawView))
        }
        // Pages are walked with the right button, so 3 pages take 2 taps to reach the last; the
        // assert then checks that confirm is enabled there.
        repeat(pages - 1) { stage1.requireView().findViewById<View>(R.id.rightButton).performClick() }
        assertTrue(stage1.requireView().findViewById<View>(R.id.confirmButton).isEnabled)
        stage1.requireView().findViewById<View>(R.id.confirmButton).performClick()
        // meanwhile runs after confirming and before the answer view is awaited, so it can act
        // while the canvases are turned into files.
        meanwhile()
        // The container then holds the stage-two fragment, which shows both answers.
        waitUntil("answer shown") { step.supportFragmentManager.findFragmentById(R.id.fragmentContainer).let { it is FourStepTestWrite2Fragment && it.view != null } }
        return step.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.view!!
    }

    /**
     * Waits for the step to close and ends it, as the host ends a finished screen (a live one would
     * still hear the next step's NextFourStep); answers the screen it started, if any.
     */
    private fun closedStepStarted(step: Activity): Intent? {
        // Finishing is only a request; the screen stays alive until its controller is ended here.
        waitUntil("step closed") { step.isFinishing }
        // The controller is removed from the list so endActivities does not end it a second time.
        controllers.first { it.get() === step }.also { controllers.remove(it) }.pause().stop().destroy()
        // Returns the intent of any screen the step started before finishing, or null if it
        // started none.
        return shadowOf(step).nextStartedActivity
    }

    /** The host takes the item's view down and makes it anew, keeping the fragment. */
    private fun remakeView(step: AppCompatActivity, item: Fragment) {
        // commitNow applies each transaction at once; detach drops the view and attach makes it
        // again.
        step.supportFragmentManager.beginTransaction().detach(item).commitNow()
        step.supportFragmentManager.beginTransaction().attach(item).commitNow()
    }

    private fun stroke(view: DrawView) {
        // One timestamp serves as both down time and event time for the whole gesture.
        val time = SystemClock.uptimeMillis()
        // The down, move and up events at (10,10), (40,40) and (60,60) draw a short diagonal line.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 60f).forEach { (action, at) ->
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at, at, 0))
        }
    }

    /**
     * Reads rows from "<item>_verifications", e.g. "observation" gives observation_verifications,
     * under the backend's monitor.
     */
    private fun verifications(item: String): List<JsonObject> = synchronized(rule.backend) { rule.backend.rows("${item}_verifications") }

    /** Runs the main looper (its clock too, for players and delays) until the condition holds. */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Gives up after 30 s of real time, failing with the name of what it waited for.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting: $what" }
            // A short real sleep lets background threads run, and each round also advances the
            // looper clock 50 ms.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
