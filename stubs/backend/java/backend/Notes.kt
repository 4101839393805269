/* Part of the backend replacement (see Backend.kt): a user's time-stamped notes on a section's video. */
package backend

import com.google.gson.JsonObject

/** The signed-in user's note, or 404. */
private fun Backend.ownNote(r: Request): JsonObject =
    get("notes", r.int("id")).takeIf { it["user_id"].asInt == r.userId } ?: throw ApiError(404, "Not found")

fun notesRoutes(b: Backend) = with(b) {
    // The user's notes on the section, earliest video time first.
    route("GET", "v1/notes") { r ->
        val sectionId = get("sections", r.int("section_id"))["id"].asInt
        rows("notes").filter { it["user_id"].asInt == r.userId && it["section_id"].asInt == sectionId }
            .sortedBy { it["video_time"].asInt }
    }
    route("POST", "v1/notes") { r ->
        val sectionId = get("sections", r.int("section_id"))["id"].asInt
        insert("notes", json("user_id" to r.userId, "section_id" to sectionId, "video_time" to r.int("video_time"),
            "content" to r.require("content")))
    }
    route("PATCH", "v1/notes/{id}") { r ->
        val note = ownNote(r)
        note.addProperty("content", r.require("content"))
        note.addProperty("updated_at", now())
        note
    }
    route("DELETE", "v1/notes/{id}") { r ->
        delete("notes", ownNote(r))
        null
    }
}
