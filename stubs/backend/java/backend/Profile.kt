/* Part of the backend replacement (see Backend.kt): the user's own account and profile, the word
 * challenge push schedule and the YouTube video list. */
package backend

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter

private val weekDays = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat")

fun profileRoutes(b: Backend) = with(b) {
    // Form: name and/or password with its confirmation. Multipart: the avatar file.
    route("PATCH", "v1/users/me") { r ->
        r.files["avatar"]?.firstOrNull()?.let { r.user.addProperty("avatar", storeUpload(it)) }
        r.param("name")?.let { r.user.addProperty("name", r.require("name")) }
        r.param("password")?.let { password ->
            if (password.length < 6) throw ApiError(422, "Password is too short (minimum is 6 characters)")
            if (password != r.param("password_confirmation")) throw ApiError(422, "Password confirmation doesn't match Password")
            r.user.addProperty("password", password)
        }
        r.user.addProperty("updated_at", now())
        userJson(r.user)
    }
    route("PATCH", "v1/profiles/me") { r ->
        val gender = r.require("gender")
        if (gender != "male" && gender != "female") throw ApiError(422, "Gender is not included in the list")
        // The app sends the birthday without zero padding, e.g. 1990-1-5.
        val birthday = try {
            LocalDate.parse(r.require("birthday"), DateTimeFormatter.ofPattern("yyyy-M-d"))
        } catch (e: Exception) {
            throw ApiError(422, "Birthday is not a date")
        }
        val profile = r.user["profile"].asJsonObject
        profile.addProperty("actual_name", r.require("actual_name"))
        profile.addProperty("address", r.require("address"))
        profile.addProperty("birthday", birthday.toString())
        profile.addProperty("age", Period.between(birthday, LocalDate.now()).years)
        profile.addProperty("gender", gender)
        profile.addProperty("phone", r.require("phone"))
        profile
    }

    route("GET", "v1/word_challenge_push") { r ->
        rows("word_challenge_pushes").filter { it["user_id"].asInt == r.userId }.sortedBy { weekDays.indexOf(it["day"].asString) }
    }
    // One setting per day and user: posting a day again changes it.
    route("POST", "v1/word_challenge_push") { r ->
        val day = r.require("day")
        if (day !in weekDays) throw ApiError(422, "Day is not included in the list")
        val hour = r.int("hour")
        val minutes = r.int("minutes")
        if (hour !in 0..23 || minutes !in 0..59) throw ApiError(422, "Time is not valid")
        val push = rows("word_challenge_pushes").firstOrNull { it["user_id"].asInt == r.userId && it["day"].asString == day }
            ?: insert("word_challenge_pushes", json("user_id" to r.userId, "day" to day))
        push.addProperty("allow_push", r.require("allow_push") == "true")
        push.addProperty("hour", hour)
        push.addProperty("minutes", minutes)
        push.addProperty("updated_at", now())
        push
    }

    // The language's videos; per_page and page (from 1) cut one page out when both are given.
    route("GET", "v1/youtubes") { r ->
        val videos = rows("youtubes").filter { it["language"].asString == r.require("language") }
        val perPage = r.param("per_page")?.let { r.int("per_page") }
        val page = r.param("page")?.let { r.int("page") }
        if (perPage != null && page != null) videos.drop((page - 1).coerceAtLeast(0) * perPage).take(perPage) else videos
    }
}
