/*
 * Checks the layers under start-up: the canned TestApiData fixtures, and the ApiService from the
 * app component talking to the rule's backend. Requests are RxJava Observables, and the tests
 * either block on them or pass them to assertFailsWith, which compares the single error's message.
 * Failures arrive as "code | message" text. With no active network, the request fails with the
 * app's own network_error string even though the backend is stopped.
 */
package com.zenlemex.jellaandroid

import android.content.Context
import android.net.ConnectivityManager
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.TestApiData
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartUpPlumbingTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun testApiDataGettersGiveTheirObjects() {
        // Fixed sizes and ids of the canned data, so any change to TestApiData makes these fail
        // here.
        assertEquals(6, TestApiData.getTestCoursePaidArray().size)
        assertEquals(51, TestApiData.getTestCourse().id)
        assertEquals(3, TestApiData.getTestChapter().sections.size)
        assertEquals(10213, TestApiData.getTestChapterModel().lastLearningProgress!!.sectionId)
        assertEquals(2, TestApiData.getTestObservations().size)
        assertEquals(2, TestApiData.getTestImitations().size)
        // Word challenges are only checked to print as something non-empty.
        assertFalse(TestApiData.getTestWordChallenges().toString().isEmpty())
    }

    @Test
    fun apiServiceSendsTheKeyAndStoredTokenAndGetsTheAppVersion() {
        rule.signIn()
        val version = rule.app.component.apiService().getAppVersion().blockingFirst()
        // 28 is the backend's default android_minimum_version. StartTest raises it to 29 to force
        // the update dialog.
        assertEquals(28, version.androidMinimumVersion)
        // A route that needs the signed-in user answers with that user.
        assertEquals("learner@jella.example", rule.app.component.apiService().getCurrentUser().blockingFirst().email)
    }

    @Test
    fun aRefusedRequestBecomesCodeAndMessage() {
        // A token the backend does not know: the user route answers 401, and the message reaches
        // the observer as "401 | Please sign in again".
        rule.app.component.jellaSp().common.setAuthToken("not-a-token")
        assertFailsWith("401 | Please sign in again") { rule.app.component.apiService().getCurrentUser() }
        // Changing the backend's app_key means the key the app sends no longer matches. Even
        // getAppVersion, which needs no user, then fails with 401.
        rule.backend.settings.addProperty("app_key", "another-key")
        assertFailsWith("401 | Invalid app key") { rule.app.component.apiService().getAppVersion() }
    }

    @Test
    fun withNoNetworkTheNetworkErrorIsThrownBeforeAnyRequest() {
        val connectivityManager = rule.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        // With the backend stopped, any request that went out would fail on the connection. A
        // network_error message therefore shows the network check answered first.
        rule.backend.stop()
        assertFailsWith(rule.app.getString(R.string.network_error)) { rule.app.component.apiService().getAppVersion() }
        // The endpoint is a loopback address with a port, so requests in these tests never leave
        // the machine.
        assertTrue(Constant.endpoint.startsWith("http://127.0.0.1:"))
    }

    /**
     * test() subscribes a TestObserver, and awaitTerminalEvent blocks until it completes or fails.
     * single() then needs exactly one error: a request that succeeds has none, so single() throws
     * instead of comparing.
     */
    private fun assertFailsWith(message: String, request: () -> Observable<*>) {
        val observer = request().test()
        observer.awaitTerminalEvent()
        assertEquals(message, observer.errors().single().message)
    }
}
