/*
 * Comparator whose ordering is chosen by the mode fixed at construction; each mode casts both
 * arguments to one element type, so sorting a list of another type fails with ClassCastException.
 * compareValues orders nulls before non-null values.
 */
package app.animation;

import app.model.AssetDef;
import app.model.LayoutElementDef;
import app.model.MenuItemDef;
import app.model.PlaylistItemDef;
import java.util.Comparator;
import org.json.JSONObject;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    public final int compare(Object obj, Object other) {
        switch (this.mode) {
            case 0:
                return ComparisonsKt.compareValues(((AssetDef) obj).id, ((AssetDef) other).id);
            case 1:
                return ComparisonsKt.compareValues(((AssetDef) obj).id, ((AssetDef) other).id);
            case 2:
                return ComparisonsKt.compareValues(((PlaylistItemDef) obj).sortOrder, ((PlaylistItemDef) other).sortOrder);
            case 3:
                // Arguments are swapped, so higher rank sorts first.
                return ComparisonsKt.compareValues(((CodecInfo) other).rank, ((CodecInfo) obj).rank);
            case 4:
                return ComparisonsKt.compareValues(((MenuItemDef) obj).sortOrder, ((MenuItemDef) other).sortOrder);
            case 5:
                return ComparisonsKt.compareValues(((LayoutElementDef) obj).zIndex, ((LayoutElementDef) other).zIndex);
            default:
                // Any mode other than 0 to 5 sorts JSON objects by priority, highest first,
                // reading a missing priority as 0.
                return ComparisonsKt.compareValues(((JSONObject) other).optInt("priority", 0), ((JSONObject) obj).optInt("priority", 0));
        }
    }
}
