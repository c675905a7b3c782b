/*
 * Tests wall playback. Two MainActivity instances in one process pair to one wall as Master and
 * Follower, start in step and each show its own slice. On a locked screen, drift correction and
 * rejoining are driven by calling the wall object's methods with chosen samples. The
 * StatusServer's replies are read over a loopback socket. The master serves its state on the port
 * given through setSyncPort, and the follower probes it.
 */
package ca.restomenupro.restohive

import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import android.os.SystemClock
import app.animation.PlaybackState
import app.animation.Sample
import app.animation.StatusServer
import app.pairing.ui.ScanGridView
import app.pairing.ui.WallStepView
import dashboard.Dashboard
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class WallTest {
  /**
   * Binding port 0 lets the system pick a free port. The socket is closed again, and only the
   * number is used, for setSyncPort.
   */
  private fun freePort() = ServerSocket(0).use { it.localPort }

  /**
   * Only the direct children of the content frame are searched; the first view of the type is
   * returned, or null.
   */
  private fun <T : View> find(activity: MainActivity, type: Class<T>): T? {
    val root = activity.requireViewById<FrameLayout>(android.R.id.content)
    return (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance(type).firstOrNull()
  }

  /** Launches a screen on the pairing screen and claims its code for [wall]. */
  private fun pairToWall(d: Dashboard, wall: String, fresh: () -> MainActivity): MainActivity {
    // The previous code is noted so the wait ends on this screen's new code and not on one an
    // earlier screen showed.
    val before = d.lastPairingCode()
    val activity = fresh()
    waitUntil { d.lastPairingCode() != before }
    d.claim(d.lastPairingCode(), wall)
    // Ready when paired, holding a manifest, and no longer updating.
    waitUntil(30000) { activity.session != null && activity.manifestEnvelope != null && !activity.isUpdating }
    return activity
  }

  @Test
  fun twoScreensOfOneWallStartTogetherEachShowingItsSlice() {
    val d = startDashboard()
    d.setPaid(true)
    d.setSyncPort(freePort())
    // A playlist of one layout with one text: images and video don't decode under Robolectric.
    val manifest = d.manifest(1).put("playback", JSONObject().put("playbackKind", "Playlist").put("currentPlaylistId", "playlist-main"))
    val layout = manifest.getJSONArray("layouts").getJSONObject(0)
    // Keeps only the first layout element, the title, and drops the background. The playlist keeps
    // only its first item.
    layout.remove("backgroundAssetId")
    layout.put("elements", JSONArray().put(layout.getJSONArray("elements").getJSONObject(0)))
    val playlist = manifest.getJSONArray("playlists").getJSONObject(0)
    playlist.put("items", JSONArray().put(playlist.getJSONArray("items").getJSONObject(0)))
    d.publish(manifest)
    // The wall has two screens, so the first screen to pair waits alone.
    d.createWall("wall-1", 2)
    val master = pairToWall(d, "wall-1") { launch(d).get() }

    // Alone, the master shows the first set-up step while it waits for its peer.
    waitUntil { find(master, WallStepView::class.java)?.visibility == View.VISIBLE }
    val steps = find(master, WallStepView::class.java)!!
    assertEquals(0, steps.stepIndex)
    // The filled dot marks step one of three.
    assertEquals("\u25cf  \u25cb  \u25cb", steps.actionView.text.toString())
    assertEquals(master.getString(R.string.wall_waiting_master), steps.pillView.text.toString())

    // The second screen is another device: its stored session and content are its own.
    val context = RuntimeEnvironment.getApplication()
    // Both activities share one process and data directory, so the stored session and manifest are
    // removed to let the second pair and sync as a new device.
    context.getSharedPreferences("rmp_session", Context.MODE_PRIVATE).edit().clear().commit()
    File(context.filesDir, "content/manifest.json").delete()
    // build() is used instead of launch because the base URL is already stored.
    val follower = pairToWall(d, "wall-1") { build().get() }

    // The clock offset is learned from round trips to the dashboard: the looper's clock moves at
    // about real speed meanwhile, or a round trip would look ten times as long as it is.
    var gridSeen = false
    var waited = 0
    // Both play, and the follower has a probe reply from the master playing its item.
    while (!(master.garreVel.phase == PlaybackState.PLAYING && follower.garreVel.phase == PlaybackState.PLAYING &&
        follower.garreVel.lastSample?.playlistItemId == "item-layout")) {
      // The follower's alignment grid must show at some point before both play.
      gridSeen = gridSeen || find(follower, ScanGridView::class.java) != null
      // Each pass moves the looper 10 ms and sleeps 10 ms. The check allows 3000 passes, about 30
      // s of looper time.
      assertTrue(waited++ < 3000)
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
      Thread.sleep(10)
    }
    assertTrue(gridSeen)
    assertEquals("Master", master.session!!.role)
    assertEquals("Follower", follower.session!!.role)
    assertEquals("item-layout", master.contentPlayer.itemId)
    assertEquals("item-layout", follower.contentPlayer.itemId)
    // Within the clock offset's error: half a round trip to the dashboard on a busy machine.
    val apart = abs(master.contentPlayer.elapsedPlaybackMs() - follower.contentPlayer.elapsedPlaybackMs())
    println("Wall in step: master at ${master.contentPlayer.elapsedPlaybackMs()} ms, follower at ${follower.contentPlayer.elapsedPlaybackMs()} ms")
    assertTrue("$apart ms apart", apart < 250)
    // Only the master serves; the follower's probe notes its last answer.
    assertTrue(master.garreVel.lanServer.running && !follower.garreVel.lanServer.running)
    // The follower's last sample carries the same receive time that its lanServer records for the
    // last request.
    assertEquals(follower.garreVel.lastSample!!.receivedAtElapsedMs, follower.garreVel.lanServer.lastRequestTime)

    // Each shows its half of the canvas: on the follower the title stands a screen width further left.
    val masterTitle = master.contentHost.getChildAt(0).layoutParams as FrameLayout.LayoutParams
    val followerTitle = follower.contentHost.getChildAt(0).layoutParams as FrameLayout.LayoutParams
    assertTrue(masterTitle.leftMargin > 0)
    // Same canvas shifted by one screen: e.g. a master margin of 120 with a follower host 960 wide
    // puts the follower's title at -840.
    assertEquals(masterTitle.leftMargin - follower.contentHost.width, followerTitle.leftMargin)

    // Telemetry comes with later heartbeats, so up to 15 s is allowed.
    waitUntil(15000) { listOf(master, follower).all { d.screen(it.session!!.screenId).has("telemetry") } }
    for (screen in listOf(master, follower)) {
      val state = d.screen(screen.session!!.screenId)
      assertTrue(state.getBoolean("wallReady"))
      assertNotNull(state.getJSONObject("telemetry").getString("state"))
      // Playing, the set-up steps go and the alignment pattern is gone.
      waitUntil { find(screen, WallStepView::class.java)!!.visibility == View.GONE }
      assertEquals(null, find(screen, ScanGridView::class.java))
    }
  }

  @Test
  fun followerCorrectsDriftBySpeedRejoinsALostMasterAndAsksForARestart() = runBlocking {
    // A screen of a wall, held by the lock: the wall loop waits and the steps below are the test's.
    val d = startDashboard()
    // This Dashboard is never set paid, so the screen stays locked after the claim.
    val activity = launch(d).get()
    waitUntil { d.lastPairingCode() != null }
    d.claim(d.lastPairingCode(), "wall-1")
    waitUntil { activity.playbackLocked }
    val wall = activity.garreVel
    fun sample(wallElapsedMs: Long) = Sample("s1", null, wallElapsedMs, SystemClock.elapsedRealtime(), 0L, "Playing", null, null, null)

    // 100 ms ahead of the master plays slower, at most 5 % off; back within 40 ms plays at normal speed.
    wall.correctDrift(sample(0L), null, "s1", 100.0, 40f, 0.05f)
    // 100 ms ahead asks for 1 − 0.05 = 0.95, the slowest rate allowed; 30 ms is inside the 40 ms
    // band, so the rate returns to 1.
    assertEquals(0.95f, wall.playbackRate)
    wall.correctDrift(sample(0L), null, "s1", 30.0, 40f, 0.05f)
    assertEquals(1f, wall.playbackRate)

    // No answer for 2 s: rejoining; the master answers 5 s into the session: a start where it will be.
    wall.syncSessionId = "s1"
    wall.phase = PlaybackState.PLAYING
    // 2100 ms with no sample, past the 2 s limit; passing null tells syncTimeline that no answer
    // came.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100))
    wall.syncTimeline(null)
    assertEquals(PlaybackState.REJOINING, wall.phase)

    // Still no answer 10 s on: the dashboard is asked to restart the wall's playback.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10100))
    wall.syncTimeline(null)
    assertEquals("master-unreachable", d.received("sync/restart-current-playback").single().getString("reason"))
    wall.syncTimeline(sample(5000L))
    // Answered at wall time 5000, the rejoin is due at 5000 + 1500 = 6500. After 1500 ms of looper
    // time playback resumes at exactly that position.
    assertEquals(5000L + 1500L, wall.rejoinDuePositionMs)
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500))
    assertEquals(PlaybackState.PLAYING, wall.phase)
    assertEquals(6500L, wall.content.elapsedPlaybackMs())
  }

  @Test
  fun statusServerAnswersOnlyItsSessionAndExtrapolatesWhileAdvancing() {
    val server = StatusServer()
    // Port 0 lets the server take any free port, which server.port then reports.
    server.start(0)
    // One request per connection: one line is written and one JSON line is read back.
    fun ask(line: String) = Socket(InetAddress.getLoopbackAddress(), server.port).use {
      it.getOutputStream().write("$line\n".toByteArray())
      JSONObject(it.getInputStream().bufferedReader().readLine())
    }
    // After 350 ms of looper time a playing session moves forward: wall time 10000 becomes 10350,
    // media 60000 becomes 60350, and the start 1000 ms ahead is 650 ms ahead.
    server.startSession("s1", "key", 10_000L, true, "Playing", 1_000L, "item-1", 60_000L)
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350))
    // A different session id gets ok false. "S1" is answered for session "s1", so the id match
    // ignores case.
    assertFalse(ask("STATE other").getBoolean("ok"))
    val reply = ask("STATE S1")
    assertEquals(10_350L, reply.getLong("wallElapsedMs"))
    assertEquals(650L, reply.getLong("visibleStartInMs"))
    assertEquals(60_350L, reply.getLong("masterMediaPositionMs"))

    // Paused, the master's values stand still.
    server.startSession("s1", "key", 10_000L, false, "Paused", null, null, 60_000L)
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350))
    // Paused, the wall time is still 10000 after 350 ms.
    assertEquals(10_000L, ask("STATE s1").getLong("wallElapsedMs"))
    server.stop()
  }
}
