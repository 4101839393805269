/*
 * Part of the backend replacement (see Backend.kt): the four-step lesson. A section's items of
 * each step (observations, imitations, demonstrations), the answers uploaded for them, and which
 * steps the user has done. A section that the data doesn't mark free opens only to a user who
 * paid for its course.
 */
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The section, refused when it is not free and its course is not paid for by this user. */
fun Backend.openSection(userId: Int, sectionId: Int): JsonObject {
    val section = get("sections", sectionId)
    if (!section["free"].asBoolean && !isPaid(userId, courseOfSection(sectionId)["id"].asInt))
        throw ApiError(403, "This section opens once you have bought its course")
    return section
}

/** An item as FourStep shows it: its picture as an address. */
fun Backend.fourStepJson(item: JsonObject): JsonObject = copy(item).apply {
    fileUrlIn(this, "image")
}

/** Whether the answers match the stored ones: the same set for a choice, one of them for typing. */
fun Backend.isCorrect(item: JsonObject, answers: List<String>): Boolean {
    val correct = item["answers"].asJsonArray.map { it.asString.trim() }
    val given = answers.map { it.trim() }
    return if (item["test_type"].asString == "typing") given.size == 1 && correct.any { it.equals(given[0], ignoreCase = true) }
    else given.toSet() == correct.toSet()
}

fun fourStepRoutes(b: Backend) = with(b) {
    route("GET", "v1/sections/{id}/four_step_following") { r ->
        val section = openSection(r.userId, r.int("id"))
        val status = learningProgress(r.userId, section["id"].asInt)?.get("status")?.asJsonArray?.map { it.asString } ?: emptyList()
        json("id" to section["id"].asInt, "obervation" to ("obervation" in status), "understanding" to ("understanding" in status),
            "imitation" to ("imitation" in status), "verification" to ("verification" in status))
    }

    // step table -> the form field that names its item
    listOf("observations" to "observation", "imitations" to "imitation", "demonstrations" to "demonstration").forEach { (table, item) ->
        route("GET", "v2/$table") { r ->
            val section = openSection(r.userId, r.int("section_id"))
            rows(table).filter { it["section_id"].asInt == section["id"].asInt }
                .sortedBy { it["position"].asInt }.map { fourStepJson(it) }
        }
        route("POST", "v2/${item}_verifications") { r ->
            val step = get(table, r.int("${item}_id"))
            openSection(r.userId, step["section_id"].asInt)
            val answers = r.param("answers")?.let { JsonParser.parseString(it).asJsonArray.map { a -> a.asString } }
            val images = r.files["images[]"].orEmpty().map { storeUpload(it) }
            val audio = r.files["audio"]?.firstOrNull()?.let { storeUpload(it) }
            if (answers == null && images.isEmpty() && audio == null) throw ApiError(422, "answers, images or audio is required")
            insert("${item}_verifications", json("user_id" to r.userId, "${item}_id" to step["id"].asInt,
                "answers" to (answers ?: emptyList()), "images" to images, "audio" to audio,
                "correct" to answers?.let { isCorrect(step, it) }))
            Reply(201, null)
        }
    }
}
