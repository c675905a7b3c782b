/*
 * Keeps one TvSession in memory and mirrors it as a JSON string under a single key in a private
 * preferences file. The stored value is parsed once, at construction. After that, reads come from
 * memory, while applySessionToConfig and clear change memory first and the file second.
 */
package app.update

import android.content.Context
import app.model.TvSession
import org.json.JSONObject

/**
 * Holds the screen's session (its tokens) and keeps it across restarts in the app's preferences.
 * Requests made with auth carry its access token; a failed refresh or re-pairing clears it.
 */
class AuthSession(context: Context) {
    private val prefs = context.getSharedPreferences("rmp_session", Context.MODE_PRIVATE)
    /**
     * Any failure, whether malformed JSON or an exception from fromJson, yields null, so a damaged
     * entry behaves as if the screen had never been paired.
     */
    private var session: TvSession? = prefs.getString("session", null)?.let { runCatching { TvSession.fromJson(JSONObject(it)) }.getOrNull() }

    fun currentSession(): TvSession? = session

    fun applySessionToConfig(session: TvSession) {
        this.session = session
        // apply() writes in the background, but currentSession already returns the new session
        // because the field was set first.
        prefs.edit().putString("session", session.toJson().toString()).apply()
    }

    fun clear() {
        session = null
        // After this, the next construction finds no stored string and starts with no session.
        prefs.edit().remove("session").apply()
    }

    /** The same keys as TvSession.fromJson reads, so a stored session reads back as it was. */
    private fun TvSession.toJson(): JSONObject = JSONObject()
        .put("accessToken", accessToken)
        .put("accessTokenExpiresAtUtc", accessTokenExpiresAtUtc)
        .put("refreshToken", refreshToken)
        .put("refreshTokenExpiresAtUtc", refreshTokenExpiresAtUtc)
        .put("screenId", screenId)
        .put("organizationId", organizationId)
        .put("locationId", locationId)
        .put("screenName", screenName)
        .put("role", role)
        .put("wallGroupId", wallGroupId)
        .put("masterLocalIpAddress", masterLocalIpAddress)
        .put("syncPort", syncPort)
        .put("locked", locked)
        .put("offlineLicenseValidUntilUtc", offlineLicenseValidUntilUtc)
        .put("displayProfile", displayProfile.toJson())
}
