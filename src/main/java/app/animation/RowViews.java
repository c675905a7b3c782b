/*
 * Bundles the thirteen views of one menu row: name and price text, the item image, promotion and
 * sold-out badges each with an image and a text, a number badge, and three LinearLayout
 * containers. equals, hashCode and toString cover every field in declaration order.
 */
package app.animation;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class RowViews {
    public final TextView name;
    public final TextView price;
    /**
     * May be null; hashCode adds 0 for it.
     */
    public final ImageView itemImage;
    public final LinearLayout promotionBadge;
    public final ImageView badgeImage;
    public final TextView badgeText;
    public final LinearLayout soldOutBadge;
    public final ImageView soldOutBadgeImage;
    public final TextView soldOutBadgeText;
    public final TextView numberBadge;
    public final LinearLayout nameCluster;
    public final LinearLayout right;
    public final LinearLayout variantColumns;

    /**
     * Stores the references as given with no null checks, so callers must pass non-null views for
     * every field but itemImage if hashCode is to work.
     */
    public RowViews(TextView name, TextView price, ImageView itemImage, LinearLayout promotionBadge, ImageView badgeImage, TextView badgeText, LinearLayout soldOutBadge, ImageView soldOutBadgeImage, TextView soldOutBadgeText, TextView numberBadge, LinearLayout nameCluster, LinearLayout right, LinearLayout variantColumns) {
        this.name = name;
        this.price = price;
        this.itemImage = itemImage;
        this.promotionBadge = promotionBadge;
        this.badgeImage = badgeImage;
        this.badgeText = badgeText;
        this.soldOutBadge = soldOutBadge;
        this.soldOutBadgeImage = soldOutBadgeImage;
        this.soldOutBadgeText = soldOutBadgeText;
        this.numberBadge = numberBadge;
        this.nameCluster = nameCluster;
        this.right = right;
        this.variantColumns = variantColumns;
    }

    /**
     * Equal only when each of the thirteen fields is equal under the views' own equals, checked in
     * declaration order; the first mismatch returns false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RowViews)) {
            return false;
        }
        RowViews rowViews = (RowViews) obj;
        if (!Intrinsics.areEqual(this.name, rowViews.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.price, rowViews.price)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.itemImage, rowViews.itemImage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.promotionBadge, rowViews.promotionBadge)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.badgeImage, rowViews.badgeImage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.badgeText, rowViews.badgeText)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.soldOutBadge, rowViews.soldOutBadge)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.soldOutBadgeImage, rowViews.soldOutBadgeImage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.soldOutBadgeText, rowViews.soldOutBadgeText)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.numberBadge, rowViews.numberBadge)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nameCluster, rowViews.nameCluster)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.right, rowViews.right)) {
            return false;
        }
        return Intrinsics.areEqual(this.variantColumns, rowViews.variantColumns);
    }

    /**
     * Folds each field's hash with the 31 multiplier. Every field but itemImage is dereferenced
     * directly, so a holder built with any other field null throws NullPointerException here,
     * while equals and toString still work.
     */
    @Override
    public final int hashCode() {
        int hash = this.name.hashCode() * 31;
        int hash2 = (this.price.hashCode() + hash) * 31;
        ImageView image = this.itemImage;
        int hash3 = (hash2 + (image == null ? 0 : image.hashCode())) * 31;
        int hash4 = (this.promotionBadge.hashCode() + hash3) * 31;
        int hash5 = (this.badgeImage.hashCode() + hash4) * 31;
        int hash6 = (this.badgeText.hashCode() + hash5) * 31;
        int hash7 = (this.soldOutBadge.hashCode() + hash6) * 31;
        int hash8 = (this.soldOutBadgeImage.hashCode() + hash7) * 31;
        int hash9 = (this.soldOutBadgeText.hashCode() + hash8) * 31;
        int hash10 = (this.numberBadge.hashCode() + hash9) * 31;
        int hash11 = (this.nameCluster.hashCode() + hash10) * 31;
        int hash12 = (this.right.hashCode() + hash11) * 31;
        return this.variantColumns.hashCode() + hash12;
    }

    @Override
    public final String toString() {
        // Each view appears through its own toString, so the text describes view objects rather
        // than what they display.
        return "RowViews(name=" + this.name + ", price=" + this.price + ", itemImage=" + this.itemImage + ", promotionBadge=" + this.promotionBadge + ", badgeImage=" + this.badgeImage + ", badgeText=" + this.badgeText + ", soldOutBadge=" + this.soldOutBadge + ", soldOutBadgeImage=" + this.soldOutBadgeImage + ", soldOutBadgeText=" + this.soldOutBadgeText + ", numberBadge=" + this.numberBadge + ", nameCluster=" + this.nameCluster + ", right=" + this.right + ", variantColumns=" + this.variantColumns + ")";
    }
}
