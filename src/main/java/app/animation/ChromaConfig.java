/*
 * Immutable value holding chroma-key settings, with equality and hashing over all five fields.
 * Floats are compared with `Float.compare` and hashed with `floatToIntBits`, so `equals` and
 * `hashCode` agree on NaN and signed zero.
 */
package app.animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

/** Chroma-key settings: key color, threshold, softness and their source. */
public final class ChromaConfig {
    public final boolean enabled;
    @NonNull public final String keyColor;
    public final float threshold;
    public final float softness;
    @NonNull public final String source;

    public ChromaConfig(boolean isKeyingEnabled, @NonNull String keyColor, float tolerance, float softness, @NonNull String source) {
        this.enabled = isKeyingEnabled;
        this.keyColor = keyColor;
        this.threshold = tolerance;
        this.softness = softness;
        this.source = source;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof ChromaConfig)) return false;
        ChromaConfig config = (ChromaConfig) other;
        if (this.enabled != config.enabled) return false;
        if (!Intrinsics.areEqual(this.keyColor, config.keyColor)) return false;
        // `Float.compare` rather than `==`: NaN equals NaN, and 0.0 differs from -0.0, matching
        // the bit-based hash below.
        if (Float.compare(this.threshold, config.threshold) != 0) return false;
        if (Float.compare(this.softness, config.softness) != 0) return false;
        if (!Intrinsics.areEqual(this.source, config.source)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the values `Boolean.hashCode` gives for true and false. Each later
        // field is folded in with multiplier 31, in declaration order.
        int result = this.enabled ? 1231 : 1237;
        result = result * 31 + this.keyColor.hashCode();
        result = Float.floatToIntBits(this.threshold) + result * 31;
        result = Float.floatToIntBits(this.softness) + result * 31;
        return this.source.hashCode() + result * 31;
    }

    @NonNull
    @Override
    public final String toString() {
        // Output lists every field in declaration order, with `threshold` holding the
        // constructor's `tolerance` argument.
        return "ChromaConfig("
            + "enabled=" + this.enabled + ", keyColor=" + this.keyColor
            + ", threshold=" + this.threshold + ", softness=" + this.softness
            + ", source=" + this.source + ")";
    }
}
