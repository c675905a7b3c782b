/*
 * Download callback that takes bytes read and total bytes and forwards them to
 * ProgressTracker.report with stage "Downloading" and cached set to false.
 */
package app.assets;

import app.model.AssetDef;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

public final class ProgressReportLambda extends Lambda implements Function2 {
    public final ProgressTracker downloader;

    public final AssetDef asset;

    public ProgressReportLambda(ProgressTracker downloader, AssetDef asset) {
        super(2);
        this.downloader = downloader;
        this.asset = asset;
    }

    @Override
    public final Object invoke(Object bytesRead, Object totalBytes) {
        // Both arguments arrive as Number, so any boxed numeric type is accepted and widened to
        // long.
        long read = ((Number) bytesRead).longValue();
        long total = ((Number) totalBytes).longValue();
        // An unknown total falls back to the asset's declared size.
        this.downloader.report(read, total <= 0L ? this.asset.fileSizeBytes : total, "Downloading", false);
        return Unit.INSTANCE;
    }
}
