/*
 * Part of the backend replacement (see Backend.kt): the role-play review of a review section. Its
 * script lines (with role, position and an audio file this server serves), the recordings the
 * learner uploads for their lines, and the review progress: the roles the learner has played.
 * The section's reward comes once, when every role of the dialogue has been played.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun Backend.reviewOfSection(sectionId: Int): JsonObject =
    rows("reviews").firstOrNull { it["section_id"].asInt == sectionId } ?: throw ApiError(404, "This section has no review")

fun Backend.reviewScripts(reviewId: Int): List<JsonObject> = rows("review_scripts").filter { it["review_id"].asInt == reviewId }

/** Recording and progress are for what the learner may study: a free section, or a course they bought. */
fun Backend.checkOpen(userId: Int, sectionId: Int) {
    if (!get("sections", sectionId)["free"].asBoolean && !isPaid(userId, courseOfSection(sectionId)["id"].asInt))
        throw ApiError(403, "This review is for learners of the full course")
}

fun reviewRoutes(b: Backend) = with(b) {
    route("GET", "v1/review_scripts_2") { r ->
        reviewScripts(reviewOfSection(r.int("section_id"))["id"].asInt).map { copy(it).apply { addProperty("audio", fileUrl(it["audio"].asString)) } }
    }

    route("POST", "v1/review_script_verifications") { r ->
        val script = get("review_scripts", r.int("review_script_id"))
        checkOpen(r.userId, get("reviews", script["review_id"].asInt)["section_id"].asInt)
        val audio = r.files["audio"]?.firstOrNull() ?: throw ApiError(422, "audio is required")
        insert("review_script_verifications", json("user_id" to r.userId, "review_script_id" to script["id"].asInt, "audio" to storeUpload(audio)))
    }

    route("GET", "v1/review_progresses_2") { r ->
        rows("review_progresses").filter { it["user_id"].asInt == r.userId && it["section_id"].asInt == r.int("section_id") }
    }
    // One progress per learner and section: each completion adds its role; the first time every
    // role of the dialogue is in, the section's reward_bluemelo is added to the learner's bluemelo,
    // which the answer carries as user_zenlemex.
    route("POST", "v1/review_progresses_2") { r ->
        val section = get("sections", r.int("section_id"))
        val sectionId = section["id"].asInt
        val review = reviewOfSection(sectionId)
        checkOpen(r.userId, sectionId)
        val allRoles = reviewScripts(review["id"].asInt).map { it["role"].asString }.toSet()
        val role = r.require("roles")
        if (role !in allRoles) throw ApiError(422, "$role is not a role of this review")
        val progress = rows("review_progresses").firstOrNull { it["user_id"].asInt == r.userId && it["section_id"].asInt == sectionId }
            ?: insert("review_progresses", json("user_id" to r.userId, "review_id" to review["id"].asInt, "section_id" to sectionId,
                "roles" to JsonArray(), "reward" to false, "rewarded_at" to null))
        val roles = progress["roles"].asJsonArray
        if (roles.none { it.asString == role }) roles.add(role)
        progress.addProperty("updated_at", now())
        if (!progress["reward"].asBoolean && roles.map { it.asString }.containsAll(allRoles)) {
            progress.addProperty("reward", true)
            progress.addProperty("rewarded_at", now())
            r.user.addProperty("bluemelo", r.user["bluemelo"].asInt + section["reward_bluemelo"].asInt)
        }
        json("review_progress" to progress, "user_zenlemex" to r.user["bluemelo"].asInt)
    }
}
