/*
 * Immutable value describing one progress event for an asset among several: its position,
 * identity, stage, byte counts and an overall percent. ProgressTracker builds one per report and
 * hands it to a listener. equals, hashCode and toString cover all ten fields, so two events with
 * identical values compare equal.
 */
package app.assets;

import kotlin.jvm.internal.Intrinsics;

public final class AssetProgress {
    /**
     * One-based position, because ProgressTracker passes its zero-based index plus one.
     */
    public final int assetIndex;

    public final int assetCount;

    public final String assetId;

    public final String assetType;

    public final String mimeType;

    public final String stage;

    /**
     * Bytes read so far for this asset, never negative because ProgressTracker clamps it.
     */
    public final long assetBytes;

    public final long assetTotalBytes;

    /**
     * Percent across the whole set, clamped by ProgressTracker to 0 through 100.
     */
    public final int overallPercent;

    public final boolean cached;

    public AssetProgress(final int assetIndex, final int assetCount, final String assetId, final String assetType, final String mimeType, final String stage, final long assetBytes, final long assetTotalBytes, final int overallPercent, final boolean cached) {
        super();
        this.assetIndex = assetIndex;
        this.assetCount = assetCount;
        this.assetId = assetId;
        this.assetType = assetType;
        this.mimeType = mimeType;
        this.stage = stage;
        this.assetBytes = assetBytes;
        this.assetTotalBytes = assetTotalBytes;
        this.overallPercent = overallPercent;
        this.cached = cached;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AssetProgress)) {
            return false;
        }
        AssetProgress that = (AssetProgress) other;
        if (this.assetIndex != that.assetIndex) {
            return false;
        }
        if (this.assetCount != that.assetCount) {
            return false;
        }
        // Intrinsics.areEqual handles null, so two null strings count as equal.
        if (!Intrinsics.areEqual(this.assetId, that.assetId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.assetType, that.assetType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mimeType, that.mimeType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.stage, that.stage)) {
            return false;
        }
        if (this.assetBytes != that.assetBytes) {
            return false;
        }
        if (this.assetTotalBytes != that.assetTotalBytes) {
            return false;
        }
        if (this.overallPercent != that.overallPercent) {
            return false;
        }
        return this.cached == that.cached;
    }

    @Override
    public final int hashCode() {
        // Each field folds in by adding it to the running value and multiplying by 31, in the same
        // order that equals checks the fields.
        int n = (this.assetIndex * 31 + this.assetCount) * 31;
        n = app.common.Hashing.combine(n, 31, this.assetId);
        int n2 = app.common.Hashing.combine(n, 31, this.assetType);
        n2 = app.common.Hashing.combine(n2, 31, this.mimeType);
        n2 = app.common.Hashing.combine(n2, 31, this.stage);
        long l = this.assetBytes;
        // A long folds to an int by XORing its high and low halves; for example 4294967297 (high
        // 1, low 1) gives 4294967296, whose int cast is 0.
        n2 = (n2 + (int) (l ^ l >>> 32)) * 31;
        l = this.assetTotalBytes;
        n2 = (n2 + (int) (l ^ l >>> 32)) * 31;
        n2 = (n2 + this.overallPercent) * 31;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        n = n2 + (this.cached ? 1231 : 1237);
        return n;
    }

    @Override
    public final String toString() {
        return "AssetProgress(assetIndex=" + this.assetIndex + ", assetCount=" + this.assetCount + ", assetId=" + this.assetId + ", assetType=" + this.assetType + ", mimeType=" + this.mimeType + ", stage=" + this.stage + ", assetBytes=" + this.assetBytes + ", assetTotalBytes=" + this.assetTotalBytes + ", overallPercent=" + this.overallPercent + ", cached=" + this.cached + ')';
    }
}
