/*
 * Runs on a handler as a guarded, delayed step of a content session. The re-sync branch works out
 * where the timeline should be for a content key. It switches the session to that item when the
 * item differs, then queues the seek branch to land on the offset. Both branches do nothing once
 * the session is inactive or its generation has moved on, so stale posts are dropped without
 * effect.
 */
package app.animation;

import app.model.ContentManifest;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Runnable shared by two deferred actions chosen by $arity: 0 re-syncs the playing item, 1 seeks.
 * $syncGen is the generation captured when the task was posted.
 */
public final class DeferredCallback implements Runnable {
    public final int $arity;
    public final Object this$0;
    public final Object $block;
    public final long $syncGen;

    public DeferredCallback(ContentSession playbackController, long syncGen, Object block, int arity) {
        this.$arity = arity;
        this.this$0 = playbackController;
        this.$syncGen = syncGen;
        this.$block = block;
    }

    @Override
    public final void run() {
        long j = this.$syncGen;
        Object obj = this.$block;
        Object obj2 = this.this$0;
        switch (this.$arity) {
            case 0:
                ContentSession pc = (ContentSession) obj2;
                Intrinsics.checkNotNullParameter(pc, "this$0");
                String trackedId = (String) obj;
                Intrinsics.checkNotNullParameter(trackedId, "$contentKey");
                // A generation mismatch means a newer sync was posted after this one; acting here
                // would overwrite the newer state.
                if (pc.active && j == pc.generation) {
                    ContentManifest currentManifest = pc.manifest;
                    if (currentManifest != null) {
                        WallTimelineTarget resolved = ContentSession.resolvePosition(currentManifest, trackedId, pc.elapsedPlaybackMs());
                        if (resolved != null) {
                            // Ids are compared ignoring case, and the item is reapplied only when
                            // it changed, so the item already playing is not restarted.
                            if (!StringsKt.equals(pc.itemId, resolved.item.id, true)) {
                                pc.applyItem(currentManifest, resolved.item);
                                // The seek waits 80 ms after applyItem and carries the same
                                // generation, so it is dropped if another sync happens in between.
                                pc.mainHandler.postDelayed(new DeferredCallback(pc, j, resolved, 1), 80L);
                            }
                            // The next advance is scheduled whenever a position resolves, even
                            // when the item did not change.
                            pc.scheduleNextAdvance();
                        }
                    }
                }
                break;
            case 1:
                ContentSession pcSeek = (ContentSession) obj2;
                Intrinsics.checkNotNullParameter(pcSeek, "this$0");
                WallTimelineTarget targetResolved = (WallTimelineTarget) obj;
                if (pcSeek.active && j == pcSeek.generation) {
                    pcSeek.host.seekTo(targetResolved.offsetMs);
                }
                break;
        }
    }
}
