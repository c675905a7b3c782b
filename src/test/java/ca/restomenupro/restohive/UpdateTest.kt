/*
 * Tests the app's self-update against the Dashboard's release. check() starts an UpdateCheckTask
 * as the settings menu does and returns the message it leaves. The status reports posted to the
 * Dashboard give the steps in order. Normally the APK is downloaded into the cache and opened in
 * the installer through a FileProvider URI. As device owner the install goes through a
 * PackageInstaller session, whose result comes back as a broadcast. Other tests cover a pending
 * install offered again, and the no-update, missing-URL, bad-checksum and already-current cases.
 */
package ca.restomenupro.restohive

import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.content.FileProvider
import app.background.UpdateCheckTask
import app.coroutines.CoroutineLauncher
import dashboard.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
  /** FileProvider keeps its roots in a static cache, which would hold the data directory of an earlier test. */
  @Before
  fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
  }

  private fun statuses(d: Dashboard) = d.received("device/app-update/status").map { it.getString("status") }

  /** A check as the settings menu starts it (MainActionLambda id 8). */
  private fun check(activity: MainActivity): String {
    // Cleared first, so the wait ends on this check's message and not an earlier one.
    activity.updateStatusMessage = ""
    CoroutineLauncher.launch(activity.activityScope, UpdateCheckTask(activity))
    waitUntil { activity.updateStatusMessage.isNotEmpty() }
    return activity.updateStatusMessage
  }

  /**
   * The path where the downloaded release is expected.
   */
  private fun apk(activity: MainActivity) = File(activity.cacheDir, "updates/DemoApp-TV-2.apk")

  @Test
  fun menuCheckDownloadsVerifiesAndOpensTheInstaller() {
    val d = startDashboard()
    val activity = launchPaired(d)
    d.publishRelease(true)
    // The start's own report (Current) comes first, so the check's reports are counted after it.
    waitUntil { "Current" in statuses(d) }
    // The number of reports before the check, so drop(before) leaves only the check's own reports.
    val before = statuses(d).size
    assertEquals("Update downloaded. Android confirmation is required.", check(activity))
    assertTrue(activity.statusOverlay.messageView.text.contains(activity.updateStatusMessage))
    assertEquals(listOf("Downloading", "Downloaded", "NeedsUserAction"), statuses(d).drop(before))
    // Compared as lists, so equality is byte for byte and not array identity.
    assertEquals(File("stubs/content/app-release.apk").readBytes().toList(), apk(activity).readBytes().toList())
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("application/vnd.android.package-archive", intent.type)
    assertEquals(FileProvider.getUriForFile(activity, "ca.restomenupro.restohive.files", apk(activity)), intent.data)
    // The installer gets read access to the file through the URI.
    assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
  }

  @Test
  fun asDeviceOwnerTheInstallIsSilentAndItsResultCarriesTheStatus() {
    val d = startDashboard()
    val activity = launchPaired(d)
    // Making the app device owner on the shadow selects the silent install path.
    shadowOf(activity.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(ComponentName(activity, MainActivity::class.java))
    d.publishRelease(true)
    assertEquals("Installing 1.1.0.", check(activity))
    assertEquals("Installing", statuses(d).last())
    // No installer activity is opened on this path.
    assertNull(shadowOf(activity).nextStartedActivity)
    // The installer answers through the session's result broadcast, which must be mutable for it to add the status.
    val action = Intent("${activity.packageName}.UPDATE_INSTALL_RESULT").setPackage(activity.packageName)
    val sessionId = activity.packageManager.packageInstaller.mySessions.single().sessionId
    // FLAG_NO_CREATE only looks up a PendingIntent the app already made for this session id and
    // action. The !! fails the test if there is none. Sending it adds the success status as the
    // fill-in extra.
    PendingIntent.getBroadcast(activity, sessionId, action, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
      .send(activity, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
    // The status sent as the fill-in comes back in the broadcast's extras.
    val result = shadowOf(activity.application).broadcastIntents.last { it.action == action.action }
    assertEquals(PackageInstaller.STATUS_SUCCESS, result.getIntExtra(PackageInstaller.EXTRA_STATUS, -1))
  }

  @Test
  fun aPendingInstallIsNotDownloadedAgainWhenTheHeartbeatOffersItWithin15Minutes() {
    val d = startDashboard()
    val activity = launchPaired(d)
    d.publishRelease(true)
    assertEquals("Update downloaded. Android confirmation is required.", check(activity))
    // Cleared again, so the wait below ends on the message from the heartbeat's own check.
    activity.updateStatusMessage = ""
    // The next heartbeat carries the release and starts a check itself.
    waitUntil(15000) { activity.updateStatusMessage.isNotEmpty() }
    assertEquals("Update 1.1.0 installation is already pending.", activity.updateStatusMessage)
    assertFalse(activity.updateInProgress)
    // One package download in all: the heartbeat's check found the pending install and didn't
    // fetch the package again.
    assertEquals(1, d.requests("GET device/app-update/package").size)
  }

  @Test
  fun currentReleaseBadChecksumAndMissingUrl() {
    val d = startDashboard()
    val activity = launchPaired(d)
    assertEquals("No update available.", check(activity))
    d.publishRelease(true)

    // An empty URL gives the missing-URL message before anything is downloaded.
    d.editRelease("downloadUrl", "")
    assertEquals("Update does not include a download URL.", check(activity))
    d.editRelease("downloadUrl", null)

    d.editRelease("sha256Hex", "0".repeat(64))
    assertEquals("Update checksum validation failed.", check(activity))
    // After the checksum fails the downloaded file is deleted, the Failed report has no download
    // percentage, and no installer is opened.
    assertFalse(apk(activity).exists())
    val failed = d.received("device/app-update/status").last()
    assertEquals("Failed", failed.getString("status"))
    assertFalse(failed.has("downloadPercent"))
    assertNull(shadowOf(activity).nextStartedActivity)

    // The installed version code is raised to 2 on the package manager shadow, so the release is
    // no longer newer, and the report carries 2.
    shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).longVersionCode = 2
    assertEquals("Already current.", check(activity))
    assertEquals(2, d.received("device/app-update/status").last().getInt("installedVersionCode"))
  }
}
