package com.zenlemex.jellaandroid

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenlemex.jellaandroid.view.activity.ForgetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Idles the main looper until the condition holds (the app's requests run on Rx io threads). */
internal fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

internal fun latestDialogMessage(): String? =
    (ShadowDialog.getLatestDialog() as? Dialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

internal fun clickPositive() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun forgotPasswordRefusesAnUnknownEmailAndSendsForAKnownOne() {
        val activity = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        val email = activity.findViewById<EditText>(R.id.emailEditText)
        email.setText("nobody@jella.example")
        activity.findViewById<View>(R.id.resetButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "404 | Email not found" }

        email.setText("learner@jella.example")
        activity.findViewById<View>(R.id.resetButton).performClick()
        idleUntil { latestDialogMessage() == activity.getString(R.string.forget_password_dialog_message) }
        assertEquals(1, rule.backend.rows("password_resets").size)
        clickPositive()
        assertTrue(activity.isFinishing)
    }
}
