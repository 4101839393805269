package com.zenlemex.jellaandroid

import android.view.View
import android.widget.EditText
import com.zenlemex.jellaandroid.AppDriver.clickPositive
import com.zenlemex.jellaandroid.AppDriver.dialogMessage
import com.zenlemex.jellaandroid.AppDriver.idleUntil
import com.zenlemex.jellaandroid.AppDriver.launch
import com.zenlemex.jellaandroid.view.activity.ForgetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.After
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule
    val rule = BackendRule()

    @After
    fun release() = AppDriver.release()

    @Test
    fun forgotPasswordRefusesAnUnknownEmailAndSendsForAKnownOne() {
        val activity = launch(ForgetPasswordActivity::class.java)
        val email = activity.findViewById<EditText>(R.id.emailEditText)
        email.setText("nobody@jella.example")
        activity.findViewById<View>(R.id.resetButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "404 | Email not found" }

        email.setText("learner@jella.example")
        activity.findViewById<View>(R.id.resetButton).performClick()
        idleUntil { dialogMessage() == activity.getString(R.string.forget_password_dialog_message) }
        assertEquals(1, rule.backend.rows("password_resets").size)
        clickPositive()
        assertTrue(activity.isFinishing)
    }
}
