/* Part of the backend replacement (see Backend.kt): accounts, devices, app versions, languages, files and the helpdesk. */
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** A user as the API shows it: no password, the avatar as an address. */
fun Backend.userJson(user: JsonObject): JsonObject {
    val out = copy(user)
    out.remove("password")
    fileUrlIn(out, "avatar")
    return out
}

fun Backend.userByEmail(email: String): JsonObject? = rows("users").firstOrNull { it["email"].asString.equals(email, ignoreCase = true) }

private fun Backend.signIn(user: JsonObject, deviceId: String?): JsonObject {
    if (user["authentication_token"].asString.isEmpty()) user.addProperty("authentication_token", newToken())
    deviceId?.let { id -> rows("devices").firstOrNull { it["device_id"].asString == id }?.addProperty("user_id", user["id"].asInt) }
    return userJson(user)
}

private fun Backend.createUser(name: String, email: String, password: String?): JsonObject =
    insert("users", json("name" to name, "email" to email, "password" to password, "authentication_token" to "",
        "bluemelo" to 0, "avatar" to null,
        "profile" to json("id" to rows("users").size + 1, "actual_name" to null, "address" to null, "age" to null,
            "birthday" to null, "fb_url" to null, "gender" to null, "phone" to null)))

/** The sign-in stand-ins' tokens: "<prefix><account email>"; the account is made on first use. */
private fun Backend.standInSignIn(token: String, prefix: String, deviceId: String?): JsonObject {
    if (!token.startsWith(prefix) || token.length == prefix.length) throw ApiError(401, "Invalid token")
    val email = token.removePrefix(prefix)
    return signIn(userByEmail(email) ?: createUser(email.substringBefore('@'), email, null), deviceId)
}

fun coreRoutes(b: Backend) = with(b) {
    route("POST", "v1/users/sign_up", Auth.APP) { r ->
        val email = r.require("email")
        if (userByEmail(email) != null) throw ApiError(422, "Email has already been taken")
        if (r.require("password") != r.require("password_confirmation")) throw ApiError(422, "Password confirmation doesn't match Password")
        signIn(createUser(r.require("name"), email, r.require("password")), r.param("device_id"))
        Reply(201, null)
    }
    route("POST", "v1/users/sign_in", Auth.APP) { r ->
        val user = userByEmail(r.require("email"))
        if (user == null || user["password"].isJsonNull || user["password"].asString != r.require("password"))
            throw ApiError(401, "Invalid email or password")
        signIn(user, r.param("device_id"))
    }
    // Neither route checks its token with Facebook or Google. Any token that is its prefix
    // followed by an email signs in as that email, and an account for that email is created if
    // none exists.
    route("GET", "v1/users/facebook", Auth.APP) { r -> standInSignIn(r.require("access_token"), "fb-standin:", r.param("device_id")) }
    route("POST", "v1/users/google", Auth.APP) { r -> standInSignIn(r.require("id_token"), "google-standin:", r.param("device_id")) }
    route("POST", "v1/users/reset_password", Auth.APP) { r ->
        val user = userByEmail(r.require("email")) ?: throw ApiError(404, "Email not found")
        insert("password_resets", json("user_id" to user["id"].asInt))
        null
    }
    route("DELETE", "v1/users/sign_out") { r ->
        r.user.addProperty("authentication_token", "")
        rows("devices").filter { it["device_id"].asString == r.param("device_id") }.forEach { delete("devices", it) }
        null
    }
    route("GET", "v1/users/me") { r -> userJson(r.user) }

    route("GET", "v1/app_versions", Auth.APP) { settings["app_versions"] }
    route("POST", "v1/devices", Auth.APP) { r ->
        val deviceId = r.require("device_id")
        val device = rows("devices").firstOrNull { it["device_id"].asString == deviceId } ?: insert("devices", json("device_id" to deviceId))
        device.addProperty("platform", r.require("platform"))
        device.addProperty("app_version", r.param("app_version"))
        device.addProperty("push_token", r.param("push_token"))
        val token = r.headers["authentication-token"] ?: ""
        rows("users").firstOrNull { token.isNotEmpty() && it["authentication_token"].asString == token }
            ?.let { device.addProperty("user_id", it["id"].asInt) }
        device
    }

    route("GET", "v1/languages") { rows("languages") }
    route("GET", "v1/languages/show") { r ->
        rows("languages").firstOrNull { it["language"].asString == r.require("language") } ?: throw ApiError(404, "Not found")
    }

    route("GET", "files/uploads/{name}", Auth.NONE) { r ->
        val upload = uploads[r.require("name")] ?: throw ApiError(404, "Not found")
        RawReply(200, upload.contentType.ifEmpty { "application/octet-stream" }, upload.bytes)
    }
    route("GET", "files/{name}", Auth.NONE) { r ->
        val name = r.require("name")
        val stream = Backend::class.java.getResourceAsStream("/files/$name") ?: throw ApiError(404, "Not found")
        RawReply(200, if (name.endsWith(".png")) "image/png" else "application/octet-stream", stream.use { it.readBytes() })
    }

    // The helpdesk's requests API, where the Appeal* screens post.
    route("POST", "helpdesk/api/v2/requests.json", Auth.NONE) { r ->
        val appeal = insert("appeals", json("request" to JsonParser.parseString(r.body)))
        Reply(201, json("request" to json("id" to appeal["id"].asInt)))
    }
}
