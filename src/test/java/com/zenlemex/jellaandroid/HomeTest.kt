/*
 * Drives the home screen under Robolectric against the backend held by BackendRule. The tests
 * cover three cases: a language chosen from the list decides what home shows, the words button
 * offers the shop until course 1 is paid, and each kind of push message leaves a notification
 * whose tap opens home on a route. Every test first signs in through the rule and then reads or
 * writes the shared preferences through `common`. It moves between screens and waits with
 * AppDriver's launch, follow, nextScreen and idleUntil. The device id is set before each test, and
 * AppDriver is released after each one.
 */
package com.zenlemex.jellaandroid

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.zenlemex.jellaandroid.AppDriver.follow
import com.zenlemex.jellaandroid.AppDriver.idleUntil
import com.zenlemex.jellaandroid.AppDriver.launch
import com.zenlemex.jellaandroid.AppDriver.nextScreen
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.service.JellaMessagingService
import com.zenlemex.jellaandroid.view.activity.ChooseLanguageActivity
import com.zenlemex.jellaandroid.view.activity.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * A getter rather than a stored value, so each read reaches the preferences of the rule's
     * current app component.
     */
    private val common get() = rule.app.component.jellaSp().common

    @Before
    fun device() {
        // Fixes the ANDROID_ID that Settings.Secure answers inside the test app before every test.
        Settings.Secure.putString(rule.app.contentResolver, Settings.Secure.ANDROID_ID, "device-10")
    }

    @After
    fun release() = AppDriver.release()

    @Test
    fun aChosenLanguageIsWhatHomeShows() {
        rule.signIn()
        val choose = launch(ChooseLanguageActivity::class.java)
        val list = choose.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        // The language list fills asynchronously from the backend, so the test waits for exactly
        // two entries before touching it.
        idleUntil { list.adapter!!.itemCount == 2 }
        // Robolectric does not lay views out on its own, so the list is measured and laid out by
        // hand; without this, findViewHolderForAdapterPosition(1) would find no child and return
        // null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The click on position 1 stores korean in common before home is followed.
        assertEquals("korean", common.selectedLanguage.language)
        val home = follow(choose)
        // Korean has no words, so home shows no words button.
        assertEquals(View.GONE, home.findViewById<View>(R.id.wordButton).visibility)
        // Home registers the push token it got with the device.
        idleUntil { common.fcmToken.startsWith("standin-fcm-") }
        // single() also fails if the backend holds no device row or more than one, so a duplicate
        // registration breaks the test.
        assertEquals(common.fcmToken, rule.backend.rows("devices").single()["push_token"].asString)
    }

    @Test
    fun homesWordsButtonOffersTheShopUntilACourseIsPaid() {
        rule.signIn()
        // hasWords is true for this language, so the words button is shown and can be tapped.
        common.setSelectedLanguage(LanguageModel("english", "English", null, null, true))
        val home = launch(MainActivity::class.java)
        home.findViewById<View>(R.id.wordButton).performClick()
        // With nothing paid, the first tap must open a dialog whose title is the course shopping
        // title.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.titleTextView)?.text ==
            home.getString(R.string.choose_chapter_course_shopping_dialog_title) }

        // Once the backend marks course 1 paid, the same button opens WordActivity instead of the
        // dialog.
        rule.markPaid(1)
        home.findViewById<View>(R.id.wordButton).performClick()
        assertEquals("WordActivity", nextScreen(home))
    }

    @Test
    fun aPushMessageOfEachKindOpensHomeOnItsRoute() {
        rule.signIn()
        common.setSelectedLanguage(LanguageModel("korean", "Korean", null, null, false))
        val service = Robolectric.buildService(JellaMessagingService::class.java).create().get()
        // A new token goes straight into common, as the next line checks.
        service.onNewToken("token-10")
        assertEquals("token-10", common.fcmToken)
        val notifications = rule.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val manager = shadowOf(notifications)
        // Each entry pairs an event name and its jsonData with the name of the screen home should
        // open next.
        val routes = listOf(
            "WordChallenge" to """{"language":"english"}""" to "WordActivity",
            "ImitationStep" to """{"course_id":1,"section_id":101}""" to "ChooseChapterActivity",
            "ReviewStep" to """{"course_id":1,"chapter_id":11,"section_id":103}""" to "ChooseChapterActivity")
        for ((message, route) in routes) {
            // Clearing first lets the size == 1 wait and single() below see only this message's
            // notification.
            notifications.cancelAll()
            service.onMessageReceived(RemoteMessage(mapOf("event" to message.first, "title" to "Time to learn",
                "body" to "Your lesson is waiting", "jsonData" to message.second)))
            idleUntil { manager.allNotifications.size == 1 }
            // savedIntent is the intent inside the notification's PendingIntent, that is, what a
            // tap would start; home is launched with it.
            val tap = shadowOf(manager.allNotifications.single().contentIntent).savedIntent
            val home = launch(MainActivity::class.java, tap)
            assertEquals(route, nextScreen(home))
            // Home reloads the language the push names.
            idleUntil { common.selectedLanguage.language == "english" }
            // Resetting to korean makes the next pass's wait for english depend on that pass's own
            // reload.
            common.setSelectedLanguage(LanguageModel("korean", "Korean", null, null, false))
        }
    }
}
