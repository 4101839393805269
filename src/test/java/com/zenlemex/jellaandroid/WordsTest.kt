/*
 * Robolectric tests that drive the word-learning screens against the in-process backend
 * replacement held by `BackendRule`, and read the backend's tables to check what the app sent. A
 * test signs in, starts a screen with `start`, and moves on with `follow`, which opens whatever
 * intent the previous screen launched. Answers arrive on io threads, so `waitFor` keeps draining
 * the main looper until a condition holds. Some tests hold `rule.backend`'s monitor to keep
 * answers back, because the server dispatches each request inside `synchronized(this)`. Every
 * controller recorded in `started` is torn down in reverse order after the test.
 */
package com.zenlemex.jellaandroid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.zenlemex.jellaandroid.model.app.AppealImitationInput
import com.zenlemex.jellaandroid.model.app.AppealWordInput
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.model.app.LearnStatus
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.service.RecordAudioService
import com.zenlemex.jellaandroid.view.activity.AppealImitationActivity
import com.zenlemex.jellaandroid.view.activity.AppealWordActivity
import com.zenlemex.jellaandroid.view.activity.LearnAnalyticsActivity
import com.zenlemex.jellaandroid.view.activity.WordActivity
import com.zenlemex.jellaandroid.view.activity.WordAdapterActivity
import com.zenlemex.jellaandroid.view.activity.WordCardActivity
import com.zenlemex.jellaandroid.view.activity.WordChooseCourseActivity
import com.zenlemex.jellaandroid.view.activity.WordImitationActivity
import com.zenlemex.jellaandroid.view.activity.WordTagsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WordsTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * A getter rather than a stored value, so the API service is read from the rule's app each
     * time it is used.
     */
    private val api get() = rule.app.component.apiService()
    /**
     * Controllers started in this test, in start order, so `destroyActivities` can destroy them
     * newest first.
     */
    private val started = ArrayList<ActivityController<*>>()

    /** Activities stay registered on the EventBus until destroyed, so every test destroys its own. */
    @After
    fun destroyActivities() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * The controller is recorded before `setup()` runs create, start and resume, so it is torn
     * down even if setup throws.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get()

    /** Starts the screen the activity asked for, checking which one it is. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // `nextStartedActivity` removes the intent from the shadow's queue, so each launch can be
        // followed only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent)
    }

    private fun signInWithEnglish() {
        rule.signIn()
        // The language fetched for "english" is stored as the selected one before any word screen
        // starts; the word screens read it from there.
        rule.app.component.jellaSp().common.setSelectedLanguage(api.getLanguages("english").blockingFirst())
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Names of the words on the pager's cards, in page order.
     */
    private fun cardNames(cards: WordCardActivity) = cards.wordCardFragmentPagerAdapter.getItems().map { it.name }

    private fun tap(list: RecyclerView, text: String) {
        // Rows are bound only after the list's data arrives, so this waits for the first child;
        // `first` then fails if no visible row has exactly this text, and each row is cast to a
        // TextView.
        waitFor { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == text }.performClick()
    }

    /** The learner plays the clip, records (the recorder service run by the host), stops and checks. */
    private fun shadowOnce(page: View) {
        // One full take: after `record` returns, a second of looper time lets the 500 ms playback
        // of the take finish before the Check button is awaited and pressed.
        record(page)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { page.findViewById<View>(R.id.checkButton).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.checkButton).performClick()
    }

    /** The learner plays the clip, records (the recorder service run by the host) and stops. */
    private fun record(page: View, playable: Boolean = true) {
        page.findViewById<VimeoPlayerView>(R.id.vimeoPlayer).play()
        waitFor { page.findViewById<View>(R.id.recordButton).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.recordButton).performClick()
        // The Record tap started the recorder service through the app; the shadow keeps that
        // intent, and it is used here to run the service by hand.
        val intent = shadowOf(rule.app).nextStartedService
        // A playable take plays back through the host's media player shadow, half a second long.
        if (playable) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra(RecordAudioService.EXTRA_FILE_PATH)),
            ShadowMediaPlayer.MediaInfo(500, 0))
        // Runs the service in this process with flags 0 and start id 1, so it writes the file
        // named in the intent's `EXTRA_FILE_PATH`.
        val recorder = Robolectric.buildService(RecordAudioService::class.java, intent).create().startCommand(0, 1)
        page.findViewById<View>(R.id.stopButton).performClick()
        // The service is destroyed only after Stop is tapped, so recording is still running when
        // the screen asks it to stop.
        recorder.destroy()
    }

    /** Runs the main looper until the condition holds (Rx answers come from io threads). */
    private fun waitFor(condition: () -> Boolean) {
        // Ten-second deadline. Each pass runs every task posted to the main looper, checks the
        // condition, and then sleeps 20 ms so io threads can post more.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun latestDialogTexts(): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        // No dialog yet, or one already dismissed, yields an empty list rather than stale texts.
        if (dialog == null || !dialog.isShowing) return emptyList()
        val texts = ArrayList<String>()
        // Walks the view tree depth first and keeps visible TextViews only, so hidden labels in
        // the dialog's layout are not matched.
        fun walk(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(dialog.window!!.decorView)
        return texts
    }

    /** Taps the row with this text in the app's own alert dialog. */
    private fun tapDialogItem(text: String) = tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertRecyclerView), text)

    @Test
    fun learnNewWordsByATagShadowOneAndTheSummaryAndHubShowTheNewCounts() {
        signInWithEnglish()
        val hub = start(WordActivity::class.java, WordActivity.createIntent(rule.app))
        // Waiting on the learned count means the word statistics have arrived; the seed data has 9
        // words, one of them learned.
        waitFor { text(hub, R.id.learnedWordsTextView).isNotEmpty() }
        assertEquals("Not learned yet: 8 of 9 words", text(hub, R.id.notLearnTextView))
        assertEquals("Learned: 1 of 9 words", text(hub, R.id.learnedWordsTextView))

        hub.findViewById<View>(R.id.learnNewWordsButton).performClick()
        val browse = follow(hub, WordAdapterActivity::class.java)
        browse.findViewById<View>(R.id.typeTopicButton).performClick()
        val tags = follow(browse, WordTagsActivity::class.java)
        assertEquals("By topic", text(tags, R.id.appBarTitleTextView))
        tap(tags.findViewById(R.id.recyclerView), "Greetings")

        // The greetings not learned yet ("goodbye" is learned), with the word's audio fetched.
        val cards = follow(tags, WordCardActivity::class.java)
        // The pager adapter starts empty and is filled when the card list answer arrives.
        waitFor { cards.wordCardFragmentPagerAdapter.count > 0 }
        assertEquals(listOf("hello", "hi"), cardNames(cards))
        // The audio file the backend serves for the word, read from test resources, to compare
        // byte for byte with what the app cached.
        val served = javaClass.getResource("/files/word_audio.wav")!!.readBytes()
        waitFor { cards.findViewById<View>(R.id.tipsTextView)?.visibility == View.VISIBLE }
        assertEquals("hello", text(cards, R.id.wordNameTextView))
        // Passes only if some file in the cache's `word_card` folder holds exactly the served
        // bytes, meaning the audio was downloaded before the tips were shown.
        assertTrue(File(rule.app.cacheDir, "word_card").listFiles()!!.any { it.readBytes().contentEquals(served) })

        cards.findViewById<View>(R.id.nextButton).performClick()
        val imitation = follow(cards, WordImitationActivity::class.java)
        // Looked up again on every call, so it still finds the page if the fragment in the
        // container is replaced between speeds.
        val page = { imitation.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.view!! }
        waitFor { imitation.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.view != null }
        assertEquals("Slow", page().findViewById<TextView>(R.id.speedTypeTextView).text.toString())
        assertEquals("Hello, nice to meet you.", page().findViewById<TextView>(R.id.contentTextView).text.toString())
        // The first take is at "Slow". Checking it moves the screen to "Normal speed", and the
        // second take there finishes the imitation.
        shadowOnce(page())
        waitFor { page().findViewById<TextView>(R.id.speedTypeTextView).text.toString() == "Normal speed" }
        shadowOnce(page())
        waitFor { imitation.isFinishing }
        // One verification row per checked take, both for word test 7101.
        assertEquals(listOf(7101, 7101), rule.backend.rows("word_verifications").map { it["word_test_id"].asInt })
        // Word 7001 is "hello" (see the `WordBase` used below), now recorded as learned.
        assertTrue(rule.backend.rows("learned_words").any { it["word_id"].asInt == 7001 })

        // Back on the cards, the next word is shown; leaving opens the summary.
        assertEquals(1, cards.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)
        cards.onBackPressed()
        // Back on the cards asks for confirmation in the app's alert dialog; "Leave" ends the
        // session and opens the summary.
        tapDialogItem("Leave")
        val summary = follow(cards, LearnAnalyticsActivity::class.java)
        waitFor { text(summary, R.id.totalCountTextView).isNotEmpty() }
        // One of the session's two words learned.
        assertEquals("1", text(summary, R.id.currentCountTextView))
        assertEquals("2", text(summary, R.id.totalCountTextView))
        // The hub stays alive under the cards; its counts are refreshed from 8 unlearned / 1
        // learned to 7 / 2.
        assertEquals("Not learned yet: 7 of 9 words", text(hub, R.id.notLearnTextView))
        assertEquals("Learned: 2 of 9 words", text(hub, R.id.learnedWordsTextView))
    }

    @Test
    fun reviewWordsListsOnlyLearnedOnesAndLeavesWithoutSummary() {
        signInWithEnglish()
        val hub = start(WordActivity::class.java, WordActivity.createIntent(rule.app))
        waitFor { text(hub, R.id.learnedWordsTextView).isNotEmpty() }
        hub.findViewById<View>(R.id.reviewWordsButton).performClick()
        val browse = follow(hub, WordAdapterActivity::class.java)
        browse.findViewById<View>(R.id.nextButton).performClick()
        val cards = follow(browse, WordCardActivity::class.java)
        waitFor { cards.wordCardFragmentPagerAdapter.count > 0 }
        // Review lists only the learned words, and the seed data has just "goodbye" learned.
        assertEquals(listOf("goodbye"), cardNames(cards))
        cards.onBackPressed()
        tapDialogItem("Leave")
        assertTrue(cards.isFinishing)
        // Leaving a review finishes the cards without opening the summary.
        assertEquals(null, shadowOf(cards).nextStartedActivity)
    }

    @Test
    fun withNoOpenedCourseTheHubShowsTheNotYetOpenDialog() {
        signInWithEnglish()
        // Every course is marked not opened before the hub starts, so the hub never sees an open
        // course.
        rule.backend.rows("courses").forEach { it.addProperty("status", "not_opened") }
        val hub = start(WordActivity::class.java, WordActivity.createIntent(rule.app))
        waitFor { text(hub, R.id.learnedWordsTextView).isNotEmpty() }
        hub.findViewById<View>(R.id.learnNewWordsButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rule.app.getString(R.string.word_choose_not_yet_open_dialog_title) in latestDialogTexts())
        assertEquals(null, shadowOf(hub).nextStartedActivity)
    }

    @Test
    fun withTheCoursesNotFetchedTheHubStaysUp() {
        signInWithEnglish()
        // With no active network the course fetch fails; the test checks that Learn New Words then
        // neither closes the hub nor opens another screen.
        shadowOf(rule.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val hub = start(WordActivity::class.java, WordActivity.createIntent(rule.app))
        // The progress view hides once the failed fetch is handled, so the button is tapped only
        // after that.
        waitFor { hub.findViewById<View>(R.id.progressView).visibility == View.GONE }
        hub.findViewById<View>(R.id.learnNewWordsButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(hub.isFinishing)
        assertEquals(null, shadowOf(hub).nextStartedActivity)
    }

    @Test
    fun leavingTheCardsWhileTheirWordsAreOnTheWayIsSafe() {
        signInWithEnglish()
        // Not added to `started`, because the test destroys this controller itself.
        val controller = Robolectric.buildActivity(WordCardActivity::class.java,
            WordCardActivity.createIntent(rule.app, LearnStatus.not_learned, arrayListOf(1), null))
        // `setup()` sends the card-list request while the lock is held, so its answer waits until
        // the block ends.
        synchronized(rule.backend) { controller.setup() }
        // Once the cards' list is back on the main thread, each card shown asks for its word.
        val end = System.currentTimeMillis() + 10000
        // Busy-waits until the main looper has queued work, meaning the list answer has been
        // posted from its io thread.
        while (shadowOf(Looper.getMainLooper()).isIdle) assertTrue("timed out", System.currentTimeMillis() < end).also { Thread.sleep(20) }
        leaveWhileHeld {
            // Running the queued work shows the cards, and each shown card then requests its word;
            // those requests stay blocked behind the held lock.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(controller.get().wordCardFragmentPagerAdapter.count > 0)
            controller.pause().stop().destroy()
        }
    }

    /** The learner [leave]s while the backend holds the answer; once it comes, it raises nothing on the gone screen. */
    private fun leaveWhileHeld(leave: () -> Unit) {
        // `leave` runs while the backend cannot answer. The log is cleared inside the same block,
        // so only errors from the late answers are counted.
        synchronized(rule.backend) {
            leave()
            ShadowLog.clear()
        }
        // Half a second for the held answers to be served and delivered on their io threads.
        // Idling the looper then runs whatever they posted to the destroyed screen.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Requests left by earlier tests may still fail to connect.
        assertEquals(emptyList<Throwable>(), ShadowLog.getLogs().mapNotNull { it.throwable }.filter { it !is IOException })
    }

    @Test
    fun theWordComingAfterImitationIsBackgroundedOrClosedIsSafe() {
        rule.signIn()
        val intent = WordImitationActivity.createIntent(rule.app, WordBase(7001, 1, "hello", "", null, "", ""))
        // Sent to the background while the word is on its way: its page is there on return.
        val background = Robolectric.buildActivity(WordImitationActivity::class.java, intent).also { started.add(it) }
        // The word request goes out during `setup()`, but its answer arrives only after the screen
        // is stopped with its state saved.
        synchronized(rule.backend) { background.setup().pause().saveInstanceState(Bundle()).stop() }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(background.get().isFinishing)
        // The page is expected to appear only after the screen comes back to the foreground, not
        // while it is stopped.
        background.start().resume()
        waitFor { background.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.view != null }
        // Closed while the word is on its way: the late answer no longer reaches it.
        val closed = Robolectric.buildActivity(WordImitationActivity::class.java, intent)
        // Destroyed before the word answer can arrive. `wordTest` must stay null afterwards,
        // showing the answer was not applied.
        synchronized(rule.backend) { closed.setup().pause().stop().destroy() }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, closed.get().wordTest)
    }

    @Test
    fun anOwnTakeThatCantPlayGivesTouchBackAndLeavingWhileATakeIsCheckedIsSafe() {
        rule.signIn()
        val controller = Robolectric.buildActivity(WordImitationActivity::class.java,
            WordImitationActivity.createIntent(rule.app, WordBase(7001, 1, "hello", "", null, "", ""))).setup()
        val imitation = controller.get()
        waitFor { imitation.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.view != null }
        val page = imitation.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.view!!
        // The screen blocks touches while a take plays; this is true once `FLAG_NOT_TOUCHABLE` is
        // cleared from the window again.
        val touchable = { imitation.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0 }
        // A take that can't be opened gives the touch back at once.
        record(page, playable = false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(touchable())
        record(page)
        // The second, playable take: one second covers its 500 ms playback before Check is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { page.findViewById<View>(R.id.checkButton).visibility == View.VISIBLE }
        // Leaving while the take is being checked.
        leaveWhileHeld {
            // The check request is sent while the lock is held, and the screen is destroyed before
            // its answer comes back.
            page.findViewById<View>(R.id.checkButton).performClick()
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun chooseCourseKeepsEachTickWhileScrolling() {
        signInWithEnglish()
        // Courses 1 and 2 become paid, and each starts ticked.
        rule.markPaid(1)
        rule.markPaid(2)
        val locked = rule.backend.find("courses", 3)!!
        // Eight copies of course 3, each inserted with the next free id and marked paid, make the
        // list long enough to scroll.
        repeat(8) { rule.markPaid(rule.backend.insert("courses", rule.backend.copy(locked))["id"].asInt) }
        val choose = start(WordChooseCourseActivity::class.java, WordChooseCourseActivity.createIntent(rule.app, LearnStatus.not_learned))
        val list = choose.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount > 0 }
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        fun box(position: Int) = row(position).findViewById<CheckBox>(R.id.courseCheckbox)
        // Position 1 is course 2; tapping it unticks it.
        row(1).performClick()
        // Down to the end, tapping the locked rows there, and back up.
        repeat(12) { list.scrollBy(0, 100) }
        (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)).adapterPosition }.filter { it >= 2 }.forEach {
            row(it).performClick()
            assertFalse(box(it).isChecked)
        }
        repeat(12) { list.scrollBy(0, -100) }
        // After scrolling back, recycled rows must still show course 1 ticked and course 2
        // unticked.
        assertTrue(box(0).isChecked)
        assertFalse(box(1).isChecked)
        choose.findViewById<View>(R.id.nextButton).performClick()
        // Only the ticked course, 1, is passed on.
        assertEquals(listOf(1), follow(choose, WordAdapterActivity::class.java).courseIdsArray)
    }

    @Test
    fun chooseCourseTicksPaidCoursesAndGoesOnWithTheTickedOnes() {
        signInWithEnglish()
        rule.markPaid(1)
        val choose = start(WordChooseCourseActivity::class.java, WordChooseCourseActivity.createIntent(rule.app, LearnStatus.not_learned))
        val list = choose.findViewById<RecyclerView>(R.id.recyclerView)
        // Only one course is listed here, so exactly one row appears.
        waitFor { list.childCount == 1 }
        val box = list.getChildAt(0).findViewById<android.widget.CheckBox>(R.id.courseCheckbox)
        assertTrue(box.isChecked)
        // Unticking the only course makes Next show the "none chosen" dialog instead of moving on.
        list.getChildAt(0).performClick()
        choose.findViewById<View>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rule.app.getString(R.string.word_choose_not_choose_dialog_title) in latestDialogTexts())
        // Ticking it again lets Next continue with course 1.
        list.getChildAt(0).performClick()
        choose.findViewById<View>(R.id.nextButton).performClick()
        val browse = follow(choose, WordAdapterActivity::class.java)
        assertEquals(listOf(1), browse.courseIdsArray)
    }

    @Test
    fun bothAppealScreensSendTheirFilledBodyToTheHelpdesk() {
        rule.signIn()
        val course = api.getCourse(1).blockingFirst()
        val user = api.getCurrentUser().blockingFirst()
        val version = Tools.getVersionName(rule.app)

        val word = start(AppealWordActivity::class.java, AppealWordActivity.createIntent(rule.app,
            AppealWordInput(course, user, "Word score", "Say: hello", "hello?", "Wrong", "files/a.amr", "hello")))
        val send = word.findViewById<TextView>(R.id.appBarApplyTextView)
        // Send stays disabled until the appeal text is filled in.
        assertFalse(send.isEnabled)
        word.findViewById<EditText>(R.id.appealEditText).setText("I said it right")
        assertTrue(send.isEnabled)
        send.performClick()
        waitFor { rule.app.getString(R.string.appeal_dialog_submit_done_title) in latestDialogTexts() }
        // The dialog must be confirmed before the screen finishes.
        tapDialogItem(rule.app.getString(R.string.dialog_positive_button))
        assertTrue(word.isFinishing)

        val imitation = start(AppealImitationActivity::class.java, AppealImitationActivity.createIntent(rule.app,
            AppealImitationInput(course, user, "Imitation score", "Say: how are you", "how are you?", "Right", "files/b.amr", "1-1 How are you?")))
        imitation.findViewById<EditText>(R.id.appealEditText).setText("Too strict")
        imitation.findViewById<View>(R.id.appBarApplyTextView).performClick()
        // Both appeals are stored as rows in the backend's `appeals` table; waiting for two means
        // the imitation appeal has been sent too.
        waitFor { rule.backend.rows("appeals").size == 2 }

        // Each stored row wraps the helpdesk ticket as `request.request`.
        val requests = rule.backend.rows("appeals").map { it["request"].asJsonObject["request"].asJsonObject }
        assertEquals(listOf("Word score", "Imitation score"), requests.map { it["subject"].asString })
        assertEquals("learner@jella.example", requests[0]["requester"].asJsonObject["email"].asString)
        // The body lists the input's fields in a fixed order: App version, Course, Word or
        // Section, Question, Result, Recording, then the typed appeal, one per line.
        assertEquals("App version: $version\nCourse: English Basics\nWord: hello\nQuestion: hello?\nResult: Wrong\n" +
            "Recording: files/a.amr\nAppeal: I said it right", requests[0]["comment"].asJsonObject["body"].asString)
        assertEquals("App version: $version\nCourse: English Basics\nSection: 1-1 How are you?\nQuestion: how are you?\n" +
            "Result: Right\nRecording: files/b.amr\nAppeal: Too strict", requests[1]["comment"].asJsonObject["body"].asString)
    }

    @Test
    fun aWordAnswerThatDiffersFromTheCorrectOneIsMarkedWrong() {
        rule.signIn()
        val recording = rule.app.component.fileManager().createRecordFile().apply { writeText("voice") }
        // Posts to word test 7102 with a single answer and the same recording each time.
        fun verify(answer: String) = api.postWordVerification(Tools.generateMultipartField(7102),
            Tools.generateMultipartField(listOf(answer)), Tools.generateMultipartFile("audio", recording)).blockingFirst()

        // One letter off ("meat" for "meet") is enough to be marked wrong.
        val wrong = verify("Hello, nice to meat you.")
        assertFalse(wrong.correct)
        assertTrue(verify("Hello, nice to meet you.").correct)
        assertEquals(listOf("Hello, nice to meat you."), wrong.answers)
        // The recording is stored and served back.
        assertTrue(wrong.audio.startsWith(rule.backend.url + "files/uploads/"))
        // Each verification call adds one row, so two calls leave exactly two.
        assertEquals(2, rule.backend.rows("word_verifications").size)
    }
}
