package com.zenlemex.jellaandroid

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the start, accounts and home tests (and AppRun) do to drive screens as a user would. */
object AppDriver {
    private val started = ArrayList<Activity>()

    /** Idles the main looper until the condition holds (the app's requests run on Rx io threads). */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { started.add(it) }

    /** Waits for the activity to start a screen of the app (framework requests, such as sign-in, are passed over). */
    private fun nextAppIntent(from: Activity): Intent {
        var intent: Intent? = null
        idleUntil {
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }
            intent != null
        }
        return intent!!
    }

    /** Waits for the activity to start another screen and launches that one. */
    fun follow(from: Activity): Activity {
        val intent = nextAppIntent(from)
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun nextScreen(from: Activity): String = nextAppIntent(from).component!!.className.substringAfterLast('.')

    fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun clickPositive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app's screens register on the process-wide EventBus: let go of this test's ones. */
    fun release() {
        started.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
        started.clear()
    }
}
