/*
 * A single Function1 whose behaviour is chosen by the arity code given at construction. The
 * captured target is cast according to that code, as a video view, a renderer, a step view, a
 * collection or a string.
 */
package app.animation;

import android.view.Surface;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;

import app.pairing.ui.WallStepView;

public final class MultiFunction extends Lambda implements Function1 {
    public final Object $tmp0;
    public final int $arity;

    public MultiFunction(int arity, Object target) {
        super(1);
        this.$arity = arity;
        this.$tmp0 = target;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.$arity;
        Object obj2 = this.$tmp0;
        switch (i) {
            case 0:
                final Surface surface = (Surface) obj;
                Intrinsics.checkNotNullParameter(surface, "decoderSurface");
                final VideoTextureView videoTextureView = (VideoTextureView) obj2;
                // The decoder surface is handed to the view's UI thread through post rather than
                // handled on the calling thread.
                videoTextureView.post(new ShutdownRunnable(videoTextureView, surface, 8));
                return Unit.INSTANCE;
            case 1:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "assetId");
                return ((LayoutRenderer) obj2).assetCache.findFileById(str);
            case 2:
                // Returns a filled circle for the current step index and a hollow one for every
                // other step, for a step indicator.
                return ((Number) obj).intValue() == ((WallStepView) obj2).stepIndex ? "\u25cf" : "\u25cb";
            case 3:
                // A collection that contains itself prints a placeholder instead of recursing.
                return obj == (AbstractCollection) obj2 ? "(this Collection)" : String.valueOf(obj);
            default:
                IntRange matchRange = (IntRange) obj;
                Intrinsics.checkNotNullParameter(matchRange, "it");
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(str2, "<this>");
                // IntRange is inclusive, so the end index is last + 1: the range 2..4 extracts
                // characters 2 through 4.
                return str2.subSequence(matchRange.getFirst(), matchRange.getLast() + 1).toString();
        }
    }
}
