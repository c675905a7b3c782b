package ca.restomenupro.restohive

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import app.background.ActivationPoller
import app.background.DelayedNamedAction
import app.background.DialogClickListener
import app.background.LocalCommandResult
import app.background.OnlineStatusRefresh
import app.background.QuickPoller
import app.background.ReconnectLoop
import app.background.TenSecondPoller
import app.background.UpdateCheckLoop
import app.background.UpdateCheckTask
import app.model.DisplayProfile
import app.model.TvSession
import app.pairing.ui.ConnectionBadge
import app.pairing.ui.MenuPanel
import app.pairing.ui.PairingView
import app.pairing.ui.ProgressOverlayView
import app.pairing.ui.StatusReasonView
import app.remote.DeviceApi
import app.update.AuthSession
import app.update.UpdateManager
import functions.Callback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.time.Instant
import java.util.Locale

class MainActivity : Activity() {
  val activityScope = MainScope()
  lateinit var contentHost: FrameLayout
  lateinit var pairingView: PairingView
  lateinit var api: DeviceApi
  var session: TvSession? = null
  var activeProfile: DisplayProfile = DisplayProfile.NORMAL
  var pendingActivation: Job? = null
  lateinit var statusOverlay: MenuPanel
  lateinit var loadingOverlay: ProgressOverlayView
  lateinit var lockScreen: StatusReasonView
  lateinit var connectionBadge: ConnectionBadge
  lateinit var updateManager: UpdateManager
  /** The last update check's result, shown on the menu's message line. */
  var updateStatusMessage: String = ""
    set(value) { field = value; renderStatus(false) }
  /** An update check started by the heartbeat is running. */
  var updateInProgress = false
  @JvmField var statusText: String = ""
  /** The dashboard answered locked: the lock screen shows and playback is held. */
  @JvmField var playbackLocked = false
  private var statusJobs = emptyList<Job>()
  private var onlineRefresh: Job? = null
  private val takenCommands = HashSet<String>()
  var status: String
    get() = statusText
    set(value) { statusText = value }
  /** Auto, Landscape or Portrait: kept in the settings and applied to the screen. */
  var orientationMode: String
    get() = getSharedPreferences("rmp_settings", MODE_PRIVATE).getString("orientationMode", null) ?: "Auto"
    set(mode) {
      getSharedPreferences("rmp_settings", MODE_PRIVATE).edit().putString("orientationMode", mode).apply()
      requestedOrientation = when (mode) {
        "Landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        "Portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    contentHost = FrameLayout(this)
    pairingView = PairingView(this)
    val root = FrameLayout(this)
    root.addView(contentHost, FrameLayout.LayoutParams(-1, -1))
    root.addView(pairingView, FrameLayout.LayoutParams(-1, -1))
    lockScreen = StatusReasonView(this)
    lockScreen.visibility = View.GONE
    root.addView(lockScreen, FrameLayout.LayoutParams(-1, -1))
    loadingOverlay = ProgressOverlayView(this)
    root.addView(loadingOverlay, FrameLayout.LayoutParams(-1, -1))
    statusOverlay = MenuPanel(this)
    root.addView(statusOverlay, FrameLayout.LayoutParams(-1, -1))
    connectionBadge = ConnectionBadge(this)
    root.addView(connectionBadge, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
    orientationMode = orientationMode
    setContentView(root)
    // The dashboard's address is a setting; tests and the start command point it at the stand-in.
    val baseUrl = getSharedPreferences("rmp_settings", MODE_PRIVATE).getString("apiBaseUrl", null) ?: getString(R.string.api_base_url)
    api = DeviceApi(OkHttpClient(), AuthSession(this), Mutex(), baseUrl)
    updateManager = UpdateManager(this, api)
    pairingView.onRetry = Callback { startPairing() }
    // A stored session skips pairing.
    session = api.authSession.currentSession()
    val stored = session
    if (stored == null) {
      startPairing()
    } else {
      activeProfile = stored.displayProfile.resolve()
      completeActivation()
    }
  }

  /** Shows the pairing screen and runs pairing until the screen is paired (or fails: Retry). */
  fun startPairing() {
    pendingActivation?.cancel()
    pairingView.visibility = View.VISIBLE
    pendingActivation = activityScope.launch { ActivationPoller(this@MainActivity, pairingView).poll(this) }
  }

  /** The screen is paired: leave the pairing screen and start the content. */
  fun completeActivation() {
    pendingActivation?.cancel()
    pendingActivation = null
    pairingView.visibility = View.GONE
    startStatusJobs()
    activityScope.launch { UpdateCheckLoop(this@MainActivity).check() }
  }

  /** The paired screen's status jobs: heartbeat every 10 s, commands every 2.5 s, reconnect every 15 s. */
  fun startStatusJobs() {
    statusJobs.forEach { it.cancel() }
    statusJobs = listOf(
      activityScope.launch { TenSecondPoller(this@MainActivity).run(this) },
      activityScope.launch { QuickPoller(this@MainActivity).run(this) },
      activityScope.launch { ReconnectLoop(this@MainActivity).run(this) },
    )
  }

  /** Sends the heartbeat and applies the answer: lock state, display profile and content version. */
  suspend fun pollStatus() {
    if (session == null) return
    val result = try {
      api.sendHeartbeat(heartbeatBody())
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      onlineRefresh?.cancel()
      connectionBadge.setOffline(true)
      return
    }
    if (connectionBadge.visibility == View.VISIBLE && onlineRefresh?.isActive != true) {
      onlineRefresh = activityScope.launch { OnlineStatusRefresh(this@MainActivity).run() }
    }
    if (result.locked) {
      lockScreen.setReason(result.lockReason)
      lockScreen.visibility = View.VISIBLE
      playbackLocked = true
    } else if (playbackLocked) {
      playbackLocked = false
      lockScreen.visibility = View.GONE
    }
    result.displayProfile?.resolve()?.let { activeProfile = it }
    // A release offered with the heartbeat starts an update check, one at a time.
    if (result.appUpdate?.optBoolean("updateAvailable") == true && !updateInProgress) {
      updateInProgress = true
      activityScope.launch { UpdateCheckTask(this@MainActivity).run() }
    }
  }

  private fun heartbeatBody(): JSONObject {
    val info = packageManager.getPackageInfo(packageName, 0)
    return JSONObject()
      .put("screenId", session?.screenId)
      .put("appVersionName", info.versionName)
      .put("appVersionCode", info.versionCode)
      .put("displayProfile", activeProfile.toJson())
      .put("playbackState", if (playbackLocked) "Locked" else "Playing")
  }

  /** Commands are fetched every 2.5 s. */
  suspend fun pollQuick() {
    if (session == null) return
    try {
      processCommands()
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      connectionBadge.setOffline(true)
    }
  }

  /** Offline (or forced): polls the status again; [resync] also fetches the content anew. */
  suspend fun reconnect(force: Boolean, resync: Boolean) {
    if (!force && connectionBadge.visibility != View.VISIBLE) return
    pollStatus()
  }

  /** Runs each new device command at its executeAtUtc and posts its result. */
  suspend fun processCommands() {
    for (command in api.fetchCommands()) {
      if (!takenCommands.add(command.id)) continue
      val at = command.executeAtUtc?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
      val delayMillis = if (at == null) 0L else at - System.currentTimeMillis()
      activityScope.launch {
        val result = try {
          DelayedNamedAction(delayMillis, this@MainActivity, command.commandType).run()
          LocalCommandResult("Succeeded", null, null)
        } catch (e: CancellationException) {
          throw e
        } catch (e: Exception) {
          LocalCommandResult("Failed", null, e.message ?: e.toString())
        }
        runCatching { api.postCommandResult(command.id, result.status, result.resultJson, result.error) }
      }
    }
  }

  /** A device command, by name: the actions the screen already has. */
  fun performAction(name: String) {
    when (name.lowercase(Locale.ROOT).filter { it.isLetter() }) {
      "reconnect" -> activityScope.launch { reconnect(true, true) }
      "repair", "unpair" -> onResetConfirmed()
      "orientationauto" -> orientationMode = "Auto"
      "orientationlandscape" -> orientationMode = "Landscape"
      "orientationportrait" -> orientationMode = "Portrait"
      else -> throw IllegalArgumentException("Unknown command: $name")
    }
  }

  /** The menu's message line (status and device id) and orientation label; [show] opens the menu. */
  fun renderStatus(show: Boolean) {
    val deviceId = session?.screenId
    statusOverlay.messageView.text = listOfNotNull(statusText.ifBlank { null }, updateStatusMessage.ifBlank { null }, deviceId?.let { getString(R.string.menu_device_id, it) }).joinToString("\n")
    val label = when (orientationMode) {
      "Landscape" -> R.string.orientation_landscape
      "Portrait" -> R.string.orientation_portrait
      else -> R.string.orientation_auto
    }
    statusOverlay.orientationButton.text = getString(R.string.menu_orientation, getString(label))
    if (show) {
      statusOverlay.visibility = View.VISIBLE
      statusOverlay.bringToFront()
      MenuPanel.findButton(statusOverlay)?.requestFocus()
    }
  }

  /** The remote's menu key opens the settings menu; back closes it. */
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      renderStatus(true)
      return true
    }
    if (keyCode == KeyEvent.KEYCODE_BACK && statusOverlay.visibility == View.VISIBLE) {
      statusOverlay.hide()
      return true
    }
    return super.onKeyDown(keyCode, event)
  }

  fun isDefaultLauncher(): Boolean {
    val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
    return packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName == packageName
  }

  /** Re-pair: forget the session and go back to the pairing screen. */
  fun onResetConfirmed() {
    statusJobs.forEach { it.cancel() }
    api.authSession.clear()
    session = null
    statusText = ""
    lockScreen.visibility = View.GONE
    startPairing()
  }

  override fun onDestroy() {
    activityScope.cancel()
    super.onDestroy()
  }

  companion object {
    @JvmStatic
    fun showConfirmation(activity: MainActivity, title: String, message: String, action: Function0<*>) {
      AlertDialog.Builder(activity).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, DialogClickListener(action))
        .setNegativeButton(android.R.string.cancel, null)
        .show()
    }
  }
}
