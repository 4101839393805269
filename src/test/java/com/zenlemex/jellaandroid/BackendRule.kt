package com.zenlemex.jellaandroid

import backend.Backend
import com.google.gson.JsonObject
import com.zenlemex.jellaandroid.utils.Constant
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * Starts the backend replacement on a free port for one test and points the app and its appeals at it.
 */
class BackendRule : ExternalResource() {
    lateinit var backend: Backend

    override fun before() {
        backend = Backend().start()
        Constant.endpoint = backend.url
        Constant.helpdeskEndpoint = backend.url + "helpdesk/api/v2/requests.json"
    }

    override fun after() {
        backend.stop()
    }

    val app: JellaApp get() = RuntimeEnvironment.getApplication() as JellaApp

    /** Signs the seeded learner in: a token in the backend and in the app's preferences. */
    fun signIn(email: String = "learner@jella.example"): JsonObject {
        val user = backend.rows("users").first { it["email"].asString == email }
        val token = backend.newToken()
        user.addProperty("authentication_token", token)
        app.component.jellaSp().common.setAuthToken(token)
        return user
    }

    /** The one place where a course becomes paid: test code marking it for its own user. */
    fun markPaid(courseId: Int, email: String = "learner@jella.example") {
        val user = backend.rows("users").first { it["email"].asString == email }
        backend.table("paid_courses").add(backend.json("user_id" to user["id"].asInt, "course_id" to courseId))
    }
}
