package com.zenlemex.jellaandroid

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenlemex.jellaandroid.model.app.AppealImitationInput
import com.zenlemex.jellaandroid.model.app.AppealWordInput
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.activity.AppealImitationActivity
import com.zenlemex.jellaandroid.view.activity.AppealWordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WordsTest {
    @get:Rule
    val rule = BackendRule()

    private val api get() = rule.app.component.apiService()

    /** Runs the main looper until the condition holds (Rx answers come from io threads). */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun latestDialogTexts(): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog == null || !dialog.isShowing) return emptyList()
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(dialog.window!!.decorView)
        return texts
    }

    /** Taps the row with this text in the app's own alert dialog. */
    private fun tapDialogItem(text: String) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.alertRecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == text }.performClick()
    }

    @Test
    fun bothAppealScreensSendTheirFilledBodyToTheHelpdesk() {
        rule.signIn()
        Constant.helpdeskEndpoint = rule.backend.url + "helpdesk/api/v2/requests.json"
        val course = api.getCourse(1).blockingFirst()
        val user = api.getCurrentUser().blockingFirst()
        val version = Tools.getVersionName(rule.app)

        val word = Robolectric.buildActivity(AppealWordActivity::class.java, AppealWordActivity.createIntent(rule.app,
            AppealWordInput(course, user, "Word score", "Say: hello", "hello?", "Wrong", "files/a.amr", "hello"))).setup().get()
        val send = word.findViewById<TextView>(R.id.appBarApplyTextView)
        assertFalse(send.isEnabled)
        word.findViewById<EditText>(R.id.appealEditText).setText("I said it right")
        assertTrue(send.isEnabled)
        send.performClick()
        waitFor { rule.app.getString(R.string.appeal_dialog_submit_done_title) in latestDialogTexts() }
        tapDialogItem(rule.app.getString(R.string.dialog_positive_button))
        assertTrue(word.isFinishing)

        val imitation = Robolectric.buildActivity(AppealImitationActivity::class.java, AppealImitationActivity.createIntent(rule.app,
            AppealImitationInput(course, user, "Imitation score", "Say: how are you", "how are you?", "Right", "files/b.amr", "1-1 How are you?"))).setup().get()
        imitation.findViewById<EditText>(R.id.appealEditText).setText("Too strict")
        imitation.findViewById<View>(R.id.appBarApplyTextView).performClick()
        waitFor { rule.backend.rows("appeals").size == 2 }

        val requests = rule.backend.rows("appeals").map { it["request"].asJsonObject["request"].asJsonObject }
        assertEquals(listOf("Word score", "Imitation score"), requests.map { it["subject"].asString })
        assertEquals("learner@jella.example", requests[0]["requester"].asJsonObject["email"].asString)
        assertEquals("App version: $version\nCourse: English Basics\nWord: hello\nQuestion: hello?\nResult: Wrong\n" +
            "Recording: files/a.amr\nAppeal: I said it right", requests[0]["comment"].asJsonObject["body"].asString)
        assertEquals("App version: $version\nCourse: English Basics\nSection: 1-1 How are you?\nQuestion: how are you?\n" +
            "Result: Right\nRecording: files/b.amr\nAppeal: Too strict", requests[1]["comment"].asJsonObject["body"].asString)
    }

    @Test
    fun aWordAnswerThatDiffersFromTheCorrectOneIsMarkedWrong() {
        rule.signIn()
        val recording = rule.app.component.fileManager().createRecordFile().apply { writeText("voice") }
        fun verify(answer: String) = api.postWordVerification(Tools.generateMultipartField(7102),
            Tools.generateMultipartField(listOf(answer)), Tools.generateMultipartFile("audio", recording)).blockingFirst()

        val wrong = verify("Hello, nice to meat you.")
        assertFalse(wrong.correct)
        assertTrue(verify("Hello, nice to meet you.").correct)
        assertEquals(listOf("Hello, nice to meat you."), wrong.answers)
        // The recording is stored and served back.
        assertTrue(wrong.audio.startsWith(rule.backend.url + "files/uploads/"))
        assertEquals(2, rule.backend.rows("word_verifications").size)
    }
}
