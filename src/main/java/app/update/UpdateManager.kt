/*
 * Asks the remote device API whether a newer app build exists and carries it through download,
 * checksum check and install, reporting each stage back through the same API. checkForUpdate is
 * the entry point and hands any release to handleUpdateResponse. That method compares version
 * codes with the installed package and skips optional releases unless the check is automatic. Two
 * shared preference keys record the version and time of the last installer hand-off, so the same
 * APK is not fetched again for fifteen minutes. A device owner installs through a PackageInstaller
 * session, and otherwise the system installer is opened on a FileProvider URI.
 */
package app.update

import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.FileProvider

import app.download.AssetDownloader
import app.remote.DeviceApi

import ca.restomenupro.restohive.MainActivity

import java.io.File
import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

class UpdateManager(
  private val activity: MainActivity,
  private val api: DeviceApi,
) {
  /**
   * Holds the pending version and timestamp across runs. They are written only after a verified
   * download and removed when already current, when the checksum fails, or once the installed
   * version reaches the pending one.
   */
  private val preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

  /**
   * Returns a readable status string for bad or missing fields, but exceptions from fetchAppUpdate
   * and the unguarded status reports reach the caller. An automatic check treats every newer
   * release as required.
   */
  suspend fun checkForUpdate(automatic: Boolean): String {
    val device = api.fetchAppUpdate()

    val updateAvailable = device.optBoolean("updateAvailable", false)

    return if (updateAvailable) {
      val release = device.optJSONObject("release")
        ?: return "Update response did not include a release."
      handleUpdateResponse(release, automatic)
    } else {
      clearPendingIfInstalled()
      "No update available."
    }
  }

  private suspend fun handleUpdateResponse(release: JSONObject, automatic: Boolean): String {
    // A missing or non-numeric versionCode becomes 0 and is rejected.
    val versionCode = release.optInt("versionCode", 0)
    if (versionCode <= 0) {
      return "Update response did not include a valid version code."
    }

    val currentVersion = currentVersionCode()
    // For example, a release of 171 against an installed 172 reports Already current, and the
    // failure of that report is swallowed.
    if (versionCode <= currentVersion) {
      clearPendingUpdate()
      runCatching { api.reportAppUpdateStatus("Current", 100, currentVersion) }
      return "Already current."
    }

    val required = release.optBoolean("required", false) || automatic
    if (!required) {
      return "Optional update ${release.optString("versionName")} is available."
    }

    val pendingVersion = preferences.getInt(KEY_PENDING_VERSION, 0)
    val pendingAt = preferences.getLong(KEY_PENDING_AT_MS, 0L)
    // A recent installer prompt for the same version is still considered pending.
    val shouldDownload = pendingVersion != versionCode || pendingAt <= 0L || System.currentTimeMillis() - pendingAt >= INSTALLER_PROMPT_TIMEOUT_MS
    // For example, the same version prompted 10 minutes ago gives 600000 < 900000 ms and stays
    // pending. A different version, no timestamp, or 15 minutes elapsed downloads again.
    if (!shouldDownload) {
      return "Update ${release.optString("versionName")} installation is already pending."
    }

    val url = release.optString("downloadUrl")
    if (url.isBlank()) {
      return "Update does not include a download URL."
    }

    // The file is named by version code, so different releases never overwrite each other's cached
    // APK.
    val target = File(activity.cacheDir, "updates/DemoApp-TV-$versionCode.apk")
    target.parentFile?.mkdirs()
    val sha = release.optString("sha256Hex")
    // An already downloaded APK is reused when no checksum is given or its checksum matches.
    val reuseExisting = target.exists() && target.length() > 0L &&
      (sha.isBlank() || runCatching {
        // A hashing error counts as a mismatch, so the file is downloaded again.
        withContext(Dispatchers.IO) { sha256Hex(target) }.equals(sha, ignoreCase = true)
      }.getOrDefault(false))
    if (!reuseExisting) {
      api.reportAppUpdateStatus("Downloading", 0, currentVersion)
      // The progress callback is ignored, so only the start and end states reach the server.
      withContext(Dispatchers.IO) { AssetDownloader(api, url, target) { _, _ -> }.download() }
    }

    // The file is hashed again even when reused, so a new download is verified too. A blank
    // expected checksum skips the comparison.
    val actualSha = withContext(Dispatchers.IO) { sha256Hex(target) }
    if (!sha.isBlank() && !actualSha.equals(sha, ignoreCase = true)) {
      target.delete()
      clearPendingUpdate()
      api.reportAppUpdateStatus("Failed", installedVersionCode = currentVersion)
      return "Update checksum validation failed."
    }
    api.reportAppUpdateStatus("Downloaded", 100, currentVersion)

    // apply writes asynchronously; the record starts the fifteen-minute pending window.
    preferences.edit()
      .putInt(KEY_PENDING_VERSION, versionCode)
      .putLong(KEY_PENDING_AT_MS, System.currentTimeMillis())
      .apply()

    // As device owner the package can be installed without a user prompt.
    val devicePolicyManager = activity.getSystemService(DevicePolicyManager::class.java)
    // A null service (the !! throws) or any lookup failure is treated as not being device owner.
    val isDeviceOwner = runCatching { devicePolicyManager!!.isDeviceOwnerApp(activity.packageName) }.getOrDefault(false)
    if (isDeviceOwner) {
      // Commit returns before the install finishes, and the outcome arrives later through the
      // result broadcast.
      val result = runCatching { withContext(Dispatchers.IO) { installSilently(target) } }
      if (result.isSuccess) {
        api.reportAppUpdateStatus("Installing", 100, currentVersion)
      }
      val error = result.exceptionOrNull()
      if (error == null) {
        return "Installing ${release.optString("versionName")}."
      }
      api.reportAppUpdateStatus("NeedsUserAction", 100, currentVersion, error.message)
      launchInstaller(target)
      return "Update downloaded. Android confirmation is required."
    }

    api.reportAppUpdateStatus("NeedsUserAction", 100, currentVersion)
    launchInstaller(target)
    return "Update downloaded. Android confirmation is required."
  }

  /**
   * Creates a full-install session, streams the whole APK into it with its declared length,
   * fsyncs, then commits. use closes the session on every path.
   */
  private fun installSilently(target: File) {
    val installer = activity.packageManager.packageInstaller
    val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
    val sessionId = installer.createSession(params)
    installer.openSession(sessionId).use { session ->
      try {
        target.inputStream().use { input ->
          session.openWrite("update.apk", 0, target.length()).use { output ->
            input.copyTo(output)
            session.fsync(output)
          }
        }
        // The broadcast is limited to this package. Using sessionId as the request code keeps
        // PendingIntents for different sessions distinct.
        val resultIntent = Intent("${activity.packageName}.UPDATE_INSTALL_RESULT").setPackage(activity.packageName)
        // Mutable, so the installer can add the install status extras to the result.
        val pendingIntent = PendingIntent.getBroadcast(
          activity,
          sessionId,
          resultIntent,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
        session.commit(pendingIntent.intentSender)
      } catch (error: Exception) {
        // A failed copy or commit leaves no staged session behind.
        session.abandon()
        throw error
      }
    }
  }

  private fun launchInstaller(target: File) {
    // getUriForFile throws if this authority's provider is not configured to share the cache
    // updates path.
    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", target)
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, "application/vnd.android.package-archive")
    // The read grant lets the installer open the content URI, and NEW_TASK starts it in its own
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(intent)
  }

  /**
   * Reads in 8 KB chunks so the APK is never held whole in memory, and returns 64 lowercase hex
   * characters.
   */
  private fun sha256Hex(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
      val buffer = ByteArray(8192)
      while (true) {
        val read = input.read(buffer)
        if (read < 0) break
        digest.update(buffer, 0, read)
      }
    }
    // Each byte becomes two hex digits; a byte of -1 formats as ff.
    return digest.digest().joinToString("") { "%02x".format(it) }
  }

  private fun clearPendingUpdate() {
    preferences.edit()
      .remove(KEY_PENDING_VERSION)
      .remove(KEY_PENDING_AT_MS)
      .apply()
  }

  suspend fun clearPendingIfInstalled() {
    val currentVersion = currentVersionCode()
    val pendingVersion = preferences.getInt(KEY_PENDING_VERSION, 0)
    // For example, pending 180 with installed 180 clears the record. A pending value of 0 means
    // nothing is recorded.
    if (pendingVersion > 0 && currentVersion >= pendingVersion) {
      clearPendingUpdate()
    }
    runCatching { api.reportAppUpdateStatus("Current", 100, currentVersion) }
  }

  /**
   * Clamps longVersionCode to the Int range. Any lookup failure returns the fixed fallback of 172.
   */
  private fun currentVersionCode(): Int {
    return runCatching {
      val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        activity.packageManager.getPackageInfo(activity.packageName, PackageManager.PackageInfoFlags.of(0))
      } else {
        @Suppress("DEPRECATION")
        activity.packageManager.getPackageInfo(activity.packageName, 0)
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        minOf(packageInfo.longVersionCode, Int.MAX_VALUE.toLong()).toInt()
      } else {
        @Suppress("DEPRECATION")
        packageInfo.versionCode
      }
    }.getOrDefault(172)
  }

  companion object {
    private const val PREFS_NAME = "resto_app_update_state"
    private const val KEY_PENDING_VERSION = "pending_version"
    private const val KEY_PENDING_AT_MS = "pending_at_ms"
    /**
     * 15 × 60 × 1000 = 900000 ms.
     */
    private const val INSTALLER_PROMPT_TIMEOUT_MS = 15 * 60 * 1000L
  }
}
