/*
 * Immutable pairing of an ExoPlayer with a VideoTextureView, equal only when both members are
 * equal.
 */
package app.animation;

import androidx.media3.exoplayer.ExoPlayer;

public final class TransparentVideoOutput {
    public final ExoPlayer player;
    public final VideoTextureView view;

    public TransparentVideoOutput(ExoPlayer player, VideoTextureView view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransparentVideoOutput)) {
            return false;
        }
        TransparentVideoOutput transparentVideoOutput = (TransparentVideoOutput) obj;
        // Both fields are dereferenced, so equals and hashCode throw NullPointerException if
        // either one was built as null.
        if (!this.player.equals(transparentVideoOutput.player) || !this.view.equals(transparentVideoOutput.view)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is the player hash times 31 plus the view hash; e.g. hashes 2 and 5 give 67.
        return (this.player.hashCode() * 31) + this.view.hashCode();
    }

    @Override
    public final String toString() {
        return "TransparentVideoOutput(player=" + this.player + ", view=" + this.view + ")";
    }
}
