/*
 * Deferred callback that reschedules the automatic advance for one playlist item on a
 * ContentSession. It acts only if the session still has the generation captured at creation and is
 * not active, so callbacks from a superseded load do nothing. It cancels the session's pending
 * Runnable and, unless the playlist has exactly one playable item, posts a WallRefreshTask to the
 * session's main handler after the item's duration.
 */
package app.animation;

import android.os.Handler;
import app.model.ContentManifest;
import app.model.PlaylistDef;
import app.model.PlaylistItemDef;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DelayedRefreshAction extends Lambda implements Function0 {
    public final long generation;
    public final ContentSession session;
    public final ContentManifest manifest;
    public final PlaylistDef playlist;
    public final int index;
    public final PlaylistItemDef item;

    public DelayedRefreshAction(long generation, ContentSession session, ContentManifest manifest, PlaylistDef playlist, int index, PlaylistItemDef item) {
        super(0);
        this.generation = generation;
        this.session = session;
        this.manifest = manifest;
        this.playlist = playlist;
        this.index = index;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        long generation = this.generation;
        ContentSession contentSession = this.session;
        if (generation == contentSession.generation && !contentSession.active) {
            Runnable runnable = contentSession.pendingTask;
            Handler handler = contentSession.mainHandler;
            if (runnable != null) {
                // Removing the old task first keeps at most one queued advance per session;
                // pendingTask is cleared even when nothing new gets posted.
                handler.removeCallbacks(runnable);
            }
            contentSession.pendingTask = null;
            PlaylistDef playlistDef = this.playlist;
            ContentManifest contentManifest = this.manifest;
            // A playlist with a single playable item gets no advance timer at all.
            if (ContentSession.filterPlayableItems(contentManifest, playlistDef).size() != 1) {
                // The new task captures the session's generation now, which the check above has
                // just shown equals this.generation.
                WallRefreshTask wallRefreshTask = new WallRefreshTask(contentSession.generation, contentSession, contentManifest, playlistDef, this.index, this.item);
                contentSession.pendingTask = wallRefreshTask;
                handler.postDelayed(wallRefreshTask, ContentSession.itemDurationMs(contentManifest, this.item));
            }
        }
        return Unit.INSTANCE;
    }
}
