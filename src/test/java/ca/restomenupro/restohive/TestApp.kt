/*
 * launch writes the Dashboard's base URL into the rmp_settings preferences before build creates
 * MainActivity with the choreographer paused and runs one frame. launchPaired builds on launch by
 * claiming the code the app shows. waitUntil, the tests and RunApp all drive the same paused main
 * looper: app time passes only as they idle it, while the Dashboard and IO threads run during the
 * real sleeps in between. pressKey and dump work on any window or view, so they serve dialogs as
 * well as the activity.
 */
package ca.restomenupro.restohive

import android.content.Context
import android.content.res.Resources
import android.os.Looper.getMainLooper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.Window
import android.widget.TextView
import dashboard.Dashboard
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

// Test support shared by the tests and RunApp: the dashboard stand-in, the app launched against it, waiting, the screen as text.

fun startDashboard(): Dashboard = Dashboard.start()

/** Points the app's API base URL at [d], then builds MainActivity through create, start and resume. */
fun launch(d: Dashboard): ActivityController<MainActivity> {
  // The URL has to be stored before build, so the activity finds it when it is created.
  setApiBaseUrl(d)
  return build()
}

/** Launches the app against [d] and pairs it as a person claiming the code on the portal would. */
fun launchPaired(d: Dashboard): MainActivity {
  val activity = launch(d).get()
  // A code exists once the app has started pairing; claiming it lets the app complete pairing.
  waitUntil { d.lastPairingCode() != null }
  d.claim(d.lastPairingCode())
  // Pairing counts as done only once the pairing view is gone and a first heartbeat has been
  // posted.
  waitUntil { activity.pairingView.visibility == View.GONE && d.requests("POST device/heartbeat").isNotEmpty() }
  return activity
}

/** Builds MainActivity through create, start and resume against the base URL already set. */
fun build(): ActivityController<MainActivity> {
  // Frames come only as the looper's clock is moved on, so an endless animation (the pairing dot's
  // pulse) can't keep setup() or idle() from returning.
  ShadowChoreographer.setPaused(true)
  val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  // The first frame lays the window out, as on a device.
  shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
  return controller
}

fun setApiBaseUrl(d: Dashboard) {
  // commit() writes synchronously, so the value is stored before the activity is built.
  RuntimeEnvironment.getApplication().getSharedPreferences("rmp_settings", Context.MODE_PRIVATE)
    .edit().putString("apiBaseUrl", d.baseUrl()).commit()
}

/** Runs the main looper 50 ms at a time, letting the server and IO threads work in between, until [cond] holds. */
fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
  // waited counts looper time, not real time. The default 10000 ms is 200 steps of 50 ms, but only
  // about 1 s of sleeping plus each step's work. The condition is checked before every step, so it
  // gets one last check at the limit.
  var waited = 0L
  while (!cond()) {
    if (waited >= timeoutMs) throw AssertionError("Condition not met within $timeoutMs ms of looper time")
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(5)
    waited += 50
  }
}

/**
 * A key of the remote: it leaves touch mode, as the system's input stage does, so buttons can take
 * the focus; the key goes to [window]'s views first (a list moves its selection), and an arrow that
 * no view takes moves the focus.
 */
fun pressKey(window: Window, code: Int) {
  // Calls the hidden ensureTouchMode(false) by reflection on the window's root.
  ViewRootImpl::class.java.getDeclaredMethod("ensureTouchMode", Boolean::class.javaPrimitiveType)
    .apply { isAccessible = true }.invoke(window.decorView.viewRootImpl, false)
  val direction = when (code) {
    KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
    KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
    KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
    KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
    else -> 0
  }
  // dispatchKeyEvent returns true when a view handles the key. Only an arrow that nothing handled
  // moves the focus, searched from the current focus; with no focused view nothing moves.
  if (!window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)) && direction != 0) {
    window.currentFocus?.focusSearch(direction)?.requestFocus()
  }
  // The up event is sent whether or not the down event was handled, so every press is complete.
  window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}

/** [v] and every view below it, depth first. */
fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

/** The view tree, one view a line: class, id, text, and visibility unless visible (a gone view's children left out). */
fun dump(view: View): String = StringBuilder().also { dump(view, "", it) }.toString()

private fun dump(v: View, indent: String, out: StringBuilder) {
  // An id with no resource entry name is printed as its number instead.
  val id = if (v.id == View.NO_ID) "" else " @" + try { v.resources.getResourceEntryName(v.id) } catch (e: Resources.NotFoundException) { v.id.toString() }
  val text = if (v is TextView) " \"${v.text}\"" else ""
  // A visible view gets no suffix.
  val shown = when (v.visibility) { View.GONE -> " (gone)"; View.INVISIBLE -> " (invisible)"; else -> "" }
  out.append(indent).append(v.javaClass.simpleName).append(id).append(text).append(shown).append('\n')
  // Each level indents two more spaces. Children of an invisible group are still listed; those of
  // a gone group are not.
  if (v is ViewGroup && v.visibility != View.GONE) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ", out)
}
