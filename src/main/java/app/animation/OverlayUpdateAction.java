/*
 * One Function0 type that does two unrelated jobs, chosen by a branch fixed at construction.
 * target and payload hold that branch's objects as Object, and invoke casts them back. Each
 * constructor's pairing of branch, target and payload must therefore be kept, because a mismatch
 * fails with ClassCastException when invoke runs.
 */
package app.animation;

import app.pairing.ui.SetupStep;
import app.pairing.ui.WallStepView;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

/** Branch 0 acts on a renderer's player; branch 1 fills a setup step view. */
public final class OverlayUpdateAction extends Lambda implements Function0 {
    public final int branch;
    public final Object target;
    public final Object payload;

    public OverlayUpdateAction(LayoutRenderer renderer, ExoPlayer player, VideoTextureView playbackView) {
        super(0);
        this.branch = 0;
        this.target = renderer;
        this.payload = player;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            case 0:
                {
                    ArrayList<ExoPlayer> players = ((LayoutRenderer)this.target).players;
                    ExoPlayer player = (ExoPlayer)this.payload;
                    // clearVideoSurface() is called only while the renderer still lists the player; a removed
                    // player is left alone.
                    if (players.contains(player)) {
                        try {
                            player.clearVideoSurface();
                        } catch (Throwable t) {
                            // The failure is wrapped and dropped, so an error from
                            // clearVideoSurface never leaves invoke.
                            ResultKt.createFailure(t);
                        }
                    }
                    return Unit.INSTANCE;
                }
            // Reached for any branch other than 0; the constructors set only 0 or 1.
            default: {
                WallStepView wallStepView = (WallStepView)this.target;
                wallStepView.kickerView.setText((CharSequence)((SetupStep)this.payload).kicker);
                wallStepView.titleView.setText((CharSequence)((SetupStep)this.payload).title);
                wallStepView.bodyView.setText((CharSequence)((SetupStep)this.payload).body);
                // Joins the indexes 0 to size-1 with two spaces, after mapping each one through
                // MultiFunction; a limit of -1 means nothing is cut. Three steps give three mapped
                // parts. No steps give the empty range 0..-1 and so an empty string.
                wallStepView.actionView.setText((CharSequence)CollectionsKt.joinToString(new IntRange(0, wallStepView.steps.size() - 1), "  ", "", "", -1, "...", new MultiFunction(2, wallStepView)));
                return Unit.INSTANCE;
            }
        }
    }

    public OverlayUpdateAction(WallStepView view, SetupStep step) {
        super(0);
        this.branch = 1;
        this.target = view;
        this.payload = step;
    }
}
