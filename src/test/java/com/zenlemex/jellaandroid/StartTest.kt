/*
 * Drives the app's entry screen, CoverActivity, on a Robolectric app whose backend comes from
 * BackendRule, and checks which screen each launch leads to. The first test walks the first-run
 * path: onboarding pager, device registration in the backend's devices table, then relaunches that
 * move on to login, language choice and home as sign-in and a chosen language are stored in the
 * shared preferences. The other two tests cover the blocking paths: a backend minimum version that
 * sends the learner only to the store, and a refused permission that keeps the learner on the
 * cover. AppDriver.release runs after every test.
 */
package com.zenlemex.jellaandroid

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.view.View
import com.zenlemex.jellaandroid.AppDriver.clickPositive
import com.zenlemex.jellaandroid.AppDriver.dialogMessage
import com.zenlemex.jellaandroid.AppDriver.follow
import com.zenlemex.jellaandroid.AppDriver.idleUntil
import com.zenlemex.jellaandroid.AppDriver.launch
import com.zenlemex.jellaandroid.AppDriver.nextScreen
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.view.activity.CoverActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Granted up front in the first two tests so the cover goes straight on. The
     * refused-permission test grants none, so the cover has to raise a request the test can
     * answer.
     */
    private val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)

    /**
     * A getter, so each use fetches the preferences through rule.app at that moment rather than
     * once when the test class is built.
     */
    private val common get() = rule.app.component.jellaSp().common

    @After
    fun release() = AppDriver.release()

    @Test
    fun theLauncherOpensOnboardingThenLoginThenLanguageChoiceThenHome() {
        shadowOf(rule.app).grantPermissions(*permissions)
        // A fixed ANDROID_ID, so the row that the start button registers can be found by device_id
        // at the assertion below.
        Settings.Secure.putString(rule.app.contentResolver, Settings.Secure.ANDROID_ID, "device-10")
        // First run: the three onboarding pages; start registers the device and goes to login.
        val welcome = follow(launch(CoverActivity::class.java))
        // Onboarding shows exactly three pages in its pager.
        assertEquals(3, welcome.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        welcome.findViewById<View>(R.id.startButton).performClick()
        assertEquals("LoginActivity", nextScreen(welcome))
        assertEquals("android", rule.backend.rows("devices").single { it["device_id"].asString == "device-10" }["platform"].asString)
        // welcomeState is cleared once onboarding is done, which is why the next launch skips the
        // pager and opens LoginActivity.
        assertFalse(common.welcomeState)

        // Each relaunch reads the stored state again: with no sign-in it opens login, signed in
        // but with no language it opens ChooseLanguageActivity, and with a selected language it
        // opens MainActivity.
        assertEquals("LoginActivity", nextScreen(launch(CoverActivity::class.java)))
        rule.signIn()
        assertEquals("ChooseLanguageActivity", nextScreen(launch(CoverActivity::class.java)))
        common.setSelectedLanguage(LanguageModel("english", "English", null, null, true))
        assertEquals("MainActivity", nextScreen(launch(CoverActivity::class.java)))
    }

    @Test
    fun aMinimumVersionAboveTheAppsShowsTheUpdateDialogThatOnlyLeadsToTheStore() {
        shadowOf(rule.app).grantPermissions(*permissions)
        // StartUpPlumbingTest shows the backend otherwise reports 28, so raising it to 29 puts the
        // app below the minimum.
        rule.backend.settings["app_versions"].asJsonObject.addProperty("android_minimum_version", 29)
        val cover = launch(CoverActivity::class.java)
        // The dialog shows only after the version answer arrives, so the test idles until its
        // message appears.
        idleUntil { dialogMessage() == cover.getString(R.string.app_update_dialog_message) }
        clickPositive()
        val store = shadowOf(cover).nextStartedActivity
        // The only way on is an intent whose data names this app's package. The cover finishes as
        // well, leaving no path into the app.
        assertTrue(store.data.toString().contains(cover.packageName))
        assertTrue(cover.isFinishing)
    }

    @Test
    fun aRefusedPermissionStaysWithTheMessage() {
        val cover = launch(CoverActivity::class.java)
        idleUntil { shadowOf(cover).lastRequestedPermission != null }
        val request = shadowOf(cover).lastRequestedPermission
        // One PERMISSION_DENIED for each requested permission, so the result array matches the
        // request in length.
        cover.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idleUntil { ShadowToast.getTextOfLatestToast() == cover.getString(R.string.permission_error) }
        // The only activity started is the framework's permission request: no screen of the app.
        assertTrue(generateSequence { shadowOf(cover).nextStartedActivity }.all { it.component == null })
        assertFalse(cover.isFinishing)
    }
}
