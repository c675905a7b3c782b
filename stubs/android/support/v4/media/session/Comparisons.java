// Stand-in for kotlin.comparisons.ComparisonsKt.compareValues.
package android.support.v4.media.session;

public final class Comparisons {
    public static int compare(Comparable a, Comparable b) {
        return kotlin.comparisons.ComparisonsKt.compareValues(a, b);
    }
}
