/*
 * Wraps the TV device endpoints of a remote HTTP API: pairing, content manifests, asset and
 * app-update reports, device commands, heartbeats and playback sync. Each public method builds a
 * path and an optional JSON body, then funnels through requestObject, requestArray or postJsonUnit
 * into requestString. requestString hands this instance to ApiRequest, and buildRequest, execute
 * and refreshToken are internal so that code can reach them. Session state lives in authSession:
 * completePairing and refreshToken write it, buildRequest reads the access token from it, and
 * refreshToken clears it when a refresh is refused.
 */
package app.remote

import app.download.ApiRequest
import app.download.HttpException
import app.model.DeviceCommand
import app.model.HeartbeatResult
import app.model.ManifestEnvelope
import app.model.PairingStart
import app.model.PairingStatus
import app.model.TvSession
import app.update.AuthSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale

/**
 * baseUrl is joined to relative paths without adding a separator, so it must end with a slash.
 */
class DeviceApi(
    private val httpClient: OkHttpClient,
    internal val authSession: AuthSession,
    private val syncMutex: Mutex,
    private val baseUrl: String
) {
    /**
     * Shared by every request body, including the empty bodies sent for POST and PUT without
     * content.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun startPairing(deviceInfo: JSONObject): PairingStart {
        val json = requestObject("POST", "api/tv/v1/pairing/start", deviceInfo, auth = false)
        return PairingStart.fromJson(json)
    }

    suspend fun pairingStatus(pairingToken: String): PairingStatus {
        // The token is URL-encoded so that characters such as '&' or '=' cannot split the query
        // string.
        val encoded = URLEncoder.encode(pairingToken, "UTF-8")
        val json = requestObject("GET", "api/tv/v1/pairing/status?token=$encoded", auth = false)
        // A missing field falls back to status "Waiting" and to false for both flags, so an empty
        // response reads as still waiting.
        return PairingStatus(
            json.optString("status", "Waiting"),
            json.optBoolean("claimed"),
            json.optBoolean("readyToComplete")
        )
    }

    suspend fun completePairing(pairingToken: String): TvSession {
        val json = requestObject("POST", "api/tv/v1/pairing/complete", JSONObject().put("pairingToken", pairingToken), auth = false)
        val session = TvSession.fromJson(json)
        // The new session is stored before it is returned, so the next authenticated call already
        // carries its access token.
        authSession.applySessionToConfig(session)
        return session
    }

    suspend fun fetchManifest(ifVersion: Long? = null): ManifestEnvelope {
        // ifVersion is only added when it is positive; for example null or 0 requests the plain
        // manifest, while 42 adds ?ifVersion=42.
        val path = if (ifVersion != null && ifVersion > 0) "api/tv/v1/content/manifest?ifVersion=$ifVersion" else "api/tv/v1/content/manifest"
        val json = requestObject("GET", path, auth = true)
        return ManifestEnvelope.fromJson(json)
    }

    suspend fun reportManifestReady(manifestId: String) {
        // The report always claims 100 percent, so it should only be called once every asset is
        // cached.
        requestObject("POST", "api/tv/v1/content/manifest/$manifestId/ready", JSONObject().put("downloadPercent", 100), auth = true)
    }

    suspend fun activateManifest(manifestId: String) {
        requestObject("POST", "api/tv/v1/content/manifest/$manifestId/activate", JSONObject(), auth = true)
    }

    /**
     * org.json drops a key whose value is null, so sha256Hex and error are left out when absent,
     * while mediaAssetVariantId is always sent as an explicit JSON null.
     */
    suspend fun reportAssetStatus(assetId: String, status: String, cachedBytes: Long, sha256Hex: String? = null, error: String? = null) =
        postJsonUnit("api/tv/v1/content/assets/status", JSONObject().put("mediaAssetId", assetId).put("mediaAssetVariantId", JSONObject.NULL).put("status", status).put("cachedBytes", cachedBytes).put("sha256Hex", sha256Hex).put("error", error))

    suspend fun fetchCommands(): List<DeviceCommand> {
        val array = requestArray("GET", "api/tv/v1/device/commands", auth = true)
        val commands = mutableListOf<DeviceCommand>()
        for (i in 0 until array.length()) {
            // Entries that are not JSON objects are skipped rather than failing the whole list; a
            // missing id or commandType becomes an empty string.
            val item = array.optJSONObject(i) ?: continue
            commands += DeviceCommand(
                item.optString("id"),
                item.optString("commandType"),
                item.optStringOrNull("payloadJson"),
                item.optStringOrNull("executeAtUtc")
            )
        }
        return commands
    }

    suspend fun fetchAppUpdate(): JSONObject {
        return try {
            requestObject("GET", "api/tv/v1/device/app-update", auth = true)
        } catch (ex: HttpException) {
            // Fall back to the path without the device segment when it is not found.
            if (ex.code != 404) throw ex
            // Only a 404 triggers the fallback, and any other HTTP error from the first path is
            // rethrown unchanged.
            requestObject("GET", "api/tv/v1/app-update", auth = true)
        }
    }

    suspend fun reportAppUpdateStatus(
        status: String,
        downloadPercent: Int? = null,
        installedVersionCode: Int? = null,
        error: String? = null
    ) {
        // Null arguments are dropped from the body by put, and the same body object is reused if
        // the fallback path is tried.
        val body = JSONObject()
            .put("status", status)
            .put("downloadPercent", downloadPercent)
            .put("installedVersionCode", installedVersionCode)
            .put("error", error)
        try {
            postJsonUnit("api/tv/v1/device/app-update/status", body)
        } catch (ex: HttpException) {
            if (ex.code != 404) throw ex
            postJsonUnit("api/tv/v1/app-update/status", body)
        }
    }

    suspend fun postCommandResult(commandId: String, status: String, resultJson: String? = null, error: String? = null) =
        postJsonUnit("api/tv/v1/device/commands/$commandId/result", JSONObject().put("status", status).put("resultJson", resultJson).put("error", error))

    suspend fun sendHeartbeat(body: JSONObject): HeartbeatResult {
        val json = requestObject("POST", "api/tv/v1/device/heartbeat", body, auth = true)
        return HeartbeatResult.fromJson(json)
    }

    suspend fun reportTelemetry(sessionId: String, clockOffsetMs: Double, driftMs: Double, bufferMs: Long, playbackPositionMs: Long, state: String) {
        requestObject("POST", "api/tv/v1/sync/$sessionId/telemetry", JSONObject().put("clockOffsetMs", clockOffsetMs).put("driftMs", driftMs).put("bufferMs", bufferMs).put("playbackPositionMs", playbackPositionMs).put("state", state), auth = true)
    }

    suspend fun reportReady(sessionId: String, clockOffsetMs: Double, bufferMs: Long): JSONObject =
        requestObject("POST", "api/tv/v1/sync/$sessionId/ready", JSONObject().put("clockOffsetMs", clockOffsetMs).put("bufferMs", bufferMs), auth = true)

    /**
     * A null driftMs is sent as JSON null instead of being dropped, so the key is always present.
     */
    suspend fun restartPlayback(reason: String, driftMs: Double?, failedLocalRejoin: Boolean, requestedAttempt: Int): JSONObject =
        requestObject("POST", "api/tv/v1/sync/restart-current-playback", JSONObject().put("reason", reason).put("driftMs", driftMs ?: JSONObject.NULL).put("failedLocalRejoin", failedLocalRejoin).put("requestedAttempt", requestedAttempt), auth = true)

    private suspend fun postJsonUnit(path: String, body: JSONObject) {
        // The response text is discarded, so an empty or non-JSON reply is not treated as an
        // error.
        requestString("POST", path, body, auth = true)
    }

    internal fun buildRequest(method: String, path: String, body: JSONObject?, auth: Boolean): Request {
        // Relative paths are resolved against the configured base URL.
        val url = if (path.startsWith("http://") || path.startsWith("https://")) path else baseUrl + path.trimStart('/')
        val builder = Request.Builder().url(url).header("Accept", "application/json")
        if (auth) {
            // With no session or a blank token, the request goes out without an Authorization
            // header.
            authSession.currentSession()?.accessToken?.takeIf { it.isNotBlank() }?.let {
                builder.header("Authorization", "Bearer $it")
            }
        }
        val requestBody = body?.toString()?.toRequestBody(jsonMediaType)
        // The method is matched case-insensitively, and any method other than these four throws
        // IllegalStateException.
        when (method.uppercase(Locale.ROOT)) {
            "GET" -> builder.get()
            "PUT" -> builder.put(requestBody ?: ByteArray(0).toRequestBody(jsonMediaType))
            "POST" -> builder.post(requestBody ?: ByteArray(0).toRequestBody(jsonMediaType))
            "DELETE" -> if (requestBody == null) builder.delete() else builder.delete(requestBody)
            else -> error("Unsupported method $method")
        }
        return builder.build()
    }

    /**
     * A blocking call: the caller must run it off the main thread and close the Response, as
     * refreshToken does with Dispatchers.IO and use.
     */
    internal fun execute(request: Request): Response = httpClient.newCall(request).execute()

    /**
     * Exchanges the stored refresh token for a new session; clears the session when the dashboard
     * refuses it. A network failure or cancellation is passed on and keeps the session.
     */
    internal suspend fun refreshToken(): Boolean = syncMutex.withLock {
        // Holding syncMutex for the whole exchange makes refreshes that share this mutex run one
        // at a time. With no stored session, nothing is sent and false is returned.
        val session = authSession.currentSession() ?: return@withLock false
        runCatching {
            val body = JSONObject().put("refreshToken", session.refreshToken)
            val raw = withContext(Dispatchers.IO) {
                // auth is false so that the expired access token is not sent with the refresh.
                execute(buildRequest("POST", "api/tv/v1/auth/refresh", body, auth = false)).use { response ->
                    val text = response.body?.string().orEmpty()
                    if (!response.isSuccessful) throw HttpException(response.code, text)
                    text
                }
            }
            val refreshed = TvSession.fromJson(JSONObject(raw))
            authSession.applySessionToConfig(refreshed)
            true
        }.getOrElse {
            // runCatching also catches cancellation, so it is rethrown here; any other failure,
            // including a parse error in the reply, clears the session.
            if (it is IOException || it is CancellationException) throw it
            authSession.clear()
            false
        }
    }

    internal suspend fun requestString(
        method: String,
        path: String,
        body: JSONObject? = null,
        auth: Boolean = true,
        retryOnUnauthorized: Boolean = true
    ): String = ApiRequest(this, method, path, body, auth, retryOnUnauthorized).call()

    private suspend fun requestArray(method: String, path: String, auth: Boolean): JSONArray {
        val raw = requestString(method, path, auth = auth)
        // A blank reply becomes an empty array, but non-blank text that is not a JSON array throws
        // JSONException.
        return if (raw.isBlank()) JSONArray() else JSONArray(raw)
    }

    private suspend fun requestObject(method: String, path: String, body: JSONObject? = null, auth: Boolean): JSONObject {
        val raw = requestString(method, path, body, auth)
        // A blank reply becomes an empty object, so callers fall back to their own defaults rather
        // than failing.
        return if (raw.isBlank()) JSONObject() else JSONObject(raw)
    }

    /** Null for a missing key or JSON null, where optString would give "" or "null". */
    private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
}
