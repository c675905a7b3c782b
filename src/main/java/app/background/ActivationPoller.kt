/*
 * Drives device pairing from start to finish: it registers a pairing, shows it, then polls its
 * status every two seconds until the server reports it ready, expired or canceled. When it is
 * ready, it completes pairing, stores the returned session and resolved profile on the activity,
 * briefly shows the paired state and hands off to the activity's activation. HTTP failures become
 * a readable status line and other failures a network-error line, while cancellation is rethrown
 * so it reaches the caller.
 */
package app.background

import app.download.HttpException
import app.pairing.ui.PairingView
import app.util.PairingPayload
import ca.restomenupro.restohive.MainActivity
import ca.restomenupro.restohive.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject
import java.util.regex.Pattern

internal class ActivationPoller(
    private val activity: MainActivity,
    private val statusView: PairingView,
) {
    /**
     * The scope is checked before each wait, and delay itself throws CancellationException on
     * cancellation, which the matching catch below rethrows.
     */
    suspend fun poll(scope: CoroutineScope) {
        try {
            val pairing = activity.api.startPairing(PairingPayload.build(activity))
            statusView.showPairing(pairing)
            if (!scope.isActive) return
            delay(2000L)
            // The first status is fetched only after a two-second pause that follows showing the
            // pairing.
            var status = activity.api.pairingStatus(pairing.pairingToken)
            while (true) {
                val ready = status.readyToComplete
                val statusText = status.status
                // The second argument flags the text as an error, and it is true exactly for
                // Expired and Canceled.
                statusView.setStatus(
                    when {
                        ready -> activity.getString(R.string.pairing_ready_to_complete)
                        statusText.equals("Expired", ignoreCase = true) -> activity.getString(R.string.pairing_code_expired)
                        statusText.equals("Canceled", ignoreCase = true) -> activity.getString(R.string.pairing_canceled)
                        status.claimed -> activity.getString(R.string.pairing_linked_finalizing)
                        else -> activity.getString(R.string.pairing_waiting)
                    },
                    statusText.equals("Expired", ignoreCase = true) || statusText.equals("Canceled", ignoreCase = true),
                )
                if (ready) break
                // Expired and Canceled end polling for good and are matched ignoring case. Their
                // status text has already been shown above, flagged as an error (Retry starts anew).
                if (statusText.equals("Expired", ignoreCase = true) || statusText.equals("Canceled", ignoreCase = true)) return
                if (!scope.isActive) return
                delay(2000L)
                status = activity.api.pairingStatus(pairing.pairingToken)
            }
            // This is reached only through the break, so completion runs only after the server
            // reported readyToComplete.
            val session = activity.api.completePairing(pairing.pairingToken)
            activity.session = session
            activity.activeProfile = session.displayProfile.resolve()
            PairingView.showPaired(statusView)
            // The paired state stays on screen for 950 ms before pendingActivation is cleared and
            // completeActivation runs.
            delay(950L)
            activity.pendingActivation = null
            activity.completeActivation()
        } catch (error: HttpException) {
            val body = error.body.orEmpty()
            // Holds the first substring of the body that matches the pattern, or null if none
            // matches.
            val reference = Pattern.compile("00-[0-9a-fA-F]+-[0-9a-fA-F]+-00").matcher(body)
                .let { matcher -> if (matcher.find()) matcher.group() else null }

            // A body that is not a JSON object fails inside runCatching and yields null, and
            // otherwise the first non-blank of error, detail and title is used.
            val payload = runCatching {
                JSONObject(body).let { json ->
                    listOf("error", "detail", "title").firstNotNullOfOrNull { key ->
                        json.optString(key).takeIf { it.isNotBlank() }
                    }
                }
            }.getOrNull()

            val text = buildString {
                append("Dashboard API error")
                append(" (HTTP ${error.code})")
                // Only the first matching case is appended, for example code 404 with body
                // {"title":"Not found"} gives "Dashboard API error (HTTP 404): Not found", and a
                // plain-text body is shown with its whitespace collapsed and cut to 240
                // characters.
                when {
                    !payload.isNullOrBlank() -> append(": ${payload.take(240)}")
                    !reference.isNullOrBlank() -> append(" · Reference: $reference")
                    body.isNotBlank() -> append(": ${body.replace(Regex("\\s+"), " ").take(240)}")
                    !error.message.isNullOrBlank() -> append(": ${error.message}")
                }
            }
            statusView.setStatus(text, true)
        } catch (error: CancellationException) {
            // This must come before the generic Exception catch, or a cancelled poll would be
            // shown as a network error.
            throw error
        } catch (error: Exception) {
            // The message gets a leading space, and a null message leaves only the localized text.
            val message = error.message?.let { " $it" }.orEmpty()
            statusView.setStatus("${activity.getString(R.string.pairing_network_error)}$message", true)
        }
    }
}
