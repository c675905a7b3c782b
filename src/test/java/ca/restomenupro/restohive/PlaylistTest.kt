/*
 * Checks how the content player picks its source and steps through playlist items, how newly
 * published manifests reach a playing screen, and how stalled video players are recovered. Most
 * tests publish a trimmed sample manifest and launch a paired, paid screen through playing. They
 * then wait on the player's source key, its item id and the texts drawn in the content host.
 * Others call load or startTimer on the player directly, or push ExoPlayer proxies into the
 * renderer's player list. Many waits run on real time, so some tests take tens of seconds.
 */
package ca.restomenupro.restohive

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.animation.MenuGridView
import app.model.ContentManifest
import dashboard.Dashboard
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class PlaylistTest {
  /** The sample manifest n; ImageView.setImageURI can't decode a file under Robolectric's legacy graphics, so its layout has no images. */
  private fun sample(d: Dashboard, n: Int, dropped: Set<String> = setOf("Image")): JSONObject = d.manifest(n).also { manifest ->
    val layout = manifest.getJSONArray("layouts").getJSONObject(0)
    // The background asset is removed as well, so no image decode is attempted at all.
    layout.remove("backgroundAssetId")
    val elements = layout.getJSONArray("elements")
    // Walking from the end keeps the indexes still to be visited valid after each remove.
    for (i in elements.length() - 1 downTo 0) if (elements.getJSONObject(i).getString("elementType") in dropped) elements.remove(i)
  }

  /**
   * A playback block that selects menu-main by manual override. The precedence test also passes it
   * directly as the playback argument.
   */
  private val manualMenu = "{\"playbackKind\":\"Menu\",\"currentMenuId\":\"menu-main\",\"isManualOverride\":true}"

  /** Playback set to the sample's menu by a manual override. */
  private fun menuOnly(manifest: JSONObject) = manifest.put("playback", JSONObject(manualMenu))

  /** A paired, paid screen playing [manifest] as published on the dashboard. */
  private fun playing(d: Dashboard, manifest: JSONObject): MainActivity {
    // The screen is marked paid and the manifest published before launch, so the first fetch
    // already finds this content.
    d.setPaid(true)
    d.publish(manifest)
    val activity = launchPaired(d)
    // Returns only once the player has chosen a source; the 60000 limit covers pairing and the
    // first content load.
    waitUntil(60000) { activity.contentPlayer.sourceKey != null }
    return activity
  }


  /**
   * Collects the text of every TextView under v, in the order views lists them.
   */
  private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

  /**
   * single fails unless exactly one TextView carries that text, which lets assertSame compare view
   * identity later.
   */
  private fun textView(v: View, text: String) = views(v).filterIsInstance<TextView>().single { it.text.toString() == text }

  @Test
  fun playlistItemsPlayForTheirDurationsAndAdvanceWithAFadeThenASlide() {
    val d = startDashboard()
    // The sample's playlist is scheduled all day: a layout for 20 s (then a fade), a video for 8 s (then a slide left).
    val activity = playing(d, sample(d, 1))
    val host = activity.contentHost
    val root = host.parent as ViewGroup
    // The all-day playlist wins at start, beginning at its first item.
    assertEquals("playlist:playlist-main", activity.contentPlayer.sourceKey)
    assertEquals("item-layout", activity.contentPlayer.itemId)
    waitUntil { "Today's Menu" in texts(host) }
    // Records when the layout became visible, the reference point for the 20 s duration check.
    val shown = SystemClock.uptimeMillis()

    // Fade: a black overlay covers the layout, the video is committed behind it, then the overlay fades out.
    waitUntil(25000) { root.getChildAt(1).javaClass == View::class.java }
    val overlay = root.getChildAt(1)
    // 19000 rather than 20000 leaves slack for the time waitUntil took to notice the layout.
    assertTrue(SystemClock.uptimeMillis() - shown >= 19000)
    // The overlay appears while the layout is still the current item; the switch to the video
    // comes after.
    assertEquals("item-layout", activity.contentPlayer.itemId)
    waitUntil { activity.contentPlayer.itemId == "item-video" }
    // The overlay is still fully opaque when the video becomes current, so the swap itself is
    // never visible.
    assertEquals(1f, overlay.alpha)
    waitUntil { overlay.parent == null }
    // By the time the overlay is removed, the layout's texts are gone from the host.
    assertFalse("Today's Menu" in texts(host))
    // The video fills the screen on its own.
    waitUntil { views(host).any { it is PlayerView } }
    val media = views(host).first { it is PlayerView }
    // The video item replaces the layout completely: the host holds a single child.
    assertEquals(1, host.childCount)
    // Prints the view tree to the test output for inspection; it asserts nothing.
    print("--- the second item, ${SystemClock.uptimeMillis() - shown} ms after the first\n" + dump(root))
    val videoShown = SystemClock.uptimeMillis()

    // Slide left: the video leaves to the left, the layout comes in from the right.
    waitUntil(10000) { host.translationX < 0f }
    // 7000 is checked for the 8 s video, leaving the same kind of slack as before.
    assertTrue(SystemClock.uptimeMillis() - videoShown >= 7000)
    // fromRight records that the layout was seen with a positive offset, so the wait ends only
    // after the layout entered from the right and came to rest at 0.
    var fromRight = false
    waitUntil {
      if (activity.contentPlayer.itemId == "item-layout" && host.translationX > 0f) fromRight = true
      fromRight && host.translationX == 0f && "Today's Menu" in texts(host)
    }
    // The video's view is detached once the slide has finished.
    assertFalse(media.isAttachedToWindow)
  }

  @Test
  fun aWallStartAdvancesAsItsItemEnds() {
    val d = startDashboard()
    val session = playing(d, sample(d, 1)).contentPlayer
    // The wall starts 2 s from now at 4 s into the layout's 20 s, so the video is due 18 s from now.
    session.startTimer(4000L, 2000L, "playlist:playlist-main:item:item-layout")
    // The scheduled advance is captured right after startTimer, so both checks follow that exact
    // Runnable.
    val advance = session.pendingTask
    // At 17900 ms the advance is still queued. Another 200 ms moves past 18000, and by then it has
    // run.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17900))
    assertTrue(session.mainHandler.hasCallbacks(advance))
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
    assertFalse(session.mainHandler.hasCallbacks(advance))
  }

  @Test
  fun theSourceIsTheManualOverrideThenTheScheduleByPrecedence() {
    val d = startDashboard()
    // The player is driven by the load calls below rather than by a fetched manifest.
    val player = launch(d).get().contentPlayer
    val allDay = JSONObject("{\"menuId\":\"menu-main\",\"startLocalTime\":\"00:00\",\"endLocalTime\":\"00:00\",\"dayMask\":127}")
    // Builds manifest 1 with one all-day menu schedule and the given precedence, adds an optional
    // playback block and loads it. The assertions that follow show the load takes effect
    // immediately.
    fun play(playback: String?, precedence: String) {
      val manifest = d.manifest(1).put("schedules", JSONArray().put(allDay))
        .put("playbackPolicy", JSONObject().put("schedulePrecedence", precedence))
      if (playback != null) manifest.put("playback", JSONObject(playback))
      player.load(ContentManifest.fromJson(manifest))
    }
    // With no playback block, the schedule decides: PlaylistOverMenu picks the playlist at its
    // first item, and MenuOverPlaylist picks the menu.
    play(null, "PlaylistOverMenu")
    assertEquals("playlist:playlist-main", player.sourceKey)
    assertEquals("item-layout", player.itemId)
    play(null, "MenuOverPlaylist")
    assertEquals("menu:menu-main", player.sourceKey)

    // A manual playlist wins over the scheduled menu, at its item; an unknown item starts at the first.
    play("{\"playbackKind\":\"Playlist\",\"currentPlaylistId\":\"playlist-main\",\"currentPlaylistItemId\":\"item-video\",\"isManualOverride\":true}", "MenuOverPlaylist")
    assertEquals("playlist:playlist-main", player.sourceKey)
    assertEquals("item-video", player.itemId)
    play("{\"playbackKind\":\"Playlist\",\"currentPlaylistId\":\"playlist-main\",\"currentPlaylistItemId\":\"item-gone\",\"isManualOverride\":true}", "MenuOverPlaylist")
    assertEquals("item-layout", player.itemId)
    // A manual menu wins over the scheduled playlist.
    play(manualMenu, "PlaylistOverMenu")
    assertEquals("menu:menu-main", player.sourceKey)
    assertEquals("menu-main", player.menuId)
  }

  @Test
  fun theSchedulePollerSwitchesToAPlaylistWhoseWindowOpens() {
    val d = startDashboard()
    // An empty playlistSchedules and a UTC zone make the first manifest show the menu, and let the
    // window below be written in UTC times.
    val menu = sample(d, 1).put("playlistSchedules", JSONArray()).put("locationTimeZone", "UTC")
    val activity = playing(d, menu)
    assertEquals("menu:menu-main", activity.contentPlayer.sourceKey)

    // The playlist is scheduled from 15 s from now (the schedule reads the real clock): nothing changes yet, in place.
    val opens = Instant.now().plusSeconds(15)
    // take(8) trims LocalTime's text to at most hh:mm:ss, dropping fractional seconds. The window
    // lasts one hour from opens.
    val window = JSONObject().put("playlistId", "playlist-main").put("dayMask", 127)
      .put("startLocalTime", LocalTime.ofInstant(opens, ZoneOffset.UTC).toString().take(8))
      .put("endLocalTime", LocalTime.ofInstant(opens.plusSeconds(3600), ZoneOffset.UTC).toString().take(8))
    // The menu manifest is copied through its text, so the object published earlier keeps its
    // empty schedules.
    val version = d.publish(JSONObject(menu.toString()).put("playlistSchedules", JSONArray().put(window)))
    activity.refreshContent(false)
    waitUntil { activity.contentPlayer.manifest!!.playlistSchedules.isNotEmpty() }
    // The envelope now carries the published version, yet the source stays the menu because the
    // window has not opened.
    assertEquals(version.toLong(), activity.manifestEnvelope!!.version)
    assertEquals("menu:menu-main", activity.contentPlayer.sourceKey)
    // Sleeps on the real clock until one second after the window opens, because the schedule reads
    // wall time and not Robolectric's looper clock.
    Thread.sleep(maxOf(0, opens.toEpochMilli() + 1000 - System.currentTimeMillis()))
    // The poller then has up to 31000 ms to switch; the playlist starts at its first item.
    waitUntil(31000) { activity.contentPlayer.sourceKey == "playlist:playlist-main" }
    assertEquals("item-layout", activity.contentPlayer.itemId)
  }

  @Test
  fun aPriceChangeIsDrawnInPlaceAndALayoutChangeReloads() {
    val d = startDashboard()
    val activity = playing(d, menuOnly(sample(d, 1)))
    val host = activity.contentHost
    // $2.50 is the coffee's price in version 1.
    waitUntil { "$2.50" in texts(host) }
    // The title view and the grid are kept so that later checks can prove they were reused.
    val title = textView(host, "Today's Menu")
    val grid = views(host).first { it is MenuGridView }

    // Version 2 changes the coffee's price only.
    d.publish(menuOnly(sample(d, 2)))
    activity.refreshContent(false)
    waitUntil(30000) { "$2.75" in texts(grid) }
    // The same title and grid instances remain: a price-only change is drawn into the existing
    // grid without rebuilding the layout.
    assertSame(title, textView(host, "Today's Menu"))
    assertSame(grid, views(host).first { it is MenuGridView })

    // Bumping the layout's version and changing its first element's text makes this a layout
    // change, which must rebuild the views.
    val layout = menuOnly(sample(d, 2)).also {
      it.getJSONArray("layouts").getJSONObject(0).put("version", 2).getJSONArray("elements").getJSONObject(0).put("textContent", "Lunch Specials")
    }
    d.publish(layout)
    activity.refreshContent(false)
    waitUntil(30000) { "Lunch Specials" in texts(host) }
    // The old title is detached, which shows the layout was drawn again.
    assertFalse(title.isAttachedToWindow)
  }

  /** A player that says it is playing at [position]; other calls are recorded in [calls]. */
  private fun player(calls: MutableList<String>, position: () -> Long) =
    Proxy.newProxyInstance(ExoPlayer::class.java.classLoader, arrayOf(ExoPlayer::class.java)) { _, method, _ ->
      when (method.name) {
        "getCurrentPosition" -> position()
        "isPlaying" -> true
        "getPlaybackState" -> Player.STATE_READY
        else -> {
          // Every other call is recorded by name, so the test can check which player methods the
          // watchdog used and in what order.
          calls.add(method.name)
          // A proxy handler must return a value for a primitive return type, because null there
          // throws on unboxing. Each primitive type therefore gets a zero or false.
          when (method.returnType) { java.lang.Long.TYPE -> 0L; Integer.TYPE -> 0; java.lang.Boolean.TYPE -> false; java.lang.Float.TYPE -> 0f; else -> null }
        }
      }
    } as ExoPlayer

  @Test
  fun theWatchdogRestartsAPlayerThatHasNotMovedFor45Seconds() {
    val d = startDashboard()
    // Without the layout's own video: under Robolectric its 1 s loop reads the same position every 20 s.
    val activity = playing(d, menuOnly(sample(d, 1, setOf("Image", "Video"))))
    waitUntil { "Today's Menu" in texts(activity.contentHost) }
    // No real players exist, so only the two proxies added below are watched.
    assertTrue(activity.renderer.players.isEmpty())
    val stuckCalls = ArrayList<String>()
    val movingCalls = ArrayList<String>()
    // The stuck player always reports 5000 ms. The moving one reports uptime, which changes
    // between checks.
    activity.renderer.players.add(player(stuckCalls) { 5000L })
    activity.renderer.players.add(player(movingCalls) { SystemClock.uptimeMillis() })
    val added = SystemClock.uptimeMillis()
    waitUntil(90000) { "seekTo" in stuckCalls }
    // The restart comes no sooner than 45000 ms after the players were added.
    assertTrue(SystemClock.uptimeMillis() - added >= 45000)
    // Recovery is pause, seek, prepare and play-when-ready, in that order, and the moving player
    // receives none of these calls.
    assertEquals(listOf("pause", "seekTo", "prepare", "setPlayWhenReady"), stuckCalls)
    assertEquals(emptyList<String>(), movingCalls)
    // The activity status counts one recovered player.
    assertEquals("Recovered 1 stalled video player.", activity.status)
  }
}
