/*
 * Part of the backend replacement (see Backend.kt): courses, sections, learning progress and the
 * learned words that several screens share. A course is paid for a user only by a row of
 * paid_courses, which no seed file or route writes.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun Backend.isPaid(userId: Int, courseId: Int) =
    rows("paid_courses").any { it["user_id"].asInt == userId && it["course_id"].asInt == courseId }

/** A course with its app cover as an address and whether this user paid for it. */
fun Backend.courseJson(course: JsonObject, userId: Int): JsonObject = copy(course).apply {
    fileUrlIn(this, "app_cover_image")
    addProperty("is_paid", isPaid(userId, course["id"].asInt))
}

fun Backend.learningProgress(userId: Int, sectionId: Int): JsonObject? =
    rows("learning_progresses").firstOrNull { it["user_id"].asInt == userId && it["section_id"].asInt == sectionId }

/** The section with the user's own progress in it. */
fun Backend.sectionJson(section: JsonObject, userId: Int): JsonObject = copy(section).apply {
    val id = section["id"].asInt
    add("learning_progress", toJson(learningProgress(userId, id)))
    add("review_progresses", toJson(rows("review_progresses").lastOrNull { it["user_id"].asInt == userId && it["section_id"].asInt == id }))
}

fun Backend.courseOfSection(sectionId: Int): JsonObject =
    get("courses", get("chapters", get("sections", sectionId)["chapter_id"].asInt)["course_id"].asInt)

/** The words of the language's courses. */
fun Backend.languageWords(language: String): List<JsonObject> {
    val courseIds = rows("courses").filter { it["language"].asString == language }.map { it["id"].asInt }.toSet()
    return rows("words").filter { it["course_id"].asInt in courseIds }
}

fun Backend.isLearned(userId: Int, wordId: Int) =
    rows("learned_words").any { it["user_id"].asInt == userId && it["word_id"].asInt == wordId }

/** A word as WordBase shows it. */
fun Backend.wordBaseJson(word: JsonObject): JsonObject = copy(word).apply {
    remove("audio"); remove("word_tests"); remove("tag_ids")
}

/** A word as Word shows it: its audio address, tests, tags and whether the user learned it. */
fun Backend.wordJson(word: JsonObject, userId: Int): JsonObject = copy(word).apply {
    addProperty("audio", fileUrl(word["audio"].asString))
    addProperty("is_learned", isLearned(userId, word["id"].asInt))
    addProperty("is_favorite", "false")
    val tags = JsonArray()
    word["tag_ids"].asJsonArray.forEach { tags.add(get("tags", it.asInt)) }
    add("tags", tags)
    remove("tag_ids")
}

/** A word test by its id, with its word. */
fun Backend.wordTest(id: Int): Pair<JsonObject, JsonObject> {
    for (word in rows("words")) {
        word["word_tests"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }?.let { return word to it }
    }
    throw ApiError(404, "Word test not found")
}

fun catalogueRoutes(b: Backend) = with(b) {
    route("GET", "v1/courses/paid") { r ->
        rows("courses").filter { it["language"].asString == r.require("language") && isPaid(r.userId, it["id"].asInt) }
            .map { courseJson(it, r.userId) }
    }
    route("GET", "v1/courses/{id}") { r -> courseJson(get("courses", r.int("id")), r.userId) }
    route("GET", "v1/courses") { r ->
        rows("courses").filter { it["language"].asString == r.require("language") }.map { courseJson(it, r.userId) }
    }
    route("GET", "v1/sections/id") { r -> sectionJson(get("sections", r.int("id")), r.userId) }

    route("GET", "v1/learning_progresses") { r ->
        rows("learning_progresses").filter { it["user_id"].asInt == r.userId && it["section_id"].asInt == r.int("section_id") }
    }
    // A section earns its reward once it is complete: a four_steps section when its status holds
    // all four steps, an intro section when it holds understanding. A review section's reward
    // comes with its review progress, never from here. The reward is the section's
    // reward_bluemelo, added once to the user's bluemelo, which the answer carries as user_zenlemex.
    route("POST", "v1/learning_progresses") { r ->
        val section = get("sections", r.int("section_id"))
        val progress = learningProgress(r.userId, section["id"].asInt)
            ?: insert("learning_progresses", json("user_id" to r.userId, "section_id" to section["id"].asInt,
                "status" to JsonArray(), "watch_time" to 0, "reward" to false, "rewarded_at" to null))
        val status = r.require("status")
        if (progress["status"].asJsonArray.none { it.asString == status }) progress["status"].asJsonArray.add(status)
        r.param("watch_time")?.let { progress.addProperty("watch_time", it.toInt()) }
        progress.addProperty("updated_at", now())
        val steps = when (section["section_type"].asString) {
            "four_steps" -> listOf("obervation", "understanding", "imitation", "verification")
            "intro" -> listOf("understanding")
            else -> null
        }
        if (!progress["reward"].asBoolean && steps != null && progress["status"].asJsonArray.map { it.asString }.containsAll(steps)) {
            progress.addProperty("reward", true)
            progress.addProperty("rewarded_at", now())
            r.user.addProperty("bluemelo", r.user["bluemelo"].asInt + section["reward_bluemelo"].asInt)
        }
        json("learning_progress" to progress, "user_zenlemex" to r.user["bluemelo"].asInt)
    }

    route("GET", "v1/learned_words/progress") { r ->
        val words = languageWords(r.require("language"))
        val learned = words.count { isLearned(r.userId, it["id"].asInt) }
        json("all_count" to words.size, "learned_count" to learned, "not_learned_count" to words.size - learned)
    }
    route("POST", "v1/learned_words") { r ->
        val word = get("words", r.int("word_id"))
        if (!isLearned(r.userId, word["id"].asInt)) insert("learned_words", json("user_id" to r.userId, "word_id" to word["id"].asInt))
        wordBaseJson(word)
    }
    route("GET", "v1/words/{id}") { r -> wordJson(get("words", r.int("id")), r.userId) }
}
