/*
 * Keeps a folder of asset files under the app's private storage, fetching each missing asset and
 * checking it before use. ensureAssets walks a list in order and calls ensureAsset for each one,
 * so every asset has finished (or thrown) before the next starts. A ProgressTracker and the
 * onProgress callback turn per-asset byte counts into an overall percentage. Each status change is
 * also sent through DeviceApi, and failures in that reporting are ignored.
 */
package app.assets

import app.background.DownloadProgressLambda
import app.download.AssetDownloader
import app.model.AssetDef
import app.remote.DeviceApi
import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import java.io.File
import java.security.MessageDigest
import kotlin.math.roundToInt

/** Downloads and verifies assets. */
class AssetCache(
    private val activity: MainActivity,
    val downloader: DeviceApi,
) {
    /**
     * Created when the cache is built, so downloads can write here without checking for the folder
     * first.
     */
    val directory = File(activity.filesDir, "content/assets").apply { mkdirs() }

    /**
     * Downloads/verifies one asset. [tracker] reports this asset's running byte
     * count out of its own size.
     */
    suspend fun ensureAsset(asset: AssetDef, tracker: ProgressTracker): File {
        // The first matching suffix wins, and it ignores case. For example "image/JPEG" gives
        // "jpg", and an unknown type gives "bin". findFileById matches on the "id." prefix, so it
        // finds the file whatever its extension.
        val ext = when {
            asset.mimeType.endsWith("png", true) -> "png"
            asset.mimeType.endsWith("jpeg", true) || asset.mimeType.endsWith("jpg", true) -> "jpg"
            asset.mimeType.endsWith("webp", true) -> "webp"
            asset.mimeType.endsWith("gif", true) -> "gif"
            asset.mimeType.endsWith("mp4", true) -> "mp4"
            asset.mimeType.endsWith("webm", true) -> "webm"
            asset.mimeType.endsWith("mpeg", true) -> "mpg"
            else -> "bin"
        }
        val file = File(directory, "${asset.id}.$ext")
        // If the verifier accepts the existing file, nothing is downloaded and the asset is
        // reported as fully done.
        if (withContext(Dispatchers.IO, CachedFileVerifier(file, asset.sha256Hex, this, null) as suspend CoroutineScope.() -> Boolean)) {
            // A declared size of 0 would give a 0-of-0 report, so the larger of the real and
            // declared sizes is used.
            val size = maxOf(file.length(), asset.fileSizeBytes)
            tracker.report(size, size, "Cached", true)
            return file
        }
        // Status reports are best-effort, so a failing report never stops the download.
        runCatching { downloader.reportAssetStatus(asset.id, "Downloading", cachedBytes = 0L) }
        try {
            tracker.report(0, asset.fileSizeBytes, "Downloading", false)
            withContext(Dispatchers.IO) {
                AssetDownloader(
                    downloader,
                    asset.downloadUrl,
                    file,
                    progressListener = { bytesSinceStart, totalBytes ->
                        // The download runs on an IO thread; the progress shows on the screen.
                        activity.runOnUiThread { ProgressReportLambda(tracker, asset).invoke(bytesSinceStart, totalBytes) }
                    },
                ).download()
            }
            tracker.report(file.length(), maxOf(file.length(), asset.fileSizeBytes), "Verifying", false)
            val hex = file.sha256Hex()
            // Without an expected hash the file is accepted as it is. The comparison ignores case
            // because sha256Hex returns lowercase hex.
            if (!asset.sha256Hex.isNullOrBlank() && !hex.equals(asset.sha256Hex, ignoreCase = true)) {
                file.delete()
                runCatching {
                    downloader.reportAssetStatus(asset.id, "Corrupt", cachedBytes = 0L, sha256Hex = hex, error = "SHA-256 mismatch")
                }
                // This exception is caught below, so a "Failed" status follows the "Corrupt" one
                // before it is rethrown.
                throw IllegalStateException("Asset ${asset.id} failed checksum validation.")
            }
            runCatching { downloader.reportAssetStatus(asset.id, "Ready", cachedBytes = file.length(), sha256Hex = hex) }
            tracker.report(file.length(), maxOf(file.length(), asset.fileSizeBytes), "Ready", false)
            return file
        } catch (e: Exception) {
            runCatching {
                downloader.reportAssetStatus(
                    asset.id,
                    "Failed",
                    cachedBytes = if (file.exists()) file.length() else 0L,
                    sha256Hex = null,
                    error = e.message,
                )
            }
            // Rethrowing ends ensureAssets too, so the assets after this one are skipped.
            throw e
        }
    }

    suspend fun ensureAssets(assets: List<AssetDef>, onProgress: DownloadProgressLambda): Boolean {
        if (assets.isEmpty()) return true
        // Each asset weighs at least 1, so a zero-size asset still moves the percentage and the
        // total is never zero. For example, sizes 300, 0 and 700 give a total of 1001, and after
        // the first asset the progress is 30%.
        val weights = assets.map { (it.fileSizeBytes).coerceAtLeast(1) }
        val totalBytes = weights.sum().coerceAtLeast(1)
        var cumulative = 0L
        assets.forEachIndexed { index, asset ->
            val weight = weights[index]
            val tracker = ProgressTracker(asset, weight, Ref.LongRef().apply { element = cumulative }, totalBytes, onProgress, index, assets)
            // Whether the asset was on disk before this run, for the "already cached" line.
            val cached = findFileById(asset.id) != null
            ensureAsset(asset, tracker)
            cumulative += weight
            onProgress(
                AssetProgress(
                    index + 1,
                    assets.size,
                    asset.id,
                    asset.assetType,
                    asset.mimeType,
                    "Ready",
                    weight,
                    weight,
                    ((cumulative.toDouble() / totalBytes) * 100).roundToInt().coerceIn(0, 100),
                    cached,
                )
            )
        }
        // Reaching here means every asset succeeded, since any failure throws instead.
        return true
    }

    /**
     * Returns null when the folder can't be listed.
     */
    fun findFileById(id: String): File? = directory.listFiles()?.firstOrNull { it.name.startsWith("$id.") && it.isFile }

    companion object {
    @JvmStatic
    fun File.sha256Hex(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        inputStream().buffered().use { stream ->
            val buffer = ByteArray(128 * 1024)
            while (true) {
                val read = stream.read(buffer)
                // Reads the file in 128 KiB chunks and stops at end of stream.
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // "%02x" writes each byte as two lowercase hex digits, so a digest is always 64
        // characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
    }
}
