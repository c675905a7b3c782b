/*
 * Immutable record binding a view to the menu content it shows: element type, the view, binding
 * and style JSON kept as strings, the selected and layout default menu ids, two scale factors and
 * an image flag. equals and hashCode both cover all nine fields, so a change to any input makes a
 * binding unequal to the previous one.
 */
package app.animation;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class LiveMenuBinding {
    public final String elementType;
    public final View view;
    public final String bindingJson;
    public final String styleJson;
    public final String selectedMenuId;
    public final String layoutDefaultMenuId;
    public final float scale;
    public final float scaleX;
    public final boolean forceImages;

    public LiveMenuBinding(String elementType, View view, String bindingJson, String styleJson, String selectedMenuId,
            String layoutDefaultMenuId, float scale, float scaleX, boolean forceImages) {
        this.elementType = elementType;
        this.view = view;
        this.bindingJson = bindingJson;
        this.styleJson = styleJson;
        this.selectedMenuId = selectedMenuId;
        this.layoutDefaultMenuId = layoutDefaultMenuId;
        this.scale = scale;
        this.scaleX = scaleX;
        this.forceImages = forceImages;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveMenuBinding)) return false;
        LiveMenuBinding that = (LiveMenuBinding) other;
        if (!Intrinsics.areEqual(elementType, that.elementType)) return false;
        // Intrinsics.areEqual defers to View.equals, which View does not override, so two bindings
        // match only for the same view instance unless a subclass defines its own equality.
        if (!Intrinsics.areEqual(view, that.view)) return false;
        if (!Intrinsics.areEqual(bindingJson, that.bindingJson)) return false;
        if (!Intrinsics.areEqual(styleJson, that.styleJson)) return false;
        if (!Intrinsics.areEqual(selectedMenuId, that.selectedMenuId)) return false;
        if (!Intrinsics.areEqual(layoutDefaultMenuId, that.layoutDefaultMenuId)) return false;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f. This
        // matches floatToIntBits in hashCode, so equal bindings hash alike.
        if (Float.compare(scale, that.scale) != 0) return false;
        if (Float.compare(scaleX, that.scaleX) != 0) return false;
        return forceImages == that.forceImages;
    }

    @Override
    public int hashCode() {
        // elementType and view are dereferenced directly, so both must be non-null or hashCode
        // throws NullPointerException. The four nullable strings contribute 0 when they are null.
        int result = elementType.hashCode();
        result = 31 * result + view.hashCode();
        result = 31 * result + (bindingJson == null ? 0 : bindingJson.hashCode());
        result = 31 * result + (styleJson == null ? 0 : styleJson.hashCode());
        result = 31 * result + (selectedMenuId == null ? 0 : selectedMenuId.hashCode());
        result = 31 * result + (layoutDefaultMenuId == null ? 0 : layoutDefaultMenuId.hashCode());
        result = 31 * result + Float.floatToIntBits(scale);
        result = 31 * result + Float.floatToIntBits(scaleX);
        return 31 * result + (forceImages ? 1231 : 1237);
    }

    @Override
    public String toString() {
        return "LiveMenuBinding(elementType=" + elementType + ", view=" + view + ", bindingJson=" + bindingJson + ", styleJson=" + styleJson + ", selectedMenuId=" + selectedMenuId + ", layoutDefaultMenuId=" + layoutDefaultMenuId + ", scale=" + scale + ", scaleX=" + scaleX + ", forceImages=" + forceImages + ")";
    }
}
