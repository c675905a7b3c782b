/*
 * Listens to one ExoPlayer, records a readable message for each playback error in the owner's
 * playerErrors map, and retries once through a delayed DelayedReleaseTask. playerErrors and
 * playerCounters are IdentityHashMaps on the owner keyed by the player instance, so the state
 * belongs to that player object. Reaching the ready state clears the stored message but leaves the
 * retry counter untouched.
 */
package app.animation;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.IdentityHashMap;

public final class PlaybackErrorRetrier implements Player.Listener {
    public final LayoutRenderer owner;
    public final ExoPlayer mediaItem;
    public final long sequenceStartMs;
    /**
     * Passed unchanged to DelayedReleaseTask along with sequenceStartMs; this class reads neither
     * for anything else.
     */
    public final boolean retryEnabled;

    public PlaybackErrorRetrier(LayoutRenderer layoutRenderer, ExoPlayer playerControl, long sequenceStartMs, boolean retryEnabled) {
        this.owner = layoutRenderer;
        this.mediaItem = playerControl;
        this.sequenceStartMs = sequenceStartMs;
        this.retryEnabled = retryEnabled;
    }

    @Override public final void onPlaybackStateChanged(int state) {
        // State 3 is Player.STATE_READY: playback has recovered, so the stale error message is
        // dropped.
        if (state == 3) {
            this.owner.playerErrors.remove(this.mediaItem);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException exception) {
        IdentityHashMap counters = this.owner.playerCounters;
        ExoPlayer playerControl = this.mediaItem;
        Integer num = (Integer) counters.get(playerControl);
        
        // A player with no entry yet counts as zero retries.
        int retryCount = (num == null ? Integer.valueOf(0) : num).intValue();
        IdentityHashMap errors = this.owner.playerErrors;
        String errorCodeDescription = getErrorCodeDescription(exception.errorCode);
        String errorMessage = exception.getMessage();
        if (errorMessage == null) {
            errorMessage = "Playback error";
        }
        // Recorded before the retry check, so every error overwrites the message, including errors
        // after the retry is used up, e.g. "ERROR_CODE_IO_BAD_HTTP_STATUS: " followed by the
        // exception text.
        errors.put(playerControl, errorCodeDescription + ": " + errorMessage);
        
        // A player is retried at most once
        if (retryCount >= 1) {
            // Trace: the first error finds no counter, stores 1 and posts the retry; a second
            // error reads 1 and only updates the message.
            return;
        }
        
        // The counter is bumped before posting, so an error that arrives before the delayed task
        // runs does not schedule a second retry.
        this.owner.playerCounters.put(this.mediaItem, retryCount + 1);
        // The task receives this listener itself and runs 1500 ms later on the owner's handler.
        this.owner.handler.postDelayed(new DelayedReleaseTask(
            this.owner,
            this.mediaItem,
            this,
            this.sequenceStartMs,
            this.retryEnabled
        ), 1500L);
    }

    /**
     * Maps Media3 PlaybackException error codes to their constant names. Codes without a case
     * become "custom error code" from 1000000 upward and "invalid error code" below that, which
     * covers 0 and -1.
     */
    private String getErrorCodeDescription(int errorCode) {
        switch (errorCode) {
            case -110: return "ERROR_CODE_CONTENT_ALREADY_PLAYING";
            case -109: return "ERROR_CODE_END_OF_PLAYLIST";
            case -108: return "ERROR_CODE_SETUP_REQUIRED";
            case -107: return "ERROR_CODE_SKIP_LIMIT_REACHED";
            case -106: return "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
            case -105: return "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
            case -104: return "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
            case -103: return "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
            case -102: return "ERROR_CODE_AUTHENTICATION_EXPIRED";
            case -100: return "ERROR_CODE_DISCONNECTED";
            case -6: return "ERROR_CODE_NOT_SUPPORTED";
            case -4: return "ERROR_CODE_PERMISSION_DENIED";
            case -3: return "ERROR_CODE_BAD_VALUE";
            case -2: return "ERROR_CODE_INVALID_STATE";
            case 1000: return "ERROR_CODE_UNSPECIFIED";
            case 1001: return "ERROR_CODE_REMOTE_ERROR";
            case 1002: return "ERROR_CODE_BEHIND_LIVE_WINDOW";
            case 1003: return "ERROR_CODE_TIMEOUT";
            case 1004: return "ERROR_CODE_FAILED_RUNTIME_CHECK";
            case 2000: return "ERROR_CODE_IO_UNSPECIFIED";
            case 2001: return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case 2002: return "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
            case 2003: return "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
            case 2004: return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            case 2005: return "ERROR_CODE_IO_FILE_NOT_FOUND";
            case 2006: return "ERROR_CODE_IO_NO_PERMISSION";
            case 2007: return "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
            case 2008: return "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
            case 3002: return "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
            case 3003: return "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
            case 3004: return "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
            case 3001: return "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
            case 4001: return "ERROR_CODE_DECODER_INIT_FAILED";
            case 4002: return "ERROR_CODE_DECODER_QUERY_FAILED";
            case 4003: return "ERROR_CODE_DECODING_FAILED";
            case 4004: return "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
            case 4005: return "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
            case 4006: return "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
            case 5001: return "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
            case 5002: return "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
            case 5003: return "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
            case 5004: return "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
            case 6000: return "ERROR_CODE_DRM_UNSPECIFIED";
            case 6001: return "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
            case 6002: return "ERROR_CODE_DRM_PROVISIONING_FAILED";
            case 6003: return "ERROR_CODE_DRM_CONTENT_ERROR";
            case 6004: return "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
            case 6005: return "ERROR_CODE_DRM_DISALLOWED_OPERATION";
            case 6006: return "ERROR_CODE_DRM_SYSTEM_ERROR";
            case 6007: return "ERROR_CODE_DRM_DEVICE_REVOKED";
            case 6008: return "ERROR_CODE_DRM_LICENSE_EXPIRED";
            case 7000: return "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
            case 7001: return "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
            default: return errorCode >= 1000000 ? "custom error code" : "invalid error code";
        }
    }
}
