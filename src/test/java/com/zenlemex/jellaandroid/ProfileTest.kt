/*
 * Tests the profile screen, avatar upload, password reset, the word challenge push menu and the
 * video list under Robolectric. Results are checked against rows in BackendRule's backend. Screens
 * are built with Robolectric activity controllers. Because backend replies arrive on other threads
 * and are posted to the main looper, waitFor keeps idling that looper and polling until a
 * condition holds. dialogItem taps an entry of the latest AlertDialog. The push menu tests go
 * through openPushMenu, which signs in, selects english and taps the word challenge item.
 */
package com.zenlemex.jellaandroid

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import android.widget.TimePicker
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.view.activity.NotificationActivity
import com.zenlemex.jellaandroid.view.activity.NotificationWordChallengeActivity
import com.zenlemex.jellaandroid.view.activity.ProfileActivity
import com.zenlemex.jellaandroid.view.activity.ProfileResetPasswordActivity
import com.zenlemex.jellaandroid.view.activity.YoutubeVideoListActivity
import com.zenlemex.jellaandroid.view.activity.YoutubeVideoPlayerActivity
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import kotlinx.android.synthetic.main.activity_notification.*
import kotlinx.android.synthetic.main.activity_notification_word_challenge.*
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.android.synthetic.main.activity_profile_reset_password.passwordConfirmationEditText
import kotlinx.android.synthetic.main.activity_profile_reset_password.passwordEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Idles the main looper before each check so posted replies run. It then sleeps 20 ms between
     * tries, and check throws IllegalStateException once 5000 ms have passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    /**
     * Looks up the row with id 1 on every call, so assertions see the latest stored values rather
     * than an earlier copy.
     */
    private fun learner() = rule.backend.rows("users").first { it["id"].asInt == 1 }

    /**
     * By default this builds and sets up a new ProfileActivity. The camera test passes its own
     * controller so it can recreate the same screen. Returns only once the email shows, which
     * marks the profile as loaded.
     */
    private fun openProfile(profile: ActivityController<ProfileActivity> = Robolectric.buildActivity(ProfileActivity::class.java).setup()): ProfileActivity {
        val activity = profile.get()
        waitFor { activity.emailTextView.text == "learner@jella.example" }
        return activity
    }

    private fun dialogItem(position: Int) {
        // Casts to the support AlertDialog to reach its list view; clicking a position and then
        // idling runs the dialog's item listener.
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.listView.performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun profileEditsComeBackFromTheBackend() {
        rule.signIn()
        val activity = openProfile()
        assertEquals("Lee Learner", activity.actualNameEditText.text.toString())
        assertEquals("Female", activity.genderTextView.text.toString())

        // The first tap on apply turns edit mode on; the tap further down saves and turns it off.
        activity.appBarApplyTextView.performClick()
        activity.nicknameEditText.setText("Lee")
        activity.actualNameEditText.setText("Lee Newname")
        activity.phoneEditText.setText("0987654321")
        activity.addressEditText.setText("2 Other Street")
        activity.genderButton.performClick()
        // Gender item 0 is stored as male, as the backend check below shows.
        dialogItem(0)
        activity.birthdayButton.performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so (1990, 0, 5) is 5 January 1990. The screen shows
        // it as "1990-1-5", while the backend stores "1990-01-05".
        datePicker.updateDate(1990, 0, 5)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1990-1-5", activity.birthdayTextView.text.toString())
        activity.appBarApplyTextView.performClick()
        // The button going back to the edit label marks the save round trip as finished.
        waitFor { activity.appBarApplyTextView.text == activity.getString(R.string.profile_appbar_apply_button_edit) }

        assertEquals("Lee", learner()["name"].asString)
        val profile = learner()["profile"].asJsonObject
        assertEquals("male", profile["gender"].asString)
        assertEquals("1990-01-05", profile["birthday"].asString)
        // A fresh screen loads from the backend, so these values prove they were stored and not
        // just left in the old views.
        val again = openProfile()
        assertEquals("Lee", again.nicknameEditText.text.toString())
        assertEquals("Lee Newname", again.actualNameEditText.text.toString())
        assertEquals("Male", again.genderTextView.text.toString())
        assertEquals("0987654321", again.phoneEditText.text.toString())
        assertEquals("2 Other Street", again.addressEditText.text.toString())
    }

    @Test
    fun anEmptyRequiredFieldIsRefusedBeforeAnyRequest() {
        rule.signIn()
        val activity = openProfile()
        activity.appBarApplyTextView.performClick()
        activity.nicknameEditText.setText("Changed")
        // Phone is a required field, so emptying it must block the save.
        activity.phoneEditText.setText("")
        activity.appBarApplyTextView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.profile_empty_error), activity.phoneEditText.error.toString())
        // The button keeps the completed label, so the screen stays in edit mode.
        assertEquals(activity.getString(R.string.profile_appbar_apply_button_completed), activity.appBarApplyTextView.text.toString())
        // Gives any request that was sent time to reach the backend before the name is checked as
        // still "Learner".
        Thread.sleep(200)
        assertEquals("Learner", learner()["name"].asString)
    }

    @Test
    fun aPhotoFromTheCameraIsCroppedAndUploadedAsTheAvatar() {
        rule.signIn()
        // Registers an activity answering the CROP action for images, so the crop intent the app
        // builds resolves to something.
        val cropEditor = ComponentName("com.example.crop", "com.example.crop.CropActivity")
        shadowOf(rule.app.packageManager).addActivityIfNotPresent(cropEditor)
        shadowOf(rule.app.packageManager).addIntentFilterForActivity(cropEditor,
                IntentFilter("com.android.camera.action.CROP").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        var activity = openProfile(profile)
        activity.avatarCircleImageView.performClick()
        dialogItem(0)

        // The camera writes its photo to the content uri it was handed, and the system makes the
        // screen again while the camera is in front.
        val cameraRequest = shadowOf(activity).nextStartedActivityForResult
        val cameraChooser = cameraRequest.intent
        // The started intent is a chooser; the camera intent it wraps is in EXTRA_INTENT.
        val camera = cameraChooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writing through the content resolver puts bytes at the uri the app gave the camera.
        activity.contentResolver.openOutputStream(photo)!!.use { it.write("camera photo".toByteArray()) }
        // The result is delivered only after the recreate, so the flow must work from a fresh
        // instance; openProfile waits for it to reload.
        activity = openProfile(profile.recreate())
        // The result carries no data, so the app has to find the photo at the uri it handed out.
        shadowOf(activity).callOnActivityResult(cameraRequest.requestCode, Activity.RESULT_OK, null)

        // The crop editor gets a copy of the photo and writes the cropped image to its output file;
        // the screen is made again while it is in front too.
        val cropRequest = shadowOf(activity).nextStartedActivityForResult
        val cropChooser = cropRequest.intent
        val crop = cropChooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The crop input must hold exactly the bytes the camera wrote.
        assertEquals("camera photo", activity.contentResolver.openInputStream(crop.data!!)!!.use { String(it.readBytes()) })
        // The crop output uri is a file uri; its path is written directly.
        File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes("cropped photo".toByteArray())
        activity = openProfile(profile.recreate())
        shadowOf(activity).callOnActivityResult(cropRequest.requestCode, Activity.RESULT_OK, null)

        // Waits until the backend has an avatar and the progress view is no longer visible.
        waitFor { !learner()["avatar"].isJsonNull && activity.findViewById<android.view.View>(R.id.progressView).visibility != android.view.View.VISIBLE }
        // The stored avatar starts with "files/uploads/"; removing that prefix gives the key into
        // rule.backend.uploads.
        val stored = learner()["avatar"].asString.removePrefix("files/uploads/")
        assertEquals("cropped photo", String(rule.backend.uploads[stored]!!.bytes))
    }

    @Test
    fun aNewPasswordIsSavedAndSignsIn() {
        rule.signIn()
        val controller = Robolectric.buildActivity(ProfileResetPasswordActivity::class.java).setup()
        val activity = controller.get()
        activity.passwordEditText.setText("newpass99")
        activity.passwordConfirmationEditText.setText("newpass99")
        activity.findViewById<TextView>(R.id.appBarApplyTextView).performClick()
        // The screen finishes only after a successful reset.
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.profile_reset_password_reset_succeeded), ShadowToast.getTextOfLatestToast())

        // Logging in with the new password through the app's own API service proves it was stored;
        // blockingFirst waits for the reply.
        val user = rule.app.component.apiService().login("learner@jella.example", "newpass99", "device-9").blockingFirst()
        assertEquals(1, user.id)
    }

    @Test
    fun mismatchedPasswordsShowTheServersMessage() {
        rule.signIn()
        val activity = Robolectric.buildActivity(ProfileResetPasswordActivity::class.java).setup().get()
        activity.passwordEditText.setText("newpass99")
        activity.passwordConfirmationEditText.setText("newpass98")
        activity.findViewById<TextView>(R.id.appBarApplyTextView).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The toast joins the HTTP status and the server's message with " | ".
        assertEquals("422 | Password confirmation doesn't match Password", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
        // The stored password is unchanged after the refusal.
        assertEquals("jella1234", learner()["password"].asString)
    }

    /**
     * When menu is null, a new controller is built. The leave test passes its own controller so it
     * can destroy that same menu.
     */
    private fun openPushMenu(menu: ActivityController<NotificationActivity>? = null): NotificationActivity {
        rule.signIn()
        rule.app.component.jellaSp().common.setSelectedLanguage(
                LanguageModel(language = "english", name = "English", coverImage = null, flagImage = null, hasWords = true))
        val activity = (menu ?: Robolectric.buildActivity(NotificationActivity::class.java)).setup().get()
        activity.wordChallengeItemLinearLayout.performClick()
        return activity
    }

    @Test
    fun aDayIsTurnedOnAtAPickedTime() {
        rule.markPaid(1)
        // Sets Monday's minutes to 45; the "21:45" assertion below then relies on the row's hour
        // being 21.
        rule.backend.rows("word_challenge_pushes").single { it["day"].asString == "mon" }.addProperty("minutes", 45)
        val menu = openPushMenu()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // next rather than read again.
        waitFor { next = shadowOf(menu).nextStartedActivity; next != null }
        assertEquals(NotificationWordChallengeActivity::class.java.name, next!!.component!!.className)

        val activity = Robolectric.buildActivity(NotificationWordChallengeActivity::class.java, next).setup().get()
        waitFor { activity.monCheckBox.isChecked && activity.findViewById<android.view.View>(R.id.progressView).visibility != android.view.View.VISIBLE }
        assertEquals("21:45", activity.monDatetimeTextView.text.toString())

        activity.tueDatetimeLinearLayout.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.findViewById<TimePicker>(R.id.timePicker)
        picker.hour = 7
        picker.minute = 1 // the second step: 30 minutes
        dialog.findViewById<TextView>(R.id.positiveTextView).performClick()
        waitFor { activity.tueDatetimeTextView.text == "7:30" }
        // Ticking Tuesday after its time is set is what sends allow_push with that hour and those
        // minutes to the backend.
        activity.tueCheckBox.isChecked = true
        // Re-reads the row on each call, so the waits and asserts see fresh values.
        val tue = { rule.backend.rows("word_challenge_pushes").single { it["user_id"].asInt == 1 && it["day"].asString == "tue" } }
        waitFor { tue()["allow_push"].asBoolean }
        assertEquals(7, tue()["hour"].asInt)
        assertEquals(30, tue()["minutes"].asInt)

        // The picker shows a stored 21:45 as 21:30, and confirming it untouched keeps what it shows.
        activity.monDatetimeLinearLayout.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.positiveTextView).performClick()
        waitFor { activity.monDatetimeTextView.text == "21:30" }
    }

    @Test
    fun thePushMenuLeftWhileItAsksForPaidCoursesOpensNothingAfterwards() {
        rule.markPaid(1)
        val menu = Robolectric.buildActivity(NotificationActivity::class.java)
        // Building and destroying the menu happen while this test holds rule.backend's monitor.
        // Anything else synchronizing on that object waits until the menu is gone.
        synchronized(rule.backend) {
            openPushMenu(menu)
            menu.pause().stop().destroy()
        }
        // After the lock is released, a late reply has 500 ms to arrive. Idling then runs its
        // callback, which must start no screen.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(menu.get()).nextStartedActivity)
    }

    @Test
    fun withoutAPaidCourseThePushMenuOffersTheShop() {
        val menu = openPushMenu()
        // Without markPaid, the menu must show a DialogJellaAlert with the shop title instead of
        // opening the challenge screen.
        waitFor { ShadowDialog.getLatestDialog() is DialogJellaAlert }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(menu.getString(R.string.choose_chapter_course_shopping_dialog_title),
                dialog.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertNull(shadowOf(menu).nextStartedActivity)
    }

    @Test
    fun theHandedVideosAreListedAndATapPlaysOne() {
        rule.signIn()
        // The videos are fetched through the API for english and handed to the list screen in its
        // intent.
        val videos = rule.app.component.apiService().getYoutubeVideos("english").blockingFirst()
        val intent = YoutubeVideoListActivity.createIntent(rule.app, videos)
        val activity = Robolectric.buildActivity(YoutubeVideoListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Laying the list out 2000 pixels tall gives holders for the items; without layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        assertEquals(3, list.adapter!!.itemCount)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Ordering in a cafe", second.findViewById<TextView>(R.id.videoTitleTextView).text.toString())

        second.performClick()
        val playIntent = shadowOf(activity).nextStartedActivity
        assertEquals(YoutubeVideoPlayerActivity::class.java.name, playIntent.component!!.className)
        val player = Robolectric.buildActivity(YoutubeVideoPlayerActivity::class.java, playIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        player.onBackPressed()
        assertTrue(player.isFinishing)
        // Back finishes the player, and its result intent carries the id of the video that was
        // tapped.
        assertEquals("jellaEn0002", shadowOf(player).resultIntent.getStringExtra(YoutubeVideoPlayerActivity.RESULT_STATE_VIDEO_ID))
    }
}
