/*
 * Part of the backend replacement (see Backend.kt): the chapters of a course and the scenarios of
 * a scenario course, with the user's progress in them. A chapter of a scenario course names its
 * scenario by scenario_id. A scenario is "done" for a user once the user has started it (a row of
 * scenario_progresses); a section counts as completed once its progress is rewarded.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.OffsetDateTime

/** A chapter with its sections (each with the user's progress) and its reviews. */
fun Backend.chapterJson(chapter: JsonObject, userId: Int): JsonObject = copy(chapter).apply {
    val id = chapter["id"].asInt
    add("sections", toJson(rows("sections").filter { it["chapter_id"].asInt == id }
        .sortedBy { it["position"].asInt }.map { sectionJson(it, userId) }))
    add("reviews", toJson(rows("reviews").filter { it["chapter_id"]?.asInt == id }))
}

fun Backend.chaptersJson(chapters: List<JsonObject>, userId: Int): JsonArray =
    toJson(chapters.sortedBy { it["position"].asInt }.map { chapterJson(it, userId) }).asJsonArray

fun Backend.sectionIdsOf(chapters: List<JsonObject>): Set<Int> {
    val chapterIds = chapters.map { it["id"].asInt }.toSet()
    return rows("sections").filter { it["chapter_id"].asInt in chapterIds }.map { it["id"].asInt }.toSet()
}

/** The user's most recently updated learning progress among these sections. */
fun Backend.lastLearningProgress(userId: Int, sectionIds: Set<Int>): JsonObject? =
    rows("learning_progresses").filter { it["user_id"].asInt == userId && it["section_id"].asInt in sectionIds }
        .maxByOrNull { OffsetDateTime.parse(it["updated_at"].asString) }

fun Backend.isCompleted(userId: Int, sectionId: Int): Boolean =
    learningProgress(userId, sectionId)?.get("reward")?.asBoolean == true ||
        rows("review_progresses").any { it["user_id"].asInt == userId && it["section_id"].asInt == sectionId && it["reward"].asBoolean }

fun Backend.scenarioChapters(scenarioId: Int): List<JsonObject> =
    rows("chapters").filter { it["scenario_id"]?.asInt == scenarioId }

fun Backend.scenarioJson(scenario: JsonObject, userId: Int): JsonObject = copy(scenario).apply {
    val id = scenario["id"].asInt
    val sectionIds = sectionIdsOf(scenarioChapters(id))
    addProperty("total_section_count", sectionIds.size)
    addProperty("completed_section_count", sectionIds.count { isCompleted(userId, it) })
    addProperty("done", rows("scenario_progresses").any { it["user_id"].asInt == userId && it["scenario_id"].asInt == id })
    remove("course_id")
}

fun coursesRoutes(b: Backend) = with(b) {
    route("GET", "v1/chapters") { r ->
        val course = get("courses", r.int("course_id"))
        val chapters = rows("chapters").filter { it["course_id"].asInt == course["id"].asInt }
        json("chapters" to chaptersJson(chapters, r.userId),
            "last_learning_progress" to lastLearningProgress(r.userId, sectionIdsOf(chapters)))
    }
    route("GET", "v1/chapters/scenario") { r ->
        chaptersJson(scenarioChapters(get("scenarios", r.int("scenario_id"))["id"].asInt), r.userId)
    }
    route("GET", "v1/scenarios") { r ->
        val course = get("courses", r.int("course_id"))
        val scenarios = rows("scenarios").filter { it["course_id"].asInt == course["id"].asInt }
        val chapters = scenarios.flatMap { scenarioChapters(it["id"].asInt) }
        val last = lastLearningProgress(r.userId, sectionIdsOf(chapters))?.let { progress ->
            val chapter = get("chapters", get("sections", progress["section_id"].asInt)["chapter_id"].asInt)
            copy(progress).apply {
                addProperty("chapter_id", chapter["id"].asInt)
                addProperty("scenario_id", chapter["scenario_id"].asInt)
            }
        }
        json("scenarios" to scenarios.map { scenarioJson(it, r.userId) }, "last_learning_progress" to last)
    }
    route("GET", "v1/scenarios/{id}") { r -> scenarioJson(get("scenarios", r.int("id")), r.userId) }
    // Starting a scenario: open to everyone when it is free, otherwise only in an opened course the
    // user has paid for.
    route("POST", "v1/scenario_progresses") { r ->
        val scenario = get("scenarios", r.int("scenario_id"))
        val course = get("courses", scenario["course_id"].asInt)
        if (!scenario["free"].asBoolean && !(course["status"].asString == "opened" && isPaid(r.userId, course["id"].asInt))) {
            throw ApiError(403, "Buy the course to open this scenario")
        }
        rows("scenario_progresses").firstOrNull { it["user_id"].asInt == r.userId && it["scenario_id"].asInt == scenario["id"].asInt }
            ?: insert("scenario_progresses", json("user_id" to r.userId, "scenario_id" to scenario["id"].asInt))
    }
}
