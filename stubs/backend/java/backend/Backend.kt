/*
 * Backend replacement: the app's REST server can't be had, so this small HTTP server on this
 * machine (the JDK's com.sun.net.httpserver) serves the paths of retrofit/ApiService.kt with the
 * JSON names of model/backend. It loads its seed data from the seed/ folder beside it at start
 * and keeps every change in memory. It checks the App-Key and Authentication-Token headers and
 * answers errors as {"message": "..."} with a status code. It also stands for billing: every
 * course is unpaid, since no seed data or route writes the paid_courses table.
 * Run alone: see README.md. Tests start it in-process on a free port.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** An answer the server refuses with: becomes {"message": message} with this status. */
class ApiError(val status: Int, message: String) : Exception(message)

/** A non-JSON answer, such as a served file. */
class RawReply(val status: Int, val contentType: String, val bytes: ByteArray)

/** A JSON answer with a status other than 200. */
class Reply(val status: Int, val body: Any?)

class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

class Request(
    val method: String,
    val path: String,
    val headers: Map<String, String>,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val files: Map<String, List<Upload>>,
    val pathParams: Map<String, String>,
    val body: String
) {
    /** The signed-in user, set for routes that need one. */
    lateinit var user: JsonObject

    /** A value from the path, the query or the form (url-encoded or multipart). */
    fun param(name: String): String? = pathParams[name] ?: query[name] ?: form[name]

    fun require(name: String): String =
        param(name)?.takeIf { it.isNotEmpty() } ?: throw ApiError(422, "$name is required")

    fun int(name: String): Int = require(name).toIntOrNull() ?: throw ApiError(422, "$name must be a number")

    val userId: Int get() = user["id"].asInt
}

/** What a route checks: nothing, the App-Key header, or the App-Key and a signed-in user's token. */
enum class Auth { NONE, APP, USER }

class Backend {
    private class Route(val method: String, val regex: Regex, val names: List<String>, val auth: Auth, val handler: (Request) -> Any?)

    val gson: Gson = GsonBuilder().serializeNulls().create()

    /** Every table, by name: the seed files' arrays joined, then changed by requests. */
    val db = JsonObject()

    private val routes = ArrayList<Route>()
    private var server: HttpServer? = null

    /** The address the app's Constant.endpoint is set to, ending in '/'. */
    lateinit var url: String

    init {
        loadSeed()
        coreRoutes(this)
        catalogueRoutes(this)
        coursesRoutes(this)
        fourStepRoutes(this)
        notesRoutes(this)
        profileRoutes(this)
        wordsRoutes(this)
        wordChallengeRoutes(this)
        reviewRoutes(this)
    }

    private fun loadSeed() {
        val dir = File(Backend::class.java.getResource("/seed")!!.toURI())
        dir.listFiles { f -> f.name.endsWith(".json") }!!.sortedBy { it.name }.forEach { file ->
            val seed = JsonParser.parseString(file.readText()).asJsonObject
            for ((key, value) in seed.entrySet()) {
                val existing = db[key]
                when {
                    existing == null -> db.add(key, value)
                    existing.isJsonArray -> existing.asJsonArray.addAll(value.asJsonArray)
                    else -> value.asJsonObject.entrySet().forEach { (k, v) -> existing.asJsonObject.add(k, v) }
                }
            }
        }
    }

    // ---- data ----

    fun table(name: String): JsonArray = db[name]?.asJsonArray ?: JsonArray().also { db.add(name, it) }

    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }

    fun find(name: String, id: Int): JsonObject? = rows(name).firstOrNull { it["id"].asInt == id }

    fun get(name: String, id: Int): JsonObject = find(name, id) ?: throw ApiError(404, "Not found")

    /** Adds a row with the next free id and the time stamps, and returns it. */
    fun insert(name: String, row: JsonObject): JsonObject {
        row.addProperty("id", (rows(name).maxOfOrNull { it["id"].asInt } ?: 0) + 1)
        row.addProperty("created_at", now())
        row.addProperty("updated_at", now())
        table(name).add(row)
        return row
    }

    fun delete(name: String, row: JsonObject) {
        table(name).remove(row)
    }

    val settings: JsonObject get() = db["settings"].asJsonObject

    fun now(): String = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    fun json(vararg pairs: Pair<String, Any?>): JsonObject {
        val o = JsonObject()
        pairs.forEach { (k, v) -> o.add(k, toJson(v)) }
        return o
    }

    fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is JsonElement -> value
        else -> gson.toJsonTree(value)
    }

    /** A copy, so answers can be filled per user without changing the stored row. */
    fun copy(row: JsonObject): JsonObject = row.deepCopy()

    /** A path that this server serves, made absolute. */
    fun fileUrl(path: String): String = url + path.trimStart('/')

    /** Turns the path stored under the key, where there is one, into its address. */
    fun fileUrlIn(json: JsonObject, key: String) {
        json[key]?.takeIf { !it.isJsonNull }?.let { json.addProperty(key, fileUrl(it.asString)) }
    }

    /** Uploaded files, served back under files/uploads/. */
    val uploads = HashMap<String, Upload>()

    fun storeUpload(upload: Upload): String {
        val name = newToken() + "_" + upload.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        uploads[name] = upload
        return "files/uploads/$name"
    }

    // ---- routing ----

    /** path like "v1/notes/{id}"; the handler returns a value to answer as JSON (null: no content). */
    fun route(method: String, path: String, auth: Auth = Auth.USER, handler: (Request) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val regex = Regex("/" + path.split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) })
        routes.add(Route(method, regex, names, auth, handler))
    }

    fun start(port: Int = 0): Backend {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        url = "http://127.0.0.1:${s.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        var status: Int
        var contentType = "application/json; charset=utf-8"
        var bytes: ByteArray
        try {
            val answer = synchronized(this) { dispatch(exchange) }
            when (answer) {
                is RawReply -> { status = answer.status; contentType = answer.contentType; bytes = answer.bytes }
                is Reply -> { status = answer.status; bytes = body(answer.body) }
                null -> { status = 204; bytes = ByteArray(0) }
                else -> { status = 200; bytes = body(answer) }
            }
        } catch (e: ApiError) {
            status = e.status
            bytes = gson.toJson(json("message" to e.message)).toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            bytes = gson.toJson(json("message" to e.toString())).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (status == 204) -1 else bytes.size.toLong())
        if (status != 204) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }

    private fun body(value: Any?): ByteArray = if (value == null) ByteArray(0) else gson.toJson(toJson(value)).toByteArray()

    private fun dispatch(exchange: HttpExchange): Any? {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val (route, match) = routes.asSequence().filter { it.method == method }
            .mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }.firstOrNull()
            ?: throw ApiError(404, "Not found")
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val raw = exchange.requestBody.readBytes()
        val contentType = headers["content-type"] ?: ""
        val form = HashMap<String, String>()
        val files = HashMap<String, MutableList<Upload>>()
        when {
            contentType.startsWith("application/x-www-form-urlencoded") -> form.putAll(decode(String(raw)))
            contentType.startsWith("multipart/form-data") -> Multipart.parse(raw, contentType, form, files)
        }
        val request = Request(method, path, headers, decode(exchange.requestURI.rawQuery ?: ""), form, files,
            route.names.zip(match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap(), String(raw))
        if (route.auth != Auth.NONE && headers["app-key"] != settings["app_key"].asString) throw ApiError(401, "Invalid app key")
        if (route.auth == Auth.USER) {
            val token = headers["authentication-token"] ?: ""
            request.user = rows("users").firstOrNull { token.isNotEmpty() && it["authentication_token"].asString == token }
                ?: throw ApiError(401, "Please sign in again")
        }
        return route.handler(request)
    }

    private fun decode(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val parts = it.split('=', limit = 2)
        URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
    }
}

/** Starts the backend replacement alone: port from the first argument, 3000 by default. */
fun main(args: Array<String>) {
    val backend = Backend().start(args.firstOrNull()?.toInt() ?: 3000)
    println("Backend replacement listening at ${backend.url}")
}
