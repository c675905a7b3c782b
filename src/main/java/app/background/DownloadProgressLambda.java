/*
 * Function1 called with each AssetProgress. It builds a short status line and detail and message
 * texts from the asset label, index and count, byte sizes, stage and overall percent. During a
 * sync it also stores the percent and texts on the activity and scales the bar value. When
 * showOverlay is set, it pushes the texts and value to the loading overlay.
 */
package app.background;

import app.assets.AssetProgress;
import app.pairing.ui.ProgressOverlayView;
import ca.restomenupro.restohive.MainActivity;
import ca.restomenupro.restohive.R;
import java.util.Locale;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/** Turns asset download progress into status text and, optionally, the loading overlay. */
public final class DownloadProgressLambda extends Lambda implements Function1 {
    public final boolean syncing;
    public final MainActivity activity;
    public final boolean showOverlay;

    public DownloadProgressLambda(MainActivity mainActivity, boolean z, boolean z2) {
        super(1);
        this.activity = mainActivity;
        this.syncing = z;
        this.showOverlay = z2;
    }

    @Override
    public final Object invoke(Object obj) {
        AssetProgress progress = (AssetProgress) obj;
        MainActivity mainActivity = this.activity;
        // A MIME type starting with video/ or image/, in any letter case, gives Video or Image;
        // any other type uses the asset's own type string.
        String str = !StringsKt.startsWith(progress.mimeType, "video/", true) ? StringsKt.startsWith(progress.mimeType, "image/", true) ? "Image" : progress.assetType : "Video";
        // With a known total this shows "done / total"; a total of zero or less shows only the
        // bytes done.
        String size = progress.assetTotalBytes > 0L ? mainActivity.formatBytes(progress.assetBytes) + " / " + mainActivity.formatBytes(progress.assetTotalBytes) : mainActivity.formatBytes(progress.assetBytes);
        mainActivity.statusText = str + " " + progress.assetIndex + "/" + progress.assetCount + " \u00b7 " + progress.stage + " \u00b7 " + progress.overallPercent + "%";
        String detailPrefix = str + " " + progress.assetIndex + "/" + progress.assetCount + " \u00b7 " + size + " \u00b7 media " + progress.overallPercent + "%";
        // A cached asset reports "already cached" in place of the lower-cased stage and percent.
        String message = progress.cached ? str + " " + progress.assetIndex + "/" + progress.assetCount + ": already cached" : str + " " + progress.assetIndex + "/" + progress.assetCount + ": " + progress.stage.toLowerCase(Locale.ROOT) + " \u00b7 " + progress.overallPercent + "%";
        int progressValue = progress.overallPercent;
        if (this.syncing) {
            // While syncing, downloads fill the 10..70 part of the overall bar.
            progressValue = RangesKt.coerceIn((progress.overallPercent * 60) / 100 + 10, 10, 70);
        }
        // Only sync runs keep the raw, unscaled percent and the texts on the activity.
        if (this.syncing) {
            mainActivity.downloadPercent = progress.overallPercent;
            mainActivity.downloadDetail = detailPrefix;
            mainActivity.downloadMessage = message;
        }
        // The overlay receives the scaled bar value, while its texts still carry the unscaled
        // percent.
        if (this.showOverlay) {
            // The overlay heading depends on whether the download is part of a sync.
            String loadingDetail = mainActivity.getString(this.syncing ? R.string.loading_sync : R.string.loading_assets);
            ProgressOverlayView progressOverlayView = mainActivity.loadingOverlay;
            if (progressOverlayView != null) {
                progressOverlayView.show(loadingDetail, detailPrefix, progressValue, message);
            } else {
                // Fails with an uninitialized-property error if the overlay was never set up.
                Intrinsics.throwUninitializedPropertyAccessException("loadingOverlay");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
