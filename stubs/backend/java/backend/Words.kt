/*
 * Part of the backend replacement (see Backend.kt): the word screens' tags, word lists and the
 * answers to word tests. Words, their tags and tests are in the words / tags tables; a word's
 * tests carry their correct answers.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonParser

/** The ids in a form field such as "[1, 2, 3]"; none for a missing or empty one. */
private fun ids(text: String?): Set<Int> = Regex("\\d+").findAll(text ?: "").map { it.value.toInt() }.toSet()

/** An answers field: a JSON array, or a single plain answer ("" is no answer). */
private fun answers(text: String): JsonArray =
    if (text.trim().startsWith("[")) JsonParser.parseString(text).asJsonArray
    else JsonArray().apply { if (text.isNotEmpty()) add(text) }

fun wordsRoutes(b: Backend) = with(b) {
    route("POST", "v1/tags") { r ->
        val courseIds = ids(r.require("course_ids"))
        val tagIds = rows("words").filter { it["course_id"].asInt in courseIds }
            .flatMap { w -> w["tag_ids"].asJsonArray.map { it.asInt } }.toSet()
        rows("tags").filter { it["id"].asInt in tagIds && it["tag_type"].asString == r.require("tag_type") }
    }
    route("POST", "v1/words") { r ->
        val courseIds = ids(r.require("course_ids"))
        val tagIds = ids(r.param("tag_ids"))
        val learned = when (r.require("learn_status")) {
            "learned" -> true
            "not_learned" -> false
            else -> throw ApiError(422, "learn_status must be learned or not_learned")
        }
        val words = rows("words").filter { w ->
            w["course_id"].asInt in courseIds && isLearned(r.userId, w["id"].asInt) == learned &&
                (tagIds.isEmpty() || w["tag_ids"].asJsonArray.any { it.asInt in tagIds })
        }.sortedBy { it["id"].asInt }
        val perPage = r.param("per_page")?.toInt() ?: words.size.coerceAtLeast(1)
        val page = r.param("page")?.toInt() ?: 1
        words.drop((page - 1) * perPage).take(perPage).map { wordBaseJson(it) }
    }
    route("POST", "v1/word_verifications") { r ->
        val testId = r.int("word_test_id")
        val test = wordTest(testId).second
        val audio = r.files["audio"]?.firstOrNull() ?: throw ApiError(422, "audio is required")
        val given = answers(r.param("answers") ?: "")
        val verification = insert("word_verifications", json("user_id" to r.userId, "word_test_id" to testId,
            "answers" to given, "correct" to (given == test["answers"].asJsonArray), "audio" to storeUpload(audio)))
        copy(verification).apply { addProperty("audio", fileUrl(verification["audio"].asString)) }
    }
}
