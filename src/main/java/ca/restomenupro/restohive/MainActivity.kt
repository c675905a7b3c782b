/*
 * Drives the whole screen. It builds the stacked views, then either restores a stored session or
 * runs pairing, and once paired starts the status jobs, an update check, the runtime and a content
 * sync. Content flows from syncContent (fetch, download, report, persist) through applyContent and
 * loadEntry to contentPlayer, which draws through renderer. pollStatus applies each heartbeat
 * reply to lock state, layout, syncs and update checks, and pollQuick fetches and schedules device
 * commands. Playback is held while the activity is stopped or locked. Every coroutine runs on
 * activityScope, which onDestroy cancels.
 */
package ca.restomenupro.restohive

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import app.animation.ContentSession
import app.animation.GarreVelController
import app.animation.LayoutRenderer
import app.assets.AssetCache
import app.background.ActivationPoller
import app.background.ActivityTask
import app.background.DownloadProgressLambda
import app.background.DelayedNamedAction
import app.background.DialogClickListener
import app.background.GarreVelLoop
import app.background.LocalCommandResult
import app.background.MainActionLambda
import app.background.OnlineStatusRefresh
import app.background.ProfileSurfaceTask
import app.background.QuickPoller
import app.background.ReconnectLoop
import app.background.RuntimeStarter
import app.background.SchedulePoller
import app.background.StalledPlayerWatchdog
import app.background.TenSecondPoller
import app.background.UpdateCheckLoop
import app.background.UpdateCheckTask
import app.model.ContentManifest
import app.model.DisplayProfile
import app.model.ManifestEnvelope
import app.model.TvSession
import app.pairing.ui.ConnectionBadge
import app.pairing.ui.MenuPanel
import app.pairing.ui.PairingView
import app.pairing.ui.ProgressOverlayView
import app.pairing.ui.StatusReasonView
import app.remote.DeviceApi
import app.update.AuthSession
import app.update.UpdateManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.io.File
import java.time.Instant
import java.util.Locale

class MainActivity : Activity() {
  /**
   * MainScope runs on the main thread under a SupervisorJob, so one failing launch does not cancel
   * its siblings.
   */
  @JvmField val activityScope = MainScope()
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
  lateinit var assetCache: AssetCache
  /** The manifest on hand (the last one synced, kept in filesDir across restarts) with its version. */
  @JvmField var manifestEnvelope: ManifestEnvelope? = null
  /**
   * Used only with tryLock, so a second sync arriving while one runs is dropped rather than
   * queued.
   */
  private val fetchMutex = Mutex()
  /** A content sync is running. */
  var isUpdating = false
  /** Content is being handed to playback. */
  var isBusy = false
  @JvmField var downloadPercent = 0
  @JvmField var downloadDetail = ""
  @JvmField var downloadMessage = ""
  /** The dashboard answered locked: the lock screen shows and playback is held. */
  @JvmField var playbackLocked = false
  lateinit var renderer: LayoutRenderer
  /** Chooses what the screen plays (override, schedule, playlist, menu) and draws it through [renderer]. */
  lateinit var contentPlayer: ContentSession
  /** Keeps the screens of a video wall in step. */
  lateinit var garreVel: GarreVelController
  /** Between onPause and onResume. */
  var isPaused = false
  /** The activity is stopped: playback is held until it starts again. */
  @JvmField var playbackSuspended = false
  /**
   * applyContent skips loading while this holds; resumeContent later loads the manifest on hand.
   */
  val isSuspended get() = playbackSuspended || playbackLocked
  var isShuttingDown = false
  private var runtimeJobs = emptyList<Job>()
  private var reloadJob: Job? = null
  private var statusJobs = emptyList<Job>()
  private var onlineRefresh: Job? = null
  /**
   * Ids of commands already scheduled. The set only grows, so a command returned by several polls
   * runs once for the life of the activity.
   */
  private val takenCommands = HashSet<String>()
  var status: String
    get() = statusText
    set(value) { statusText = value }
  /** Auto, Landscape or Portrait: kept in the settings and applied to the screen. */
  var orientationMode: String
    get() = getSharedPreferences("rmp_settings", MODE_PRIVATE).getString("orientationMode", null) ?: "Auto"
    set(mode) {
      getSharedPreferences("rmp_settings", MODE_PRIVATE).edit().putString("orientationMode", mode).apply()
      // Any value but Landscape or Portrait, Auto included, leaves the orientation to the system.
      requestedOrientation = when (mode) {
        "Landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        "Portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The views are stacked bottom to top in the order they are added: content, pairing, lock
    // screen, loading overlay, menu, and the badge pinned top-right.
    contentHost = FrameLayout(this)
    pairingView = PairingView(this)
    val root = FrameLayout(this)
    root.addView(contentHost, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    root.addView(pairingView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    lockScreen = StatusReasonView(this)
    lockScreen.visibility = View.GONE
    root.addView(lockScreen, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    loadingOverlay = ProgressOverlayView(this)
    root.addView(loadingOverlay, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    statusOverlay = MenuPanel(this)
    root.addView(statusOverlay, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    connectionBadge = ConnectionBadge(this)
    root.addView(connectionBadge, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
    // Assigning the stored mode to itself runs the setter, which applies the saved orientation at
    // start.
    orientationMode = orientationMode
    setContentView(root)
    // The dashboard's address is a setting; tests and the start command point it at the stand-in.
    val baseUrl = getSharedPreferences("rmp_settings", MODE_PRIVATE).getString("apiBaseUrl", null) ?: getString(R.string.api_base_url)
    api = DeviceApi(OkHttpClient(), AuthSession(this), Mutex(), baseUrl)
    updateManager = UpdateManager(this, api)
    assetCache = AssetCache(this, api)
    renderer = LayoutRenderer(this, contentHost, assetCache, MainActionLambda(this, 4))
    contentPlayer = ContentSession(renderer)
    garreVel = GarreVelController(this, renderer, contentPlayer)
    statusOverlay.onRefresh = MainActionLambda(this, 7)
    statusOverlay.onCheckUpdate = MainActionLambda(this, 8)
    statusOverlay.onOrientation = MainActionLambda(this, 0)
    statusOverlay.onHomeApp = MainActionLambda(this, 1)
    statusOverlay.onRepair = MainActionLambda(this, 3)
    statusOverlay.onClose = MainActionLambda(this, 5)
    // Retry goes through startPairing, which cancels the earlier attempt first.
    pairingView.onRetry = { startPairing() }
    // A stored session skips pairing.
    session = api.authSession.currentSession()
    val stored = session
    if (stored == null) {
      startPairing()
    } else {
      // The stored profile is set before activation, so the runtime's first layout uses it.
      activeProfile = stored.displayProfile.resolve()
      completeActivation()
    }
  }

  /** Shows the pairing screen and runs pairing until the screen is paired (or fails: Retry). */
  fun startPairing() {
    // Cancelling any earlier poller keeps only one pairing attempt running.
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
    // Content kept from the last run plays as the runtime starts; the sync then downloads only what changed.
    manifestEnvelope = manifestEnvelope ?: readCachedEnvelope()
    activityScope.launch { RuntimeStarter(this@MainActivity).start() }
    // The overlay shows only when nothing is on hand, so a first run shows progress and a restart
    // with cached content syncs quietly.
    activityScope.launch { syncContent(manifestEnvelope == null, false, true) }
  }

  /** Starts playback's own loops (schedule, watchdog, wall sync) and posts the layout and content. */
  fun startRuntime(reason: String) {
    // Cancelling before relaunching keeps repeated calls from stacking a second schedule poller,
    // watchdog or wall loop.
    runtimeJobs.forEach { it.cancel() }
    runtimeJobs = listOf(
      activityScope.launch { runPlaylist(this@MainActivity) },
      activityScope.launch { GarreVelLoop(this@MainActivity).run(this) },
    )
    statusText = reason
    contentHost.post(ActivityTask(this, 0))
  }

  /** Sizes the content host by [profile]: at once when [now], else once laid out; [reload] plays the content anew. */
  fun applyLayout(profile: DisplayProfile, now: Boolean, reload: Boolean) {
    // When not immediate, the work is posted so the parent has been measured; applyProfile changes
    // nothing while the parent's width is 0.
    if (now) applyProfile(this, profile, contentHost, null, null) else contentHost.post(ProfileSurfaceTask(this, profile, contentHost, null, null))
    // Waits 120 ms, and a later reload within that time replaces this one.
    if (reload) scheduleReload("display-profile", 120L)
  }

  /** Plays [manifest] after [delayMs]. */
  fun startPlayback(manifest: ContentManifest, delayMs: Int) {
    // Cancels a waiting start so only the latest manifest plays; one already in loadEntry is
    // cancelled too.
    reloadJob?.cancel()
    reloadJob = activityScope.launch {
      delay(delayMs.toLong())
      loadEntry(this@MainActivity, manifest)
    }
  }

  /** A reload is waiting to start. */
  fun shouldReload() = reloadJob?.isActive == true

  /** Plays the manifest on hand anew after [delayMs]; a later call replaces a waiting one. */
  fun scheduleReload(reason: String, delayMs: Long) {
    // With no manifest on hand, nothing is scheduled and the status stays as it was.
    val manifest = manifestEnvelope?.manifest ?: return
    status = "Reloading content ($reason)"
    startPlayback(manifest, delayMs.toInt())
  }

  /** Stops the timers and pauses the players; the content stays on screen. */
  fun resetPlayback() = contentPlayer.reset()

  /** Nothing to play: the content is cleared. */
  fun showEmptyState() {
    contentPlayer.close()
    renderer.reset()
    status = "No content to play yet"
  }

  /** The lock lifted or the activity came back: the manifest on hand plays again. */
  suspend fun resumeContent() {
    renderer.resume()
    loadEntry(this, manifestEnvelope?.manifest)
  }

  /**
   * After each wall step. The wall's clock is all in [garreVel]: the dashboard's time from the ready
   * replies, the start armed on it into the renderer's clock (ContentSession.startTimer), drift
   * corrected by speed, and the master's state published each step: nothing is left to keep in step here.
   */
  fun syncWallClock() {
  }

  /**
   * Fetches the manifest (with ifVersion, unless [force]); a new one has its assets downloaded and
   * verified under the loading overlay, is reported ready, activated, kept and applied. One sync
   * runs at a time.
   */
  suspend fun syncContent(showOverlay: Boolean, force: Boolean, updateMonitoring: Boolean) {
    // Returns before the try, so the finally block never unlocks a lock this call did not take.
    if (!fetchMutex.tryLock()) return
    isUpdating = true
    val title = getString(R.string.loading_sync)
    try {
      if (showOverlay) loadingOverlay.show(title, null, 5, "Checking for new content")
      // A null version asks for the manifest regardless; otherwise the answer can come back
      // unchanged.
      val envelope = api.fetchManifest(if (force) null else manifestEnvelope?.version)
      val manifest = envelope.manifest
      // Unchanged or empty: nothing is downloaded, and the finally block still clears isUpdating
      // and unlocks.
      if (!envelope.changed || manifest == null) {
        if (showOverlay) loadingOverlay.reset()
        return
      }
      // Assets come before the report, activation and save, so a failed download leaves the
      // earlier manifest in memory and on disk.
      assetCache.ensureAssets(manifest.assets, DownloadProgressLambda(this, true, showOverlay))
      // Without a manifestId, reporting and activation are skipped, but the manifest is still kept
      // and played.
      envelope.manifestId?.let {
        if (showOverlay) loadingOverlay.show(title, null, 85, "Reporting content ready")
        api.reportManifestReady(it)
        api.activateManifest(it)
      }
      manifestEnvelope = envelope
      // readCachedEnvelope reads this file back at a later activation.
      File(filesDir, "content/manifest.json").writeText(JSONObject().put("changed", true).put("manifestId", envelope.manifestId)
        .put("version", envelope.version).put("sha256Hex", envelope.sha256Hex).put("manifest", manifest.raw).toString())
      if (showOverlay) loadingOverlay.show(title, null, 100, "Content version ${envelope.version} active")
      // changed = true lets applyContent try drawing the update in place.
      applyContent(true, false, updateMonitoring)
      if (showOverlay) {
        // Leaves the 100% message up for 800 ms before hiding the overlay.
        delay(800)
        loadingOverlay.reset()
      }
    } catch (e: CancellationException) {
      // Rethrown so a cancelled sync stops instead of being reported as a failure.
      throw e
    } catch (e: Exception) {
      // Any other error only sets the status line, and the earlier manifest stays on hand.
      statusText = "Content sync failed: ${e.message}"
      if (showOverlay) loadingOverlay.reset()
    } finally {
      isUpdating = false
      fetchMutex.unlock()
    }
  }

  private fun readCachedEnvelope(): ManifestEnvelope? =
    File(filesDir, "content/manifest.json").takeIf { it.isFile }?.let { ManifestEnvelope.fromJson(JSONObject(it.readText())) }

  /**
   * Hands the manifest on hand to playback: the one place where content reaches the screen.
   * [updateMonitoring] puts the content version on the status line.
   */
  suspend fun applyContent(changed: Boolean, fromCache: Boolean, updateMonitoring: Boolean) {
    // With nothing on hand, it returns before isBusy is set.
    val envelope = manifestEnvelope ?: return
    isBusy = true
    try {
      // For example, version 12 loaded from cache reads "Content version 12 (cached)".
      if (updateMonitoring) statusText = "Content version ${envelope.version}" + if (fromCache) " (cached)" else ""
      // Held playback takes the manifest on hand when it resumes; a change of prices and labels
      // only is drawn in place.
      if (isSuspended) return
      // Only when something already plays; if applyUpdate returns false, the manifest is fully
      // reloaded.
      if (changed && contentPlayer.manifest != null && contentPlayer.applyUpdate(envelope.manifest)) return
      loadEntry(this, envelope.manifest)
    } finally {
      isBusy = false
    }
  }

  /** The menu's refresh: a sync now; [force] fetches the manifest even if its version is unchanged. */
  fun refreshContent(force: Boolean) {
    // Launched, so the menu's click handler returns at once.
    activityScope.launch { syncContent(true, force, true) }
  }

  /** A refresh that was scheduled (DelayedRefresh). */
  suspend fun refreshNow() = syncContent(true, false, true)

  fun formatBytes(bytes: Long): String = android.text.format.Formatter.formatShortFileSize(this, bytes)

  /** The paired screen's status jobs: heartbeat every 10 s, commands every 2.5 s, reconnect every 15 s. */
  fun startStatusJobs() {
    // Cancelled before relaunching so a repeated start does not double the polling.
    statusJobs.forEach { it.cancel() }
    statusJobs = listOf(
      activityScope.launch { TenSecondPoller(this@MainActivity).run(this) },
      activityScope.launch { QuickPoller(this@MainActivity).run(this) },
      activityScope.launch { ReconnectLoop(this@MainActivity).run(this) },
    )
  }

  /** Sends the heartbeat and applies the answer: lock state, display profile and content version. */
  suspend fun pollStatus() {
    // An unpaired screen sends no heartbeat.
    if (session == null) return
    val result = try {
      api.sendHeartbeat(heartbeatBody())
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      // Any failure shows the badge, cancels a pending online refresh and returns before lock or
      // profile handling, so the screen keeps its current state.
      onlineRefresh?.cancel()
      connectionBadge.setOffline(true)
      return
    }
    // The first success while the badge shows starts one refresh; the isActive check stops a
    // second while it runs.
    if (connectionBadge.visibility == View.VISIBLE && onlineRefresh?.isActive != true) {
      onlineRefresh = activityScope.launch { OnlineStatusRefresh(this@MainActivity).run() }
    }
    garreVel.heartbeat = result
    if (result.locked) {
      lockScreen.setReason(result.lockReason)
      lockScreen.visibility = View.VISIBLE
      // Resets only on the change to locked, so repeated locked replies do not reset again.
      if (!playbackLocked) resetPlayback()
      playbackLocked = true
    } else if (playbackLocked) {
      playbackLocked = false
      lockScreen.visibility = View.GONE
      resumeContent()
    }
    // Only a profile different from the active one is re-laid out, deferred until layout and
    // followed by a reload.
    result.displayProfile?.resolve()?.let { if (it != activeProfile) applyLayout(it, false, true) }
    // A content version other than the one on hand starts a sync in the background.
    if (result.desiredManifestVersion != null && result.desiredManifestVersion != manifestEnvelope?.version) {
      // No overlay, so it runs behind the content; fetchMutex drops it if a sync is already
      // running.
      activityScope.launch { syncContent(false, false, true) }
    }
    // A release offered with the heartbeat starts an update check, one at a time.
    if (result.appUpdate?.optBoolean("updateAvailable") == true && !updateInProgress) {
      // Set before the launch, so heartbeats arriving while the check runs do not start another.
      updateInProgress = true
      activityScope.launch { UpdateCheckTask(this@MainActivity).run() }
    }
  }

  private fun heartbeatBody(): JSONObject {
    val info = packageManager.getPackageInfo(packageName, 0)
    return JSONObject()
      .put("screenId", session?.screenId)
      .put("manifestVersion", manifestEnvelope?.version)
      .put("appVersionName", info.versionName)
      .put("appVersionCode", info.versionCode)
      .put("displayProfile", activeProfile.toJson())
      .put("playbackState", if (playbackLocked) "Locked" else "Playing")
  }

  /** Commands are fetched every 2.5 s. */
  suspend fun pollQuick() {
    // Unpaired screens fetch no commands.
    if (session == null) return
    try {
      processCommands()
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      // A failure only shows the badge; the next successful heartbeat in pollStatus starts the
      // online refresh.
      connectionBadge.setOffline(true)
    }
  }

  /** Offline (or forced): polls the status again; [resync] also fetches the content anew. */
  suspend fun reconnect(force: Boolean, resync: Boolean) {
    // Unless forced, it runs only while the badge shows the screen as offline.
    if (!force && connectionBadge.visibility != View.VISIBLE) return
    pollStatus()
    // resync fetches the manifest even when its version is unchanged, with the overlay.
    if (resync) syncContent(true, true, true)
  }

  /** Runs each new device command at its executeAtUtc and posts its result. */
  suspend fun processCommands() {
    for (command in api.fetchCommands()) {
      if (!takenCommands.add(command.id)) continue
      // A missing or unparsable time gives null and a delay of 0. A time 5 s ahead gives about
      // 5000, and one already past gives a negative delay.
      val at = command.executeAtUtc?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
      val delayMillis = if (at == null) 0L else at - System.currentTimeMillis()
      // Each command gets its own coroutine, so one waiting for its time does not hold back the
      // others.
      activityScope.launch {
        val result = try {
          DelayedNamedAction(delayMillis, this@MainActivity, command.commandType).run()
          LocalCommandResult("Succeeded", null, null)
        } catch (e: CancellationException) {
          throw e
        } catch (e: Exception) {
          LocalCommandResult("Failed", null, e.message ?: e.toString())
        }
        // A failed report is dropped, and the id stays in takenCommands, so the command is not run
        // again.
        runCatching { api.postCommandResult(command.id, result.status, result.resultJson, result.error) }
      }
    }
  }

  /** A device command, by name: the actions the screen already has. */
  fun performAction(name: String) {
    // Lowercases the name and keeps only letters, so "Restart_App" and "restart app" both become
    // "restartapp".
    when (name.lowercase(Locale.ROOT).filter { it.isLetter() }) {
      "refresh", "refreshcontent" -> refreshContent(true)
      "reconnect" -> activityScope.launch { reconnect(true, true) }
      "checkupdate", "checkforupdate", "update" -> MainActionLambda(this, 8).invoke()
      "relaunch", "restart", "restartapp" -> MainActionLambda(this, 9).invoke()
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
    // Blank parts are dropped: a status and a screen id with no update message give two lines.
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
      // Gives focus to the button findButton returns, if any, so the remote can move through the
      // menu.
      MenuPanel.findButton(statusOverlay)?.requestFocus()
    }
  }

  /** The remote's menu key opens the settings menu; back closes it. */
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      renderStatus(true)
      return true
    }
    // Back closes the menu only when it is open; otherwise default back handling runs.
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

  /** Re-pair: stop what plays, forget the session and go back to the pairing screen. */
  fun onResetConfirmed() {
    // Every loop stops before the session is cleared, so none acts on the old session.
    statusJobs.forEach { it.cancel() }
    runtimeJobs.forEach { it.cancel() }
    reloadJob?.cancel()
    contentPlayer.stop()
    // Clears both memory and preferences, so a restart also begins at pairing.
    api.authSession.clear()
    session = null
    statusText = ""
    lockScreen.visibility = View.GONE
    startPairing()
  }

  /** An orientation or screen size change re-applies the layout and content. */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Only a paired screen re-applies layout and content.
    if (session != null) contentHost.post(ActivityTask(this, 0))
  }

  override fun onResume() {
    super.onResume()
    isPaused = false
  }

  override fun onPause() {
    isPaused = true
    super.onPause()
  }

  override fun onRestart() {
    super.onRestart()
    // onRestart follows onStop, so this lifts the hold that onStop set and reloads the manifest on
    // hand.
    playbackSuspended = false
    if (session != null) activityScope.launch { resumeContent() }
  }

  override fun onStop() {
    playbackSuspended = true
    // Pauses the timers and players while stopped, keeping the content on screen.
    if (::contentPlayer.isInitialized) resetPlayback()
    super.onStop()
  }

  override fun onDestroy() {
    isShuttingDown = true
    garreVel.stop()
    renderer.reset()
    // Cancelling the scope stops every coroutine launched from this activity.
    activityScope.cancel()
    super.onDestroy()
  }

  companion object {
    /** Sizes [surface] to [profile]'s canvas (a wall's panels together), scaled down to fit the screen. */
    @JvmStatic
    fun applyProfile(activity: MainActivity, profile: DisplayProfile, surface: FrameLayout, width: Int?, height: Int?) {
      activity.activeProfile = profile
      val parent = surface.parent as View
      // Size precedence: the explicit argument first, then the profile's effective size, then the
      // parent's own size.
      val w = width ?: profile.effectiveWidth ?: parent.width
      val h = height ?: profile.effectiveHeight ?: parent.height
      // Before layout the parent's width is 0, and the surface is left untouched.
      if (w <= 0 || h <= 0 || parent.width <= 0) return
      surface.layoutParams = FrameLayout.LayoutParams(w, h)
      // A 3840×2160 wall in a 1920×1080 parent gives min(0.5, 0.5) = 0.5. A 1080×1920 canvas there
      // gives min(1.78, 0.5625) = 0.5625.
      val scale = minOf(parent.width / w.toFloat(), parent.height / h.toFloat())
      // Pivoting at the top-left keeps the scaled surface anchored to the parent's origin.
      surface.pivotX = 0f
      surface.pivotY = 0f
      surface.scaleX = scale
      surface.scaleY = scale
    }

    /** The playing content's loops: the schedule poller (every 30 s) and the stalled-player watchdog (every 20 s). */
    @JvmStatic
    suspend fun runPlaylist(activity: MainActivity) = coroutineScope {
      // coroutineScope returns only when both loops end, so cancelling the runtime job stops the
      // poller and the watchdog together.
      launch { SchedulePoller(activity).poll(this) }
      StalledPlayerWatchdog(activity).watch(this)
    }

    /** Hands [entry] to the content player once the content host has its size (layouts scale to it). */
    @JvmStatic
    suspend fun loadEntry(activity: MainActivity, entry: ContentManifest?) {
      // A null or unplayable manifest clears the screen instead.
      if (entry == null || !ContentSession.hasPlayableContent(entry)) return activity.showEmptyState()
      // Checks every 50 ms until the host is laid out; delay is cancellable, so cancelling the
      // caller ends the wait.
      while (activity.contentHost.width == 0) delay(50)
      activity.contentPlayer.load(entry)
    }

    @JvmStatic
    fun showConfirmation(activity: MainActivity, title: String, message: String, action: Function0<*>) {
      // OK runs action through DialogClickListener; Cancel only dismisses the dialog.
      AlertDialog.Builder(activity).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, DialogClickListener(action))
        .setNegativeButton(android.R.string.cancel, null)
        .show()
    }
  }
}
