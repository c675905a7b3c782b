/*
 * Tests content sync on a paired screen. The manifest is fetched, each asset is downloaded,
 * checked against its SHA-256 and reported to the Dashboard, and then the manifest is activated.
 * Cached assets are reused across a restart and a new version, and a file that fails its checksum
 * is deleted. paired() pairs through DeviceApi before the activity exists, so the activity starts
 * with a stored session and goes straight to syncing.
 */
package ca.restomenupro.restohive

import app.remote.DeviceApi
import app.update.AuthSession
import dashboard.Dashboard
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class SyncTest {
  /**
   * Read from the running application on every use rather than captured once.
   */
  private val context get() = RuntimeEnvironment.getApplication()
  private val assetDir get() = File(context.filesDir, "content/assets")

  /** A paired screen: the session is stored as pairing leaves it. */
  private fun paired(d: Dashboard): String = runBlocking {
    val api = DeviceApi(OkHttpClient(), AuthSession(context), Mutex(), d.baseUrl())
    val start = api.startPairing(JSONObject())
    // The code is claimed between start and completion, as a person on the portal would;
    // completion then returns the screen id.
    d.claim(start.pairingCode)
    api.completePairing(start.pairingToken).screenId
  }

  /**
   * All assets report to one endpoint, so the reports are filtered by mediaAssetId and kept in the
   * order received.
   */
  private fun statuses(d: Dashboard, assetId: String) =
    d.received("content/assets/status").filter { it.getString("mediaAssetId") == assetId }.map { it.getString("status") }

  @Test
  fun pairedScreenDownloadsVerifiesReportsAndActivatesTheManifest() {
    val d = startDashboard()
    val screenId = paired(d)
    val activity = launch(d).get()
    var highest = 0
    waitUntil(60000) {
      // Progress is sampled only while the overlay shows, so the later check of 100 proves that
      // the overlay itself reached 100.
      if (activity.loadingOverlay.isShown) highest = maxOf(highest, activity.loadingOverlay.progressBar.progress)
      d.screen(screenId).optString("activeManifestId") == "manifest-1" && !activity.loadingOverlay.isShown
    }
    assertEquals(100, highest)
    assertEquals(100, activity.downloadPercent)
    assertEquals("manifest-1", d.screen(screenId).getString("readyManifestId"))
    assertEquals(1L, activity.manifestEnvelope!!.version)
    val assets = d.manifest(1).getJSONArray("assets")
    for (i in 0 until assets.length()) {
      val id = assets.getJSONObject(i).getString("id")
      // Cached files are named by the asset id plus an extension. single() fails if no file or
      // more than one file matches.
      val file = assetDir.listFiles()!!.single { it.name.startsWith("$id.") }
      // The digest as lowercase hex, two digits per byte, compared with the sha256Hex of the
      // manifest asset at the same index.
      val sha = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
      assertEquals(activity.manifestEnvelope!!.manifest!!.assets[i].sha256Hex, sha)
      assertEquals(listOf("Downloading", "Ready"), statuses(d, id))
    }
  }

  @Test
  fun restartReusesTheCachedManifestAndANewVersionOnlyItsNewAssets() {
    val d = startDashboard()
    val screenId = paired(d)
    val first = launch(d)
    waitUntil(60000) { d.screen(screenId).optString("activeManifestId") == "manifest-1" && !first.get().isUpdating }
    first.pause().stop().destroy()
    // The number of asset downloads after the first run; later checks show this number doesn't
    // grow.
    val downloads = d.requests("GET content/assets/").size

    // A restart plays the kept manifest; the dashboard says version 1 is unchanged: nothing is downloaded.
    val second = launch(d).get()
    assertEquals(1L, second.manifestEnvelope!!.version)
    // The restart asks with ifVersion=1 and keeps version 1 without fetching any asset.
    waitUntil { d.requests("GET content/manifest?ifVersion=1").isNotEmpty() && !second.isUpdating }
    assertEquals(downloads, d.requests("GET content/assets/").size)

    // Version 2 has the same assets: all come from the cache and version 2 is activated.
    d.setManifestVersion(2)
    // Called directly, so the test doesn't wait for a heartbeat to notice version 2.
    second.refreshContent(false)
    waitUntil(30000) { d.screen(screenId).optString("activeManifestId") == "manifest-2" && !second.isUpdating }
    assertEquals(downloads, d.requests("GET content/assets/").size)
    assertEquals(2L, second.manifestEnvelope!!.version)
  }

  @Test
  fun checksumMismatchIsReportedCorruptThenFailedAndTheFileRemoved() {
    val d = startDashboard()
    val screenId = paired(d)
    val activity = launch(d).get()
    waitUntil(60000) { d.screen(screenId).optString("activeManifestId") == "manifest-1" && !activity.isUpdating }
    // The asset downloads the logo file but declares a checksum those bytes don't match.
    val bad = JSONObject().put("id", "asset-bad").put("assetType", "Image").put("mimeType", "image/png")
      .put("sha256Hex", "0".repeat(64)).put("fileSizeBytes", 10).put("downloadUrl", "api/tv/v1/content/assets/asset-logo/file")
    // The published manifest lists only this asset.
    d.publish(d.manifest(1).put("assets", JSONArray().put(bad)))

    activity.refreshContent(false)
    // Three reports are expected: Downloading, then Corrupt when the check fails, then Failed.
    waitUntil(30000) { statuses(d, "asset-bad").size == 3 && !activity.isUpdating }
    assertEquals(listOf("Downloading", "Corrupt", "Failed"), statuses(d, "asset-bad"))
    assertFalse(assetDir.listFiles()!!.any { it.name.startsWith("asset-bad.") })
    // The failed sync leaves manifest-1 active and posts nothing for manifest-2.
    assertEquals("manifest-1", d.screen(screenId).getString("activeManifestId"))
    assertTrue(activity.statusText.startsWith("Content sync failed"))
    assertNull(d.received("content/manifest/manifest-2").firstOrNull())

    // An empty cached file is downloaded again, even with no checksum to check it against.
    File(assetDir, "asset-blank.png").writeText("")
    // A copy of the bad asset with a new id and an empty checksum. It is downloaded again and
    // passes with two reports, so the empty file isn't kept.
    val blank = JSONObject(bad.toString()).put("id", "asset-blank").put("sha256Hex", "")
    d.publish(d.manifest(1).also { it.getJSONArray("assets").put(blank) })
    activity.refreshContent(false)
    waitUntil(30000) { statuses(d, "asset-blank").size == 2 && !activity.isUpdating }
    assertEquals(listOf("Downloading", "Ready"), statuses(d, "asset-blank"))
    assertTrue(File(assetDir, "asset-blank.png").length() > 0)
  }
}
