package app.animation;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

/** Forwards video size changes to the playback view; other player events are ignored. */
public final class PlaybackListener implements Player.Listener {
    public final VideoTextureView playbackView;

    /**
     * Only the view is kept; this listener holds no player reference.
     */
    public PlaybackListener(VideoTextureView videoTextureView) {
        this.playbackView = videoTextureView;
    }

    /**
     * Runs for every size report; equal sizes are not filtered here, so updateLayout sees each
     * report.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize size) {
        // The pixel ratio goes first, then width and height; reordering them changes what
        // updateLayout receives.
        this.playbackView.updateLayout(size.pixelWidthHeightRatio, size.width, size.height);
    }
}
