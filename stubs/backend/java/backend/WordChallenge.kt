/*
 * Part of the backend replacement (see Backend.kt): the daily word challenge. A user's day holds
 * tests of up to LEARNED_PER_DAY learned words (their "translation" test) and up to NEW_PER_DAY
 * words not learned yet (their "shadowing" test), taken from the language's words in turn by the
 * day. The day is done once every one of its tests has a correct verification; that earns
 * BLUEMELO_PER_TEST for each test, once. The done answer carries the user's total after that.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

private const val LEARNED_PER_DAY = 3
private const val NEW_PER_DAY = 2
private const val BLUEMELO_PER_TEST = 5

/** Up to count items, starting at an offset that moves on by one each day. */
private fun <T> List<T>.forDay(day: Long, count: Int): List<T> =
    if (isEmpty()) this else List(minOf(count, size)) { this[((day + it) % size).toInt()] }

/** The user's challenge for today in the language, made on the first call of the day. */
private fun Backend.todaysChallenge(userId: Int, language: String): JsonObject {
    val today = LocalDate.now()
    rows("word_challenges").firstOrNull {
        it["user_id"].asInt == userId && it["language"].asString == language && it["date"].asString == today.toString()
    }?.let { return it }
    fun testOf(word: JsonObject, type: String) =
        word["word_tests"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["test_type"].asString == type }
    val (learned, notLearned) = languageWords(language).sortedBy { it["id"].asInt }.partition { isLearned(userId, it["id"].asInt) }
    val learnedTests = learned.mapNotNull { testOf(it, "translation") }.forDay(today.toEpochDay(), LEARNED_PER_DAY)
    val newTests = notLearned.mapNotNull { testOf(it, "shadowing") }.forDay(today.toEpochDay(), NEW_PER_DAY)
    return insert("word_challenges", json("user_id" to userId, "language" to language, "date" to today.toString(),
        "learned_test_ids" to learnedTests.map { it["id"].asInt }, "new_test_ids" to newTests.map { it["id"].asInt },
        "done" to false, "bluemelo" to 0))
}

/** A test as ChallengeTest shows it: its audio as addresses, and its word's id, audio and tags. */
private fun Backend.challengeTestJson(testId: Int, userId: Int): JsonObject {
    val (word, test) = wordTest(testId)
    return copy(test).apply {
        listOf("audio_slow", "audio_fast").forEach { fileUrlIn(this, it) }
        val full = wordJson(word, userId)
        add("word", json("id" to full["id"], "audio" to full["audio"], "tags" to full["tags"]))
    }
}

/** Lower case, no punctuation, single spaces: "Nice to meet you." and "nice to meet you" match. */
private fun normalize(text: String) = text.lowercase().replace(Regex("[^\\p{L}\\p{N}' ]"), " ").trim().replace(Regex("\\s+"), " ")

fun wordChallengeRoutes(b: Backend) = with(b) {
    route("GET", "v1/word_challenges") { r ->
        val challenge = todaysChallenge(r.userId, r.require("language"))
        fun tests(key: String) = JsonArray().apply { challenge[key].asJsonArray.forEach { add(challengeTestJson(it.asInt, r.userId)) } }
        json("learned_word_tests" to tests("learned_test_ids"), "new_word_tests" to tests("new_test_ids"))
    }

    route("POST", "v1/word_challenges/done") { r ->
        val challenge = todaysChallenge(r.userId, r.require("language"))
        val testIds = (challenge["learned_test_ids"].asJsonArray + challenge["new_test_ids"].asJsonArray).map { it.asInt }
        val passed = rows("word_challenge_verifications").filter {
            it["user_id"].asInt == r.userId && it["date"].asString == challenge["date"].asString && it["correct"].asBoolean
        }.map { it["word_test_id"].asInt }.toSet()
        if (!challenge["done"].asBoolean && testIds.isNotEmpty() && passed.containsAll(testIds)) {
            val earned = BLUEMELO_PER_TEST * testIds.size
            challenge.addProperty("done", true)
            challenge.addProperty("bluemelo", earned)
            r.user.addProperty("bluemelo", r.user["bluemelo"].asInt + earned)
        }
        json("bluemelo" to r.user["bluemelo"].asInt, "done" to challenge["done"].asBoolean)
    }

    route("POST", "v1/word_verifications/daily_challenge") { r ->
        val test = wordTest(r.int("word_test_id")).second
        val said = r.require("answers")
        val audio = r.files["audio"]?.firstOrNull() ?: throw ApiError(422, "audio is required")
        // A test with no answers (a shadowing one) is passed by saying its content.
        val expected = test["answers"].asJsonArray.map { it.asString }.ifEmpty { listOf(test["content"].asString) }
        val correct = expected.any { normalize(it) == normalize(said) }
        val row = insert("word_challenge_verifications", json("user_id" to r.userId, "word_test_id" to test["id"].asInt,
            "language" to r.require("language"), "date" to LocalDate.now().toString(), "answers" to listOf(said),
            "correct" to correct, "audio" to storeUpload(audio)))
        copy(row).apply { addProperty("audio", fileUrl(row["audio"].asString)); remove("user_id"); remove("date"); remove("language") }
    }
}
