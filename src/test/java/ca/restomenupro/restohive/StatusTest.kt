package ca.restomenupro.restohive

import android.view.View
import dashboard.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusTest {
  private fun paired(d: Dashboard): MainActivity {
    val activity = launch(d).get()
    waitUntil { d.lastPairingCode() != null }
    d.claim(d.lastPairingCode())
    waitUntil { activity.pairingView.visibility == View.GONE }
    return activity
  }

  @Test
  fun heartbeatLocksTheUnpaidScreenAndUnlocksOncePaid() {
    val d = startDashboard()
    val activity = paired(d)
    waitUntil { activity.lockScreen.visibility == View.VISIBLE }
    assertEquals(activity.getString(R.string.lock_suspended), activity.lockScreen.detailView.text.toString())
    assertEquals(true, activity.playbackLocked)
    val body = d.received("device/heartbeat")[0]
    assertEquals(activity.session!!.screenId, body.getString("screenId"))

    d.setPaid(true)
    waitUntil(15000) { activity.lockScreen.visibility == View.GONE }
    assertEquals(false, activity.playbackLocked)
  }

  @Test
  fun queuedCommandRunsAtItsTimeAndItsResultIsPosted() {
    val d = startDashboard()
    val activity = paired(d)
    val id = d.queueCommand("Orientation-Portrait", null, null)
    val unknown = d.queueCommand("SelfDestruct", null, null)
    waitUntil { d.received("device/commands/").size == 2 }
    assertEquals("Portrait", activity.orientationMode)
    val results = d.received("device/commands/$id/")
    assertEquals("Succeeded", results[0].getString("status"))
    val failed = d.received("device/commands/$unknown/")[0]
    assertEquals("Failed", failed.getString("status"))
    assertEquals("Unknown command: SelfDestruct", failed.getString("error"))
  }
}
