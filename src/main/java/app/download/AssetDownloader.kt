/*
 * Downloads a URL into a file on the IO dispatcher, reporting bytes copied after each chunk. A 401
 * on the first request gets one retry after a token refresh; a failed refresh clears the session
 * and throws. Data streams into a sibling .part file that replaces the target only after the whole
 * copy succeeds.
 */
package app.download

import app.remote.DeviceApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AssetDownloader(
    private val client: DeviceApi,
    private val url: String,
    private val file: File,
    private val progressListener: (Long, Long) -> Unit
) {
    suspend fun download() {
        withContext(Dispatchers.IO) {
            var response = client.execute(client.buildRequest("GET", url, null, true))
            if (response.code == 401) {
                response.close()
                if (client.refreshToken()) {
                    response = client.execute(client.buildRequest("GET", url, null, true))
                } else {
                    client.authSession.clear()
                    throw HttpException(401, "Download authorization expired", null)
                }
            }
            response.use { res ->
                val body = res.body
                if (res.code !in 200..299) {
                    // This catches a 401 from the repeated request, which is not retried again.
                    if (res.code == 401) client.authSession.clear()
                    throw HttpException(res.code, "Download failed (${res.code})", body?.string())
                }
                file.parentFile?.mkdirs()
                if (body == null) {
                    throw HttpException(res.code, "Empty download body", null)
                }
                // -1 when the server does not report a length
                val totalBytes = body.contentLength()
                val tempFile = File(file.parentFile, "${file.name}.part")
                body.byteStream().use { input ->
                    tempFile.outputStream().buffered().use { output ->
                        val buffer = ByteArray(128 * 1024)
                        var copied = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read <= 0) break
                            output.write(buffer, 0, read)
                            copied += read
                            // totalBytes may be -1, so listeners see (copied, -1) when the length
                            // is unknown; copied grows by each chunk, e.g. 131072 after one full
                            // 128 KiB read.
                            progressListener(copied, totalBytes)
                        }
                    }
                }
                if (file.exists()) {
                    file.delete()
                }
                // renameTo reports failure by returning false rather than throwing, so the result
                // must be checked.
                if (!tempFile.renameTo(file)) {
                    throw IllegalStateException("Could not finalize asset download.")
                }
            }
        }
    }
}
