/*
 * Covers what a paired screen does on its heartbeat. The Dashboard's paid flag locks and unlocks
 * playback, queued commands run and post their results, lock reasons pick their texts, a higher
 * manifest version starts a sync, and an unreachable Dashboard shows the connection badge. Each
 * test starts its own Dashboard, and all but the lock-text test pair through launchPaired.
 */
package ca.restomenupro.restohive

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatusTest {
  @Test
  fun heartbeatLocksTheUnpaidScreenAndUnlocksOncePaid() {
    val d = startDashboard()
    val activity = launchPaired(d)
    // Before setPaid(true) the heartbeat locks the screen and shows the suspended text.
    waitUntil { activity.lockScreen.visibility == View.VISIBLE }
    assertEquals(activity.getString(R.string.lock_suspended), activity.lockScreen.detailView.text.toString())
    assertEquals(true, activity.playbackLocked)
    // The first heartbeat body carries the id of the session that pairing stored.
    val body = d.received("device/heartbeat")[0]
    assertEquals(activity.session!!.screenId, body.getString("screenId"))

    d.setPaid(true)
    // The unlock comes with a later heartbeat, so up to 15 s of looper time is allowed. Playback
    // of the main layout then gets up to 30 s more.
    waitUntil(15000) { activity.lockScreen.visibility == View.GONE }
    assertEquals(false, activity.playbackLocked)
    waitUntil(30000) { activity.contentPlayer.layoutId == "layout-main" }
  }

  @Test
  fun queuedCommandRunsAtItsTimeAndItsResultIsPosted() {
    val d = startDashboard()
    val activity = launchPaired(d)
    val id = d.queueCommand("Orientation-Portrait", null, null)
    val unknown = d.queueCommand("SelfDestruct", null, null)
    d.queueCommand("Relaunch", null, null)
    // Three result posts, one per command, and the activity finishing because of Relaunch. The
    // unknown command gets a result too.
    waitUntil { d.received("device/commands/").size == 3 && activity.isFinishing }
    assertEquals("Portrait", activity.orientationMode)
    // The relaunch starts the launcher activity in a fresh task and closes this one.
    val relaunch = shadowOf(activity).nextStartedActivity
    assertEquals(activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!.component, relaunch.component)
    assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    val results = d.received("device/commands/$id/")
    assertEquals("Succeeded", results[0].getString("status"))
    val failed = d.received("device/commands/$unknown/")[0]
    assertEquals("Failed", failed.getString("status"))
    assertEquals("Unknown command: SelfDestruct", failed.getString("error"))
  }

  @Test
  fun lockReasonKeywordsChooseTheirText() {
    val lock = launch(startDashboard()).get().lockScreen
    // Null and blank reasons give the default text. Matching ignores case ("In GRACE period") and
    // spacing ("PastDue" and "Past due"), and "unpaid" and "Suspended" share the suspended text.
    val texts = mapOf(null to R.string.lock_default, " " to R.string.lock_default, "In GRACE period" to R.string.lock_grace,
      "Past due" to R.string.lock_suspended, "PastDue" to R.string.lock_suspended, "unpaid" to R.string.lock_suspended,
      "Suspended" to R.string.lock_suspended, "License expired" to R.string.lock_expired, "Canceled" to R.string.lock_canceled,
      "Revoked by admin" to R.string.lock_revoked)
    for ((reason, id) in texts) {
      lock.setReason(reason)
      // The reason is the failure message, so a failure names the case that broke.
      assertEquals(reason, lock.context.getString(id), lock.detailView.text.toString())
    }
    // A reason with no known keyword is shown as given, with the surrounding spaces trimmed.
    lock.setReason("  Screen moved  ")
    assertEquals("Screen moved", lock.detailView.text.toString())
  }

  @Test
  fun aNewerDesiredManifestVersionInTheHeartbeatStartsASync() {
    val d = startDashboard()
    val activity = launchPaired(d)
    val screenId = activity.session!!.screenId
    // Version 1 must be active and the update finished first, so that version 2 arrives as a
    // change and not as part of the first sync.
    waitUntil(30000) { d.screen(screenId).optString("activeManifestId") == "manifest-1" && !activity.isUpdating }
    d.setManifestVersion(2)
    waitUntil(30000) { d.screen(screenId).optString("activeManifestId") == "manifest-2" && !activity.isUpdating }
    assertEquals(2L, activity.manifestEnvelope!!.version)
  }

  @Test
  fun aFailedHeartbeatShowsOfflineAndTheBadgeClearsAfterASuccess() {
    val d = startDashboard()
    val activity = launchPaired(d)
    d.setReachable(false)
    // One failed heartbeat is enough to show the badge, and one success hides it again.
    waitUntil(15000) { activity.connectionBadge.visibility == View.VISIBLE }
    d.setReachable(true)
    waitUntil(30000) { activity.connectionBadge.visibility == View.GONE }
  }
}
