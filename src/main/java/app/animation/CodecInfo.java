/*
 * Holds one decoder candidate's two sort keys as final fields, so either comparator can order a
 * candidate list by its own key.
 */
package app.animation;

/**
 * A decoder candidate when a codec is chosen: its rank (higher first) and whether it supports the
 * format. Sorted by app.animation.SortComparator (rank) and app.model.SortComparator (supported).
 */
public final class CodecInfo {
    public final int rank;
    public final boolean supported;

    public CodecInfo(int rank, boolean supported) {
        this.rank = rank;
        this.supported = supported;
    }
}
