/*
 * Launches against a fresh Dashboard and checks the pairing screen's texts, the status dot and the
 * QR image that arrives with the code. It then checks that the layout dialog offers five choices
 * and that picking one stores its column count in the rmp_pairing_display preferences.
 */
package ca.restomenupro.restohive

import android.app.AlertDialog
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun launcherOpensOnThePairingScreen() {
    val activity = launch(startDashboard()).get()
    val pairing = activity.pairingView
    assertTrue(pairing.isShown)
    assertEquals("Pair this screen", pairing.titleView.text.toString())
    assertEquals("Pairing code", pairing.codeLabel.text.toString())
    assertEquals(View.VISIBLE, pairing.qrView.visibility)
    // The first argument is only the failure message, so a failure shows the status text next to
    // the icon that differs.
    assertEquals(pairing.statusView.text.toString(), "•", pairing.statusIcon.text.toString())
    assertEquals("Screen layout", pairing.gridButton.text.toString())
    waitUntil { pairing.codeView.text.isNotEmpty() }
    assertNotNull(pairing.qrView.drawable)

    // The layout button's dialog: choosing "2 × 1 wall" is stored and shown on the button.
    pairing.gridButton.performClick()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertEquals(5, dialog.listView.adapter.count)
    // Position 1 is the second entry, the 2 × 1 wall, which is stored as 2 columns.
    dialog.listView.performItemClick(null, 1, 1)
    assertEquals("2 × 1 wall", pairing.gridButton.text.toString())
    assertEquals(2, activity.getSharedPreferences("rmp_pairing_display", 0).getInt("columns", 0))
  }
}
