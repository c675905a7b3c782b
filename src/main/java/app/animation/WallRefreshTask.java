/*
 * Runnable that advances a ContentSession to the next playable item once the current item's time
 * is up. It is dropped if the session's generation has changed, re-reads the session's latest
 * manifest and same-id playlist so edits since scheduling are seen, and starts the next item with
 * the transition parsed from the item that just ended.
 */
package app.animation;

import app.model.ContentManifest;
import app.model.PlaylistDef;
import app.model.PlaylistItemDef;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class WallRefreshTask implements Runnable {
    public final long generation;
    public final ContentSession session;
    public final ContentManifest manifest;
    public final PlaylistDef playlist;
    public final int index;
    public final PlaylistItemDef item;

    public WallRefreshTask(long generation, ContentSession session, ContentManifest manifest, PlaylistDef playlist, int index, PlaylistItemDef item) {
        this.generation = generation;
        this.session = session;
        this.manifest = manifest;
        this.playlist = playlist;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        long generation = this.generation;
        ContentSession contentSession = this.session;
        Intrinsics.checkNotNullParameter(contentSession, "this$0");
        ContentManifest contentManifest = this.manifest;
        Intrinsics.checkNotNullParameter(contentManifest, "$manifest");
        PlaylistDef playlistDef = this.playlist;
        PlaylistItemDef playlistItemDef = this.item;
        Intrinsics.checkNotNullParameter(playlistItemDef, "$item");
        if (generation != contentSession.generation) {
            return;
        }
        // Falls back to the captured manifest when the session has none.
        ContentManifest currentManifest = contentSession.manifest;
        if (currentManifest != null) {
            contentManifest = currentManifest;
        }
        Object match = null;
        for (Object next : contentManifest.playlists) {
            // Ids match case-insensitively; if no playlist matches, the captured definition is
            // used.
            if (((PlaylistDef) next).id.equalsIgnoreCase(playlistDef.id)) {
                match = next;
                break;
            }
        }
        PlaylistDef currentPlaylist = (PlaylistDef) match;
        if (currentPlaylist != null) {
            playlistDef = currentPlaylist;
        }
        List playableItems = ContentSession.filterPlayableItems(contentManifest, playlistDef);
        if (!playableItems.isEmpty()) {
            int lastIndex = CollectionsKt.getLastIndex(playableItems);
            int current = this.index;
            // The list may have shrunk since scheduling: index 5 with 3 playable items becomes 2.
            if (current > lastIndex) {
                current = lastIndex;
            }
            int size = playableItems.size();
            boolean loop = playlistDef.loopEnabled;
            int next = current + 1;
            if (next >= size) {
                // Past the end, a looping playlist wraps to 0 and a non-looping one stays on the
                // current index.
                next = loop ? 0 : current;
            }
            // A non-looping playlist on its last item starts nothing; a looping single-item list
            // has next equal to current but is restarted.
            if (next != current || loop) {
                contentSession.startPlaylistItem(contentManifest, playlistDef, next, true, ContentSession.parseTransition(playlistItemDef));
            }
        }
    }
}
