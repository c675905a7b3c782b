/*
 * Static helpers with no state of their own; apart from the StringBuilder passed to finish, each
 * only computes and returns a value.
 */
package app.common;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Small steps shared by the data classes' hashCode/toString and a few formulas: one hash step, the
 * tail of a toString, a checked lower-casing and a linear ramp.
 */
public final class Hashing {
    /** One hashCode step: (hash + value.hashCode()) * multiplier. */
    public static int combine(int hash, int multiplier, String value) {
        // Example: hash 1, multiplier 31 and value "a" (hash code 97) give (1 + 97) * 31 = 3038. A
        // null value throws, and the int wraps on overflow.
        return (hash + value.hashCode()) * multiplier;
    }

    /** Appends the last value and the closing text, and returns the built string. */
    public static String finish(StringBuilder sb, String value, String suffix) {
        // The builder is appended to in place, so the caller's builder also holds the result.
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /** text.toLowerCase(locale), with the null checks Kotlin puts around it. */
    public static String lowercase(Locale locale, String localeName, String text, Locale target, String expression) {
        // Only text is lowered, with target; locale and the result are only checked for null, and
        // the name strings serve as the failure message.
        Intrinsics.checkNotNullExpressionValue(locale, localeName);
        String lower = text.toLowerCase(target);
        Intrinsics.checkNotNullExpressionValue(lower, expression);
        return lower;
    }

    /** (value * scale + offset) * factor. */
    public static float ramp(float value, float scale, float offset, float factor) {
        // Example: ramp(2, 3, 1, 0.5) = (6 + 1) * 0.5 = 3.5.
        return (value * scale + offset) * factor;
    }
}
