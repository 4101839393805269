/*
 * Exercises the account screens against the backend that BackendRule starts for each test:
 * password reset, sign-up, email log-in, Facebook and Google log-in, and sign-out. Screens are
 * launched and driven through AppDriver, which idles the main looper until the server's reply
 * shows as a toast, a dialog or a started screen. Assertions then check both what the user sees
 * and what the backend tables or the app's stored auth token hold. AppDriver.release after each
 * test unregisters the launched screens from the EventBus, so they do not reach the next test.
 */
package com.zenlemex.jellaandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zenlemex.jellaandroid.AppDriver.clickPositive
import com.zenlemex.jellaandroid.AppDriver.dialogMessage
import com.zenlemex.jellaandroid.AppDriver.idleUntil
import com.zenlemex.jellaandroid.AppDriver.launch
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.zenlemex.jellaandroid.AppDriver.nextScreen
import backend.userByEmail
import com.zenlemex.jellaandroid.view.activity.ForgetPasswordActivity
import com.zenlemex.jellaandroid.view.activity.LoginActivity
import com.zenlemex.jellaandroid.view.activity.SettingsActivity
import com.zenlemex.jellaandroid.view.activity.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Read through the component each time, so it reflects whatever the screens under test have
     * written to preferences.
     */
    private val common get() = rule.app.component.jellaSp().common

    @After
    fun release() = AppDriver.release()

    /**
     * An unknown email gets the server's 404 message as a toast, in the "status | message" form. A
     * known email adds one password_resets row and shows the confirmation dialog, and that
     * dialog's positive button closes the screen.
     */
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
        // Counted after the dialog appears, so the request has completed; the earlier unknown
        // email left no row.
        assertEquals(1, rule.backend.rows("password_resets").size)
        clickPositive()
        assertTrue(activity.isFinishing)
    }

    /**
     * Both requests are sent and both screens destroyed inside one block holding the backend
     * object's lock. After the lock is released, the half-second sleep and an idle give any late
     * reply time to be delivered. The test passes only if neither screen shows a dialog.
     */
    @Test
    fun aResetOrASignUpLeftWhileItsRequestRunsShowsNothingAfterwards() {
        val reset = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup()
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup()
        synchronized(rule.backend) {
            reset.get().findViewById<EditText>(R.id.emailEditText).setText("learner@jella.example")
            reset.get().findViewById<View>(R.id.resetButton).performClick()
            // Passes an already built activity, so this sign-up is not one AppDriver.launch
            // recorded.
            signUp("Ten", "ten@jella.example", signUp.get())
            reset.pause().stop().destroy()
            signUp.pause().stop().destroy()
        }
        // Gives replies posted after the destruction time to land on the main looper before it is
        // idled.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * Sign-up's success dialog closes the screen. Logging in with the same credentials then opens
     * language choice, toasts success and stores the token the backend holds for that user.
     */
    @Test
    fun signUpThenLogInWithTheSameAccount() {
        val signUp = signUp("Ten", "ten@jella.example")
        idleUntil { dialogMessage() == signUp.getString(R.string.sign_up_success_dialog_message) }
        clickPositive()
        assertTrue(signUp.isFinishing)

        // secret10 is the password the signUp helper always types.
        val login = logIn("ten@jella.example", "secret10")
        assertEquals("ChooseLanguageActivity", nextScreen(login))
        assertEquals(rule.app.getString(R.string.login_success_message), ShadowToast.getTextOfLatestToast())
        // Compared with the users row, so the stored token must be the one the server issued, not
        // just any value.
        assertEquals(rule.backend.userByEmail("ten@jella.example")!!["authentication_token"].asString, common.authToken)
    }

    /**
     * Both refusals show the server's status and message as a toast: 422 for the seeded learner's
     * email, which is already registered, and 401 for a wrong password. After the 401 no screen
     * opens and the token stays empty.
     */
    @Test
    fun aTakenEmailOrAWrongPasswordShowsTheServersMessage() {
        val signUp = signUp("Again", "learner@jella.example")
        idleUntil { ShadowToast.getTextOfLatestToast() == "422 | Email has already been taken" }

        val login = logIn("learner@jella.example", "wrong")
        idleUntil { ShadowToast.getTextOfLatestToast() == "401 | Invalid email or password" }
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", common.authToken)
    }

    /**
     * Each button starts a sign-in activity for result. The test answers it with RESULT_OK and an
     * account email under the EXTRA_ACCOUNT key of LoginManager or GoogleSignIn. The app must then
     * land on language choice holding the token that the backend's users row has for that email.
     */
    @Test
    fun facebookAndGoogleLogInWithTheStandInsTokens() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.fbLoginButton).performClick()
        // Pops the for-result request, whose intent identifies which result receiveResult
        // delivers.
        val fb = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(fb.intent, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCOUNT, "fb10@jella.example"))
        assertEquals("ChooseLanguageActivity", nextScreen(login))
        assertEquals(rule.backend.userByEmail("fb10@jella.example")!!["authentication_token"].asString, common.authToken)

        // A fresh LoginActivity, since the first one has already moved on to language choice.
        val again = launch(LoginActivity::class.java)
        again.findViewById<View>(R.id.googleLoginButton).performClick()
        val google = shadowOf(again).nextStartedActivityForResult
        shadowOf(again).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "g10@jella.example"))
        assertEquals("ChooseLanguageActivity", nextScreen(again))
        assertEquals(rule.backend.userByEmail("g10@jella.example")!!["authentication_token"].asString, common.authToken)
    }

    /**
     * Starts signed in through the rule, so the token exists in both the preferences and the users
     * row. After sign-out is confirmed, the app returns to login, and both the stored token and
     * the returned row's token are empty.
     */
    @Test
    fun signOutFromSettingsReturnsToLoginWithTheTokenGone() {
        val user = rule.signIn()
        val settings = launch(SettingsActivity::class.java)
        settings.findViewById<View>(R.id.signOutButton).performClick()
        clickPositive()
        assertEquals("LoginActivity", nextScreen(settings))
        assertEquals("", common.authToken)
        assertEquals("", user["authentication_token"].asString)
    }

    /**
     * Fills every sign-up field and submits. The password and its confirmation always match, so
     * only the server can refuse. The optional activity lets a caller supply a screen it built
     * itself.
     */
    private fun signUp(name: String, email: String, signUp: SignUpActivity = launch(SignUpActivity::class.java)): SignUpActivity {
        signUp.findViewById<EditText>(R.id.nameEditText).setText(name)
        signUp.findViewById<EditText>(R.id.emailEditText).setText(email)
        signUp.findViewById<EditText>(R.id.passwordEditText).setText("secret10")
        signUp.findViewById<EditText>(R.id.passwordConfirmationEditText).setText("secret10")
        signUp.findViewById<View>(R.id.signUpActionButton).performClick()
        return signUp
    }

    /**
     * Launches a new login screen, submits the credentials and returns without waiting, so callers
     * wait for the toast or the next screen themselves.
     */
    private fun logIn(email: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.emailEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        return login
    }
}
