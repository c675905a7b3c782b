/*
 * Deferred step that applies one playlist item to a ContentSession through applyItem, but only if
 * the session's generation still equals the one captured when the step was created.
 */
package app.animation;

import app.model.ContentManifest;
import app.model.PlaylistItemDef;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WallCommitAction extends Lambda implements Function0 {
    public final long generation;
    public final ContentSession session;
    public final ContentManifest manifest;
    public final PlaylistItemDef item;

    public WallCommitAction(long generation, ContentSession session, ContentManifest manifest, PlaylistItemDef item) {
        super(0);
        this.generation = generation;
        this.session = session;
        this.manifest = manifest;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        // Any change of generation after creation makes this a no-op.
        if (this.generation == this.session.generation) {
            this.session.applyItem(this.manifest, this.item);
        }
        return Unit.INSTANCE;
    }
}
