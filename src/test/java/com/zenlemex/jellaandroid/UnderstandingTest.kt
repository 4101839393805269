/*
 * Tests the understanding screen for section 102 of course 1: its video player, time-stamped notes
 * stored in the backend's notes table, a fullscreen player that hands its position back, and a
 * completed button that leads to the reward. Before each test the learner signs in, the course and
 * section are fetched through the api and the activity is built, and waitFor idles the main looper
 * until loading ends. play moves the player's time by advancing the looper clock. writeNote and
 * chooseOption drive the note editor, while rowTexts and storedNotes read back what the screen and
 * the backend hold.
 */
package com.zenlemex.jellaandroid

import android.app.Activity
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.learningProgress
import com.zenlemex.jellaandroid.view.activity.JellaVimeoPlayerActivity
import com.zenlemex.jellaandroid.view.activity.RewardActivity
import com.zenlemex.jellaandroid.view.activity.UnderstandingActivity
import kotlinx.android.synthetic.main.activity_understanding.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnderstandingTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Built fresh in openSection before each test. All helpers act on it.
     */
    private lateinit var screen: UnderstandingActivity

    /** The learner opens the intro section 102 of course 1; the video loads, no notes yet. */
    @Before
    fun openSection() {
        rule.signIn()
        val api = rule.app.component.apiService()
        // The course and section objects come from the api itself, blocking with blockingFirst, so
        // the intent carries what the backend serves.
        val intent = UnderstandingActivity.createIntent(rule.app, api.getCourse(1).blockingFirst(), api.getSection(102).blockingFirst())
        screen = Robolectric.buildActivity(UnderstandingActivity::class.java, intent).setup().get()
        // The screen counts as loaded once the completed button shows and the progress view is
        // gone.
        waitFor { screen.completedButton.isShown && screen.progressView.visibility == View.GONE }
    }

    private fun waitFor(condition: () -> Boolean) {
        // A five-second wall-clock limit, with 10 ms sleeps between idles so answers from other
        // threads can reach the looper. The final assert makes a timeout fail with "timed out".
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    /** Plays the video for the given seconds of the main looper's clock. */
    private fun play(seconds: Long) {
        screen.vimeoPlayer.play()
        // The player's time follows the looper clock. play(5) and then play(20) put the two notes
        // below at 5 s and 5 + 20 = 25 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    private fun writeNote(content: String) {
        screen.insertNoteButton.performClick()
        screen.noteEditText.setText(content)
        screen.saveButton.performClick()
    }

    private fun rowTexts(): List<String> {
        val list: RecyclerView = screen.recyclerView
        // A fixed measure and layout make the RecyclerView create its child rows. Without them,
        // childCount would stay 0 and the list would read as empty.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            // Each row reads as "mm:ss content", for example "00:05 Hello is informal".
            row.findViewById<TextView>(R.id.noteTimeTextView).text.toString() + " " +
                row.findViewById<TextView>(R.id.noteContentTextView).text
        }
    }

    /** Taps a row's edit icon and picks an item of the option dialog (0 edit, 1 delete). */
    private fun chooseOption(row: Int, option: Int) {
        // Lays the list out first so that the child at the given row exists before it is tapped.
        rowTexts()
        screen.recyclerView.getChildAt(row).findViewById<View>(R.id.noteEditImageView).performClick()
        val listView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicks the item with the view the adapter builds for that position, as a tap on the
        // option would.
        listView.performItemClick(listView.adapter.getView(option, null, listView), option, 0)
    }

    /**
     * Backend rows store video_time in whole seconds, so the 00:25 note reads "25 Nice to meet you
     * too".
     */
    private fun storedNotes() = rule.backend.rows("notes").filter { it["section_id"].asInt == 102 }
        .map { it["video_time"].asInt.toString() + " " + it["content"].asString }

    @Test
    fun notesFollowTheVideoAndCompletingOpensTheReward() {
        play(5)
        writeNote("Hello is informal")
        waitFor { screen.recyclerView.adapter!!.itemCount == 1 }
        play(20)
        writeNote("Nice to meet you")
        waitFor { screen.recyclerView.adapter!!.itemCount == 2 }
        assertEquals(listOf("00:05 Hello is informal", "00:25 Nice to meet you"), rowTexts())

        chooseOption(row = 1, option = 0)
        // Choosing edit on a row moves the screen's time display to that note's time, 00:25.
        assertEquals("00:25", screen.currentTimeTextView.text.toString())
        screen.noteEditText.setText("Nice to meet you too")
        screen.saveButton.performClick()
        waitFor { rowTexts()[1] == "00:25 Nice to meet you too" }

        // Deletes row 0, the 00:05 note, leaving only the edited one on screen and in the backend.
        chooseOption(row = 0, option = 1)
        waitFor { screen.recyclerView.adapter!!.itemCount == 1 }
        assertEquals(listOf("00:25 Nice to meet you too"), rowTexts())
        assertEquals(listOf("25 Nice to meet you too"), storedNotes())

        screen.completedButton.performClick()
        waitFor { screen.isFinishing }
        val rewardIntent = shadowOf(screen).nextStartedActivity
        assertEquals(RewardActivity::class.java.name, rewardIntent.component!!.className)
        val reward = Robolectric.buildActivity(RewardActivity::class.java, rewardIntent).setup().get()
        // The section's reward_bluemelo (5 for section 102) is added to the learner's 0.
        assertEquals("5", reward.findViewById<TextView>(R.id.userZenlemexTextView).text.toString())
        // Completing writes a learning progress for course 1, section 102, with the single status
        // "understanding" and reward set.
        val progress = rule.backend.learningProgress(1, 102)!!
        assertEquals("understanding", progress["status"].asJsonArray.single().asString)
        assertTrue(progress["reward"].asBoolean)
    }

    @Test
    fun theFullscreenPlayerHandsItsPositionBack() {
        // The section player is at 10 s and playing when fullscreen opens. After 30 more seconds
        // of looper clock, the position handed back should be at least 10 + 30 = 40 s.
        play(10)
        screen.appBarFullscreenImageView.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        val fullscreen = Robolectric.buildActivity(JellaVimeoPlayerActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        fullscreen.onBackPressed()
        val result = shadowOf(fullscreen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(fullscreen).resultCode)
        // It started where the section's player was (10 s, playing) and went on playing.
        val playedTo = result.getFloatExtra(JellaVimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0f)
        assertTrue(playedTo >= 40f)

        // Delivering the fullscreen result back to the section screen must move its player to the
        // same time, within 0.3 s.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(playedTo, screen.vimeoPlayer.getCurrentTimeSeconds(), 0.3f)
    }

    @Test
    fun aRefusedNoteShowsTheServersMessageAndKeepsTheList() {
        play(3)
        // An empty note is refused by the backend with 422, and the screen shows the "code |
        // message" text as a toast.
        writeNote("")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("422 | content is required", ShadowToast.getTextOfLatestToast())
        assertEquals(0, screen.recyclerView.adapter!!.itemCount)
        assertTrue(storedNotes().isEmpty())
        // The note editor stays open for another try.
        assertTrue(screen.noteEditLinearLayout.isShown)
    }
}
