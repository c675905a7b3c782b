/*
 * Wraps another comparator and, when it reports a tie, orders by a second key chosen by an integer
 * mode, so one class serves several element types. Mode 0 expects PriceDef, mode 1
 * PlaylistItemDef, mode 2 CodecInfo, and any other value JSONObject. Passing a different type for
 * the mode raises ClassCastException.
 */
package app.model;

import app.animation.CodecInfo;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Uses the delegate comparator first and breaks ties with a key picked by the mode.
 */
public final class SortComparator implements Comparator {
    /**
     * Fixed at construction; it selects both the tie-break key and the cast applied to both
     * arguments.
     */
    public final int mode;
    public final Comparator delegate;

    public SortComparator(Comparator comparator, int mode) {
        this.mode = mode;
        this.delegate = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        // Locale.ROOT keeps lowercasing independent of the device language, so a key like "ITEM"
        // compares the same everywhere.
        Locale locale = Locale.ROOT;
        switch (this.mode) {
            case 0:
                int priceResult = (int) this.delegate.compare(left, right);
                if (priceResult == 0) {
                    String leftKey = ((PriceDef) left).variantKey.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(leftKey, "toLowerCase(...)");
                    String rightKey = ((PriceDef) right).variantKey.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(rightKey, "toLowerCase(...)");
                    // compareValues sorts null before non-null and otherwise uses
                    // String.compareTo.
                    return ComparisonsKt.compareValues(leftKey, rightKey);
                }
                return priceResult;
            case 1:
                int compare = this.delegate.compare(left, right);
                if (compare == 0) {
                    return ComparisonsKt.compareValues(((PlaylistItemDef) left).id, ((PlaylistItemDef) right).id);
                }
                return compare;
            case 2:
                int codecResult = this.delegate.compare(left, right);
                if (codecResult == 0) {
                    // Boolean ordering puts unsupported (false) before supported (true).
                    return ComparisonsKt.compareValues(Boolean.valueOf(((CodecInfo) left).supported), Boolean.valueOf(((CodecInfo) right).supported));
                }
                return codecResult;
            default:
                int jsonResult = this.delegate.compare(left, right);
                if (jsonResult == 0) {
                    // A missing sortOrder counts as 0, so objects without it sort among those
                    // whose sortOrder is 0.
                    return ComparisonsKt.compareValues(Integer.valueOf(((JSONObject) left).optInt("sortOrder", 0)), Integer.valueOf(((JSONObject) right).optInt("sortOrder", 0)));
                }
                return jsonResult;
        }
    }
}
