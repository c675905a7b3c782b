/*
 * Per-player frame listener: just before each video frame is rendered, it stores that frame's
 * presentation time, release time and format frame rate under the player in the renderer's
 * `pendingPlayerState` map.
 */
package app.animation;

import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

/** Records frame timing of the next rendered frame for one player. */
public final class FormatListener implements VideoFrameMetadataListener {
    public final LayoutRenderer owner;
    public final ExoPlayer key;

    public FormatListener(LayoutRenderer owner, ExoPlayer player) {
        this.owner = owner;
        this.key = player;
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs,
        long releaseTimeNs, @NonNull Format videoFormat, @Nullable MediaFormat format) {
        LayoutRenderer owner = this.owner;
        ExoPlayer key = this.key;
        // `put` replaces the previous snapshot, so the map holds only the latest frame per player.
        // Media3 reports an unknown frame rate as `Format.NO_VALUE` (-1).
        owner.pendingPlayerState.put(key, new WallFrameTimingSnapshot(
            presentationTimeUs, releaseTimeNs, videoFormat.frameRate
        ));
    }
}
