/*
 * Runs one API call on the IO dispatcher and returns its body as a string, throwing HttpException
 * for non-2xx codes. A 401 on an authenticated call with retry allowed triggers one token refresh,
 * then repeats the call through requestString with retryOnUnauthorized set to false.
 */
package app.download

import app.remote.DeviceApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class ApiRequest(
    private val client: DeviceApi,
    private val method: String,
    private val url: String,
    private val payload: JSONObject?,
    private val useAuth: Boolean,
    private val retryOnUnauthorized: Boolean
) {
    suspend fun call(): String {
        return withContext(Dispatchers.IO) {
            val response = client.execute(client.buildRequest(method, url, payload, useAuth))
            response.use {
                // The body is read before any status check so it can go into the exception; a
                // missing body becomes an empty string.
                val body = response.body?.string().orEmpty()
                if (response.code == 401 && useAuth && retryOnUnauthorized) {
                    val refreshed = client.refreshToken()
                    if (refreshed) {
                        client.requestString(method, url, payload, useAuth, retryOnUnauthorized = false)
                    } else {
                        if (response.code !in 200..299) {
                            client.authSession.clear()
                            throw HttpException(401, "API request failed (401)", body)
                        }
                        body
                    }
                } else {
                    if (response.code !in 200..299) {
                        // Any 401 here clears the stored session too.
                        if (response.code == 401) client.authSession.clear()
                        throw HttpException(response.code, "API request failed (${response.code})", body)
                    }
                    body
                }
            }
        }
    }
}
