package com.zenlemex.jellaandroid

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app in its host (README: "Run the app"): the backend replacement comes up on this
 * machine, Robolectric launches the manifest's launcher activity against it and follows the screens
 * it opens, then prints the screen it reached and that screen's texts. Not part of the test run
 * (its name matches no test pattern). Options (system properties):
 * app.signIn=true (the seeded learner is signed in), app.language=<code> (a chosen language),
 * app.welcomeDone=true (onboarding seen), app.type=<viewId>=<text>;... and app.tap=<viewId or shown text>,...
 * (typed into each screen reached that has those fields; tapped in order where shown).
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @get:Rule
    val rule = BackendRule()

    @After
    fun release() = AppDriver.release()

    @Test
    fun run() {
        val app = rule.app
        println("Backend replacement listening at ${rule.backend.url}")
        // The device: its id, and the user allows every permission the app asks for.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "host-device")
        val info: PackageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        val common = app.component.jellaSp().common
        if (System.getProperty("app.signIn") == "true") rule.signIn()
        if (System.getProperty("app.welcomeDone") == "true") common.welcomeState = false
        System.getProperty("app.language")?.let { code ->
            val row = rule.backend.rows("languages").first { it["language"].asString == code }
            common.setSelectedLanguage(rule.backend.gson.fromJson(row, LanguageModel::class.java))
        }
        val typing = System.getProperty("app.type", "").split(';').filter { it.contains('=') }
        val taps = System.getProperty("app.tap", "").split(',').filter { it.isNotEmpty() }.toMutableList()

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Launcher: ${launcher.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        var screen: Activity = AppDriver.launch(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
        while (true) {
            println("Screen: ${screen.javaClass.simpleName}")
            var next = waitForNext(screen)
            while (next == null && act(screen, typing, taps) != null) next = waitForNext(screen)
            screen = next ?: break
        }
        println("Reached: ${screen.javaClass.simpleName}" + if (screen.isFinishing) " (closed itself: back to the screen before)" else "")
        texts(screen.window.decorView).forEach { println("  text: $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> texts(d.window!!.decorView).forEach { println("  dialog: $it") } }
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
    }

    /** The screen the activity opens within a few seconds, launched, or null. */
    private fun waitForNext(from: Activity): Activity? = try {
        AppDriver.follow(from)
    } catch (e: IllegalStateException) {
        null
    }

    /** Types and taps what the options name on this screen; null when none of it is here. */
    private fun act(screen: Activity, typing: List<String>, taps: MutableList<String>): Unit? {
        fun view(name: String): View? = screen.resources.getIdentifier(name, "id", screen.packageName)
            .takeIf { it != 0 }?.let { screen.findViewById<View>(it) }
        typing.forEach { (view(it.substringBefore('=')) as? EditText)?.setText(it.substringAfter('=')) }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        val tap = taps.firstOrNull()?.let { view(it) ?: clickableWithText(dialog ?: screen.window.decorView, it) } ?: return null
        println("  tap: ${taps.removeAt(0)}")
        tap.performClick()
        return Unit
    }

    /** The shown view (or its nearest clickable parent) whose text is the given one, e.g. a list row. */
    private fun clickableWithText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text ->
            generateSequence(view as View) { it.parent as? View }.firstOrNull { it.isClickable }
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { clickableWithText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull((view.text?.takeIf { it.isNotEmpty() } ?: view.hint)?.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
