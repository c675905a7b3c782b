/*
 * Turns a byte count for one asset into an AssetProgress and passes it to the listener. report
 * combines how far this asset has got with the shared running count in progress to get a percent
 * over the whole set. Because progress is read on each call, changes to progress.element made
 * elsewhere show up in later reports.
 */
package app.assets;

import java.util.List;

import app.model.AssetDef;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class ProgressTracker extends Lambda {
    public final AssetDef asset;

    public final long totalBytes;

    public final Ref.LongRef progress;

    public final long contentLength;

    public final Function1 listener;

    public final int index;

    public final List<AssetDef> assets;

    public ProgressTracker(AssetDef asset, long totalBytes, Ref.LongRef progress, long contentLength, Function1 listener, int index, List<AssetDef> assets) {
        super(4);
        this.asset = asset;
        this.totalBytes = totalBytes;
        this.progress = progress;
        this.contentLength = contentLength;
        this.listener = listener;
        this.index = index;
        this.assets = assets;
    }

    public final void report(Long bytesRead, Long totalHint, String stage, Boolean cached) {
        long read = bytesRead.longValue();
        long total = totalHint.longValue();
        boolean isCached = cached.booleanValue();
        AssetDef asset = this.asset;
        long effectiveTotal = total;
        // Without a known total, use the declared size, and 1 as a last resort so the division stays defined.
        if (total <= 0L) {
            effectiveTotal = asset.fileSizeBytes;
            if (effectiveTotal <= 0L) {
                effectiveTotal = 1L;
            }
        }
        // Negative reads count as 0, and the fraction is clamped, so reading past the total still
        // yields 1.0.
        long clampedRead = read < 0L ? 0L : read;
        double fraction = RangesKt.coerceIn((double) clampedRead / effectiveTotal, 0.0, 1.0);
        long totalBytes = this.totalBytes;
        long progress = this.progress.element;
        long contentLength = this.contentLength;
        // Percent is (progress.element + totalBytes * fraction) / contentLength * 100, rounded and
        // clamped; for example progress 300, totalBytes 200, fraction 0.25 and contentLength 1000
        // give (300 + 50) / 1000 * 100 = 35.
        int percent = RangesKt.coerceIn(MathKt.roundToInt((double) (progress + (long) (totalBytes * fraction)) / contentLength * 100.0), 0, 100);
        this.listener.invoke(new AssetProgress(this.index + 1, this.assets.size(), asset.id, asset.assetType, asset.mimeType, stage, clampedRead, effectiveTotal, percent, isCached));
    }
}
