/*
 * Exercises pairing a screen against a test dashboard, and the device API's handling of failures
 * and expired tokens. The UI tests launch the activity and poll its pairing view while the
 * dashboard claims, expires or cancels codes. The token test calls DeviceApi directly inside
 * runBlocking. server starts a local HttpServer whose reply a test can change between requests,
 * which produces HTTP errors and dropped connections on demand.
 */
package ca.restomenupro.restohive

import android.content.Context
import android.view.View
import app.download.HttpException
import app.remote.DeviceApi
import app.update.AuthSession
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PairingTest {
  /**
   * A getter, so each use reads Robolectric's current application instead of one captured when the
   * test object was built.
   */
  private val context: Context get() = RuntimeEnvironment.getApplication()

  /** A server on this machine that answers each request with [reply]'s code and body, or drops the connection on null. */
  private fun server(reply: (HttpExchange) -> Pair<Int, String>?): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    // Port 0 lets the system pick a free port, which callers read back through address.port. Every
    // path is handled by this one root context.
    createContext("/") { ex ->
      val r = reply(ex)
      // Closing without sending headers drops the connection, so the client sees a network failure
      // rather than an HTTP status.
      if (r == null) ex.close() else {
        val bytes = r.second.toByteArray()
        // The header carries the exact byte length, so the body is sent with a fixed length.
        ex.sendResponseHeaders(r.first, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
      }
    }
    start()
  }

  @Test
  fun screenPairsKeepsItsSessionAndSkipsPairingOnTheNextStart() {
    val d = startDashboard()
    val activity = launch(d).get()
    val view = activity.pairingView
    // Waits for both the dashboard issuing a code and the view showing it, because the two happen
    // at different times.
    waitUntil { d.lastPairingCode() != null && view.codeView.text.isNotEmpty() }
    val code = d.lastPairingCode()
    // The code is shown in groups of three: ABCDEF appears as ABC DEF.
    assertEquals(code.chunked(3).joinToString(" "), view.codeView.text.toString())
    // The first pairing/start body reports the display profile the screen started with.
    assertEquals("Normal", d.received("pairing/start")[0].getJSONObject("displayProfile").getString("mode"))

    // Claiming the code on the dashboard completes the pairing from the other side; the screen
    // then picks up its session.
    d.claim(code)
    waitUntil { activity.session != null }
    assertEquals("✓", view.statusIcon.text.toString())
    // The check mark appears first and the view hides later, so the two are awaited in that order.
    waitUntil { view.visibility == View.GONE }
    assertNull(activity.pendingActivation)
    // The dashboard knows exactly one screen, the one this activity paired as.
    assertEquals(listOf(activity.session!!.screenId), d.screenIds())

    // A second activity on the same dashboard must restore the stored session. That means the same
    // screen id, no pairing view and no further pairing/start request.
    val second = launch(d).get()
    assertEquals(activity.session!!.screenId, second.session!!.screenId)
    assertEquals(View.GONE, second.pairingView.visibility)
    assertEquals(1, d.requests("POST pairing/start").size)
  }

  @Test
  fun expiredOrCanceledCodeIsShownAndRetryGetsANewOne() {
    val d = startDashboard()
    val view = launch(d).get().pairingView
    waitUntil { d.lastPairingCode() != null }
    val first = d.lastPairingCode()
    // Expiring the code on the dashboard makes the view show the expired message together with a
    // retry button.
    d.expireCode(first)
    waitUntil { view.retryButton.visibility == View.VISIBLE }
    assertEquals(context.getString(R.string.pairing_code_expired), view.statusView.text.toString())

    view.retryButton.performClick()
    // Retry must fetch a different code and display it; spaces are stripped before comparing.
    waitUntil { d.lastPairingCode() != first && view.codeView.text.toString().replace(" ", "") == d.lastPairingCode() }
    // Cancelling is a separate outcome from expiry, with its own message, and retry stays
    // available.
    d.cancelCode(d.lastPairingCode())
    waitUntil { view.statusView.text.toString() == context.getString(R.string.pairing_canceled) }
    assertEquals(View.VISIBLE, view.retryButton.visibility)
  }

  @Test
  fun networkAndHttpErrorsAreShownWithRetry() {
    var reply: Pair<Int, String>? = null // null: the connection is dropped
    val server = server { reply }
    // The base URL is written before build, so the activity's very first pairing request reaches
    // this server. commit writes synchronously.
    context.getSharedPreferences("rmp_settings", 0).edit().putString("apiBaseUrl", "http://127.0.0.1:${server.address.port}/").commit()
    val view = build().get().pairingView
    // Sets the next reply and clears the status, so the wait cannot match an old message. It then
    // returns the text that the retry produces.
    fun statusAfterRetry(code: Int, body: String): String {
      reply = code to body
      view.statusView.text = ""
      view.retryButton.performClick()
      waitUntil { view.statusView.text.isNotEmpty() }
      return view.statusView.text.toString()
    }

    waitUntil { view.retryButton.visibility == View.VISIBLE }
    // The first request hits the dropped connection, so the message starts with the network error
    // text.
    assertTrue(view.statusView.text.startsWith(context.getString(R.string.pairing_network_error)))
    // From a JSON problem body, the detail follows the status code, not the title.
    assertEquals("Dashboard API error (HTTP 400): Code taken", statusAfterRetry(400, """{"title":"Bad","detail":"Code taken"}"""))
    // From a non-JSON body, only the reference token is kept, after a middle dot, and the
    // surrounding HTML is dropped.
    assertEquals("Dashboard API error (HTTP 500) · Reference: 00-4bf92f3577b34da6-00f067aa0ba902b7-00",
      statusAfterRetry(500, "<html>Failed, trace 00-4bf92f3577b34da6-00f067aa0ba902b7-00</html>"))
    // Worked case: whitespace runs collapse, so "Bad", three spaces, "gateway" and a newline
    // become "Bad gateway " (12 characters). Then 228 of the 300 x's follow, giving a
    // 240-character detail.
    val raw = statusAfterRetry(502, "Bad   gateway\n" + "x".repeat(300))
    assertEquals("Dashboard API error (HTTP 502): Bad gateway " + "x".repeat(228), raw)
    assertEquals(View.VISIBLE, view.retryButton.visibility)

    // A valid start reply ends the error state, and the code ABCDEF is shown grouped.
    reply = 200 to """{"screenId":"s","pairingToken":"t","pairingCode":"ABCDEF","qrPayload":"q","syncPort":1}"""
    view.retryButton.performClick()
    waitUntil { view.codeView.text.toString() == "ABC DEF" }
    server.stop(0)
  }

  @Test
  fun unauthorizedRefreshesOnceAndRetriesAndAFailedRefreshClearsTheSession() {
    val d = startDashboard()
    // One AuthSession instance is shared by every DeviceApi below, while fresh
    // AuthSession(context) instances read whatever was persisted.
    val auth = AuthSession(context)
    val api = DeviceApi(OkHttpClient(), auth, Mutex(), d.baseUrl())
    runBlocking {
      val start = api.startPairing(JSONObject())
      d.claim(start.pairingCode)
      val paired = api.completePairing(start.pairingToken)
      // With the access tokens expired, the manifest fetch gets a 401, refreshes once and retries
      // with the new token.
      d.expireAccessTokens()
      assertTrue(api.fetchManifest().changed)
      assertEquals(1, d.requests("POST auth/refresh").size)
      // The refreshed token is persisted: a new AuthSession sees it instead of the token from
      // pairing.
      assertNotEquals(paired.accessToken, AuthSession(context).currentSession()!!.accessToken)

      // A dashboard that does not know this screen refuses the token and its refresh.
      val other = DeviceApi(OkHttpClient(), auth, Mutex(), startDashboard().baseUrl())
      // This dashboard knows neither the token nor its refresh, so the 401 surfaces as an
      // HttpException and the session is dropped both in memory and in storage.
      val error = runCatching { other.fetchManifest() }.exceptionOrNull() as HttpException
      assertEquals(401, error.code)
      assertNull(auth.currentSession())
      assertNull(AuthSession(context).currentSession())

      // A dashboard that renews the session but still refuses its token: the session is cleared.
      auth.applySessionToConfig(paired)
      // Here the refresh succeeds but every other path answers 401. The retry therefore still
      // fails, and the renewed session is cleared too.
      val renewing = server { if (it.requestURI.path.endsWith("auth/refresh")) 200 to """{"accessToken":"b","refreshToken":"r"}""" else 401 to "Unauthorized" }
      val refused = DeviceApi(OkHttpClient(), auth, Mutex(), "http://127.0.0.1:${renewing.address.port}/")
      assertEquals(401, (runCatching { refused.fetchManifest() }.exceptionOrNull() as HttpException).code)
      assertNull(auth.currentSession())
      renewing.stop(0)

      // A refresh that the network drops fails the request as a network error and keeps the session.
      auth.applySessionToConfig(paired)
      // A null reply drops the connection on the refresh path only.
      val dropping = server { if (it.requestURI.path.endsWith("auth/refresh")) null else 401 to "Unauthorized" }
      val offline = DeviceApi(OkHttpClient(), auth, Mutex(), "http://127.0.0.1:${dropping.address.port}/")
      // The caller sees an IOException rather than a 401, and the stored refresh token stays in
      // place for a later attempt.
      assertTrue(runCatching { offline.fetchManifest() }.exceptionOrNull() is IOException)
      assertEquals(paired.refreshToken, AuthSession(context).currentSession()!!.refreshToken)
      dropping.stop(0)
    }
  }
}
