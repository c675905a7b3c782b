package ca.restomenupro.restohive

import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import app.animation.PlaybackState
import app.pairing.ui.ScanGridView
import app.pairing.ui.WallStepView
import dashboard.Dashboard
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class WallTest {
  private fun freePort() = ServerSocket(0).use { it.localPort }

  private fun <T : View> find(activity: MainActivity, type: Class<T>): T? {
    val root = activity.requireViewById<FrameLayout>(android.R.id.content)
    return (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance(type).firstOrNull()
  }

  /** Launches a screen on the pairing screen and claims its code for [wall]. */
  private fun pairToWall(d: Dashboard, wall: String, fresh: () -> MainActivity): MainActivity {
    val before = d.lastPairingCode()
    val activity = fresh()
    waitUntil { d.lastPairingCode() != before }
    d.claim(d.lastPairingCode(), wall)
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
    layout.remove("backgroundAssetId")
    layout.put("elements", JSONArray().put(layout.getJSONArray("elements").getJSONObject(0)))
    val playlist = manifest.getJSONArray("playlists").getJSONObject(0)
    playlist.put("items", JSONArray().put(playlist.getJSONArray("items").getJSONObject(0)))
    d.publish(manifest)
    d.createWall("wall-1", 2)
    val master = pairToWall(d, "wall-1") { launch(d).get() }

    // Alone, the master shows the first set-up step while it waits for its peer.
    waitUntil { find(master, WallStepView::class.java)?.visibility == View.VISIBLE }
    assertEquals(0, find(master, WallStepView::class.java)!!.stepIndex)

    // The second screen is another device: its stored session and content are its own.
    val context = RuntimeEnvironment.getApplication()
    context.getSharedPreferences("rmp_session", Context.MODE_PRIVATE).edit().clear().commit()
    File(context.filesDir, "content/manifest.json").delete()
    val follower = pairToWall(d, "wall-1") { build().get() }

    // The clock offset is learned from round trips to the dashboard: the looper's clock moves at
    // about real speed meanwhile, or a round trip would look ten times as long as it is.
    var gridSeen = false
    var waited = 0
    while (!(master.garreVel.phase == PlaybackState.PLAYING && follower.garreVel.phase == PlaybackState.PLAYING && follower.garreVel.lastSample != null)) {
      gridSeen = gridSeen || find(follower, ScanGridView::class.java) != null
      assertTrue(waited++ < 3000)
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
      Thread.sleep(10)
    }
    assertTrue(gridSeen)
    assertEquals("Master", master.session!!.role)
    assertEquals("Follower", follower.session!!.role)
    assertEquals("item-layout", master.contentPlayer.itemId)
    assertEquals("item-layout", follower.contentPlayer.itemId)
    println("DBG m=${master.contentPlayer.elapsedPlaybackMs()} f=${follower.contentPlayer.elapsedPlaybackMs()} mdl=${master.contentPlayer.deadlineMs} fdl=${follower.contentPlayer.deadlineMs} mb=${master.contentPlayer.basePositionMs} fb=${follower.contentPlayer.basePositionMs} off=${master.garreVel.clockOffsetMs} ${follower.garreVel.clockOffsetMs} lr=${master.garreVel.learnedReleaseLatencyMs} ${follower.garreVel.learnedReleaseLatencyMs} rj=${follower.garreVel.rejoinStartMs} late=${master.garreVel.lastScheduledReleaseLatenessMs} ${follower.garreVel.lastScheduledReleaseLatenessMs} drift=${follower.garreVel.lastDriftMs} s=${follower.garreVel.lastSample}")
    assertTrue(abs(master.contentPlayer.elapsedPlaybackMs() - follower.contentPlayer.elapsedPlaybackMs()) < 100)
    assertEquals(0L, follower.garreVel.lanServer.lastRequestTime - follower.garreVel.lastSample!!.receivedAtElapsedMs)

    // Each shows its half of the canvas: on the follower the title stands a screen width further left.
    val masterTitle = master.contentHost.getChildAt(0).layoutParams as FrameLayout.LayoutParams
    val followerTitle = follower.contentHost.getChildAt(0).layoutParams as FrameLayout.LayoutParams
    assertTrue(masterTitle.leftMargin > 0)
    assertEquals(masterTitle.leftMargin - follower.contentHost.width, followerTitle.leftMargin)

    waitUntil(15000) { listOf(master, follower).all { d.screen(it.session!!.screenId).has("telemetry") } }
    for (screen in listOf(master, follower)) {
      val state = d.screen(screen.session!!.screenId)
      assertTrue(state.getBoolean("wallReady"))
      assertNotNull(state.getJSONObject("telemetry").getString("state"))
    }
  }
}
