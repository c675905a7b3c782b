/*
 * Drives the screen's menu overlay with key presses and button clicks under Robolectric, and
 * checks what each entry does to the activity and to the test dashboard it talks to. Each test
 * opens the menu with the MENU key and finds buttons by their position among the children of the
 * overlay's first child. Dialogs are confirmed through the latest shown dialog. settle advances
 * the main looper by 100 ms so that posted clicks and listeners run before the assertions read any
 * state.
 */
package ca.restomenupro.restohive

import android.app.AlertDialog
import android.app.role.RoleManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper.getMainLooper
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuTest {
  private fun MainActivity.openMenu() = pressKey(window, KeyEvent.KEYCODE_MENU)

  private fun settle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))

  /** Dialogs deliver their clicks and show listeners through the main looper. */
  private fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle()
  }

  @Test
  fun menuKeyOpensTheMenuAndRePairReturnsToThePairingScreen() {
    val d = startDashboard()
    d.setPaid(true)
    val activity = launchPaired(d)
    // The 60000 limit leaves room for pairing and the first content load. The menu opens only once
    // something plays, so the null source key checked at the end shows that playback stopped.
    waitUntil(60000) { activity.contentPlayer.sourceKey != null }
    val menu = activity.statusOverlay
    activity.openMenu()
    assertEquals(View.VISIBLE, menu.visibility)
    // The overlay's message names the paired screen's id, so a session must exist when the menu
    // opens.
    assertTrue(menu.messageView.text.contains(activity.session!!.screenId))
    // The six buttons sit at children 2 to 7 of the overlay's first child, so it + 2 maps index 0
    // to Refresh and index 5 to Close. Changing the overlay's child order breaks this lookup and
    // the raw indexes used in the refresh test.
    val buttons = (0 until 6).map { (menu.getChildAt(0) as android.view.ViewGroup).getChildAt(it + 2) as android.widget.Button }
    // Focus starts on the first button, so a remote can act without moving first.
    assertTrue(buttons[0].isFocused)
    assertEquals(listOf("Refresh", "Check for update", "Orientation: Auto", "Set as home app", "Re-pair screen", "Close"),
      buttons.map { it.text.toString() })

    // Index 4 is Re-pair screen, which asks for confirmation before it drops the session.
    buttons[4].performClick()
    confirm()
    assertEquals(View.GONE, menu.visibility)
    assertNull(activity.session)
    // Both the activity's session and the stored auth session are gone, not just one of them.
    assertNull(activity.api.authSession.currentSession())
    // A second pairing/start request on the dashboard shows that the re-pair started a fresh
    // pairing after the first one.
    waitUntil { activity.pairingView.visibility == View.VISIBLE && d.requests("POST pairing/start").size == 2 }
    // The pairing screen is back as the first start shows it, and nothing plays behind it.
    val view = activity.pairingView
    // Spaces are stripped because the code is displayed in groups.
    waitUntil { view.codeView.text.toString().replace(" ", "") == d.lastPairingCode() }
    assertEquals(activity.getString(R.string.pairing_title), view.titleView.text.toString())
    // The code is fully opaque, not left partway through an animation from the earlier session.
    assertEquals(1f, view.codeView.alpha)
    assertNull(activity.contentPlayer.sourceKey)
  }

  @Test
  fun orientationIsStoredAppliedAndShown() {
    // The screen is not paired here, so the menu and the orientation setting also work from the
    // pairing screen.
    val activity = launch(startDashboard()).get()
    activity.openMenu()
    activity.statusOverlay.orientationButton.performClick()
    settle()
    // The remote moves down the dialog's list to Portrait and picks it.
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // Two DOWN presses from the entry that starts focused land on Portrait, so Portrait must stay
    // third in the list for this sequence to pick it.
    listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER).forEach { pressKey(dialog.window!!, it) }
    settle()
    assertEquals("Orientation: Portrait", activity.statusOverlay.orientationButton.text.toString())
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    // A freshly built activity reads Portrait back and requests portrait again, which proves the
    // choice was stored and not only applied.
    val next = build().get()
    assertEquals("Portrait", next.orientationMode)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.requestedOrientation)
  }

  @Test
  fun homeAppReportsAFailedRequestAndAHeldRole() {
    val activity = launch(startDashboard()).get()
    // Another launcher is the default home app; no activity handles the home role request, the home settings or the chooser.
    val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
    shadowOf(activity.packageManager).addResolveInfoForIntent(home, ResolveInfo().apply {
      activityInfo = ActivityInfo().apply { packageName = "other.launcher"; name = "other.launcher.Home" }
    })
    assertFalse(activity.isDefaultLauncher())
    // With checkActivities on, Robolectric throws when startActivity finds no matching activity,
    // so the home request fails as it would with no handler installed.
    shadowOf(activity.application).checkActivities(true)
    activity.openMenu()
    activity.statusOverlay.homeAppButton.performClick()
    // Only the first line of the message is compared, so anything the overlay adds below it does
    // not affect the test.
    assertEquals(activity.getString(R.string.home_request_failed), activity.statusOverlay.messageView.text.lines()[0])

    val roles = shadowOf(activity.getSystemService(RoleManager::class.java))
    // Once the home role is available and held, the same button reports that the app is already
    // the home app instead of requesting the role.
    roles.addAvailableRole(RoleManager.ROLE_HOME)
    roles.addHeldRole(RoleManager.ROLE_HOME)
    activity.statusOverlay.homeAppButton.performClick()
    assertEquals(activity.getString(R.string.home_already_default), activity.statusOverlay.messageView.text.lines()[0])
  }

  @Test
  fun refreshForcesAReconnectAndCloseHidesTheMenu() {
    val d = startDashboard()
    val activity = launchPaired(d)
    // Waits for a manifest fetch and for any update to finish, so the two counts below are a
    // stable baseline.
    waitUntil { d.requests("GET content/manifest").isNotEmpty() && !activity.isUpdating }
    val beats = d.requests("POST device/heartbeat").size
    val fetches = d.requests("GET content/manifest").size
    activity.openMenu()
    (activity.statusOverlay.getChildAt(0) as android.view.ViewGroup).getChildAt(2).performClick()
    // Child 2 is Refresh. After confirming, the menu hides and the screen reconnects, which shows
    // up as both a new heartbeat and a new manifest fetch.
    confirm()
    assertEquals(View.GONE, activity.statusOverlay.visibility)
    waitUntil { d.requests("POST device/heartbeat").size > beats && d.requests("GET content/manifest").size > fetches }
    assertEquals("GET content/manifest", d.requests("GET content/manifest").last())

    activity.openMenu()
    (activity.statusOverlay.getChildAt(0) as android.view.ViewGroup).getChildAt(7).performClick()
    // Child 7 is Close, which hides the menu without a confirmation dialog.
    assertEquals(View.GONE, activity.statusOverlay.visibility)
    activity.openMenu()
    // BACK closes the menu the same way Close does.
    pressKey(activity.window, KeyEvent.KEYCODE_BACK)
    assertEquals(View.GONE, activity.statusOverlay.visibility)
  }
}
