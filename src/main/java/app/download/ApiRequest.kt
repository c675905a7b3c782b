package app.download

import app.remote.DeviceApi
import app.update.AuthSession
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
        return withContext(PlayerDispatchers.Network) {
            val response = client.execute(client.buildRequest(method, url, payload, useAuth))
            response.use {
                // The whole body is read before the status check so error responses can carry it
                // in the exception.
                val body = response.body?.string().orEmpty()
                if (response.code == 401 && useAuth && retryOnUnauthorized) {
                    val refreshed = client.refreshToken()
                    if (refreshed) {
                        // The retry passes retryOnUnauthorized = false, so a second 401 clears the
                        // session and throws instead of refreshing again.
                        client.doRequest(method, url, payload, useAuth, retryOnUnauthorized = false)
                    } else {
                        if (response.code !in 200..299) {
                            (client.client as AuthSession).clear()
                            throw HttpException(401, "API request failed (401)", body)
                        }
                        body
                    }
                } else {
                    if (response.code !in 200..299) {
                        if (response.code == 401) (client.client as AuthSession).clear()
                        throw HttpException(response.code, "API request failed (${response.code})", body)
                    }
                    body
                }
            }
        }
    }
}
