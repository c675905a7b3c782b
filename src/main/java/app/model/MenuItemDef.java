/*
 * Holds one menu item's display data, its list of prices and an optional promotion object, and
 * derives price views from them. findDefaultPrice picks the variant keyed "Default" or falls back
 * to the first price. getNonDefaultPrices filters that key out and sorts the rest through
 * SortComparator mode 0. getSalePrice reads salePrice from the promotion and borrows a currency
 * from the first price when the promotion has none. equals, hashCode and toString cover all
 * fourteen fields, and the nullable strings and the promotion are compared null-safely.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.common.Hashing;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MenuItemDef {
    public final String availabilityLabel;
    public final String description;
    public final String id;
    public final String imageAssetId;
    public final boolean isAvailable;
    public final boolean isVisible;
    public final String menuCategoryId;
    public final String name;
    /**
     * Entries are kept in the order given; findDefaultPrice and getSalePrice both fall back to
     * element 0, so that order matters.
     */
    public final ArrayList<PriceDef> prices;
    /**
     * May be null, in which case getSalePrice returns null.
     */
    public final JSONObject currentPromotion;
    public final int sortOrder;
    public final String soldOutMessage;
    public final boolean shouldRender;
    public final boolean soldOut;

    public MenuItemDef(String id, String menuCategoryId, String name, String description, String imageAssetId, int sortOrder, boolean isAvailable, boolean isVisible, boolean shouldRender, boolean soldOut, String availabilityLabel, String soldOutMessage, ArrayList<PriceDef> prices, JSONObject currentPromotion) {
        this.id = id;
        this.menuCategoryId = menuCategoryId;
        this.name = name;
        this.description = description;
        this.imageAssetId = imageAssetId;
        this.sortOrder = sortOrder;
        this.isAvailable = isAvailable;
        this.isVisible = isVisible;
        this.shouldRender = shouldRender;
        this.soldOut = soldOut;
        this.availabilityLabel = availabilityLabel;
        this.soldOutMessage = soldOutMessage;
        this.prices = prices;
        this.currentPromotion = currentPromotion;
    }

    /** Returns the price whose variant key is "Default", or else the first price, or null. */
    public final PriceDef findDefaultPrice() {
        // Stays null when the loop runs out without a match, and that triggers the first-element
        // fallback below.
        Object candidate;
        ArrayList priceList = this.prices;
        Iterator it = priceList.iterator();
        while (true) {
            if (!it.hasNext()) {
                candidate = null;
                break;
            }
            candidate = it.next();
            // The test ignores case, so "default" or "DEFAULT" also match; when several entries
            // match, the earliest one wins.
            if (((PriceDef) candidate).variantKey.equalsIgnoreCase("Default")) {
                break;
            }
        }
        PriceDef priceDef = (PriceDef) candidate;
        // Example: keys ["Small","Large"] return the "Small" entry, and an empty list returns
        // null.
        return priceDef == null ? (PriceDef) CollectionsKt.firstOrNull(priceList) : priceDef;
    }

    public final Pair<Double, String> getSalePrice() {
        JSONObject promotion = this.currentPromotion;
        // isNull is true both when the key is absent and when it holds JSON null, so in either
        // case there is no sale price.
        if (promotion == null || promotion.isNull("salePrice")) {
            return null;
        }
        // optString yields an empty string for a missing key, and the blank check below turns that
        // into null so the fallback runs.
        String currencyCode = promotion.optString("currencyCode");
        Intrinsics.checkNotNull(currencyCode);
        if (StringsKt.isBlank(currencyCode)) {
            currencyCode = null;
        }
        if (currencyCode == null) {
            // Example: promotion {"salePrice":4.5} with a first price in "EUR" yields (4.5,
            // "EUR"); with no prices, or a first price whose currencyCode is null, the code is "".
            PriceDef priceDef = (PriceDef) CollectionsKt.firstOrNull(this.prices);
            currencyCode = priceDef != null ? priceDef.currencyCode : null;
            if (currencyCode == null) {
                currencyCode = "";
            }
        }
        // optDouble gives NaN when salePrice is present but not numeric, so callers can get a
        // Pair holding NaN.
        return new Pair<>(Double.valueOf(promotion.optDouble("salePrice")), currencyCode);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MenuItemDef)) {
            return false;
        }
        MenuItemDef menuItemDef = (MenuItemDef) other;
        // Kotlin areEqual handles the fields that may be null; id, name and prices are called
        // directly, so they must be non-null.
        if (!this.id.equals(menuItemDef.id) || !Intrinsics.areEqual(this.menuCategoryId, menuItemDef.menuCategoryId) || !this.name.equals(menuItemDef.name) || !Intrinsics.areEqual(this.description, menuItemDef.description) || !Intrinsics.areEqual(this.imageAssetId, menuItemDef.imageAssetId) || this.sortOrder != menuItemDef.sortOrder || this.isAvailable != menuItemDef.isAvailable || this.isVisible != menuItemDef.isVisible || this.shouldRender != menuItemDef.shouldRender || this.soldOut != menuItemDef.soldOut || !Intrinsics.areEqual(this.availabilityLabel, menuItemDef.availabilityLabel) || !Intrinsics.areEqual(this.soldOutMessage, menuItemDef.soldOutMessage) || !this.prices.equals(menuItemDef.prices) || !Intrinsics.areEqual(this.currentPromotion, menuItemDef.currentPromotion)) {
            return false;
        }
        return true;
    }

    /** Returns the prices other than the "Default" variant, sorted. */
    public final List getNonDefaultPrices() {
        ArrayList nonDefault = new ArrayList();
        for (Object price : this.prices) {
            // Uses the same case-insensitive test as findDefaultPrice, so this list holds exactly
            // the prices that method would not pick by key.
            if (!((PriceDef) price).variantKey.equalsIgnoreCase("Default")) {
                nonDefault.add(price);
            }
        }
        // Returns a new sorted list and leaves prices untouched; prices that tie under the wrapped
        // comparator are ordered by variantKey, lowercased with Locale.ROOT.
        return CollectionsKt.sortedWith(nonDefault, new SortComparator(new PriceSortComparator(1), 0));
    }

    public final int hashCode() {
        // Builds the hash with the 31-multiplier scheme in the same field order that equals
        // checks; nullable fields add 0 when null.
        int idHash = this.id.hashCode() * 31;
        String category = this.menuCategoryId;
        int withName = Hashing.combine((idHash + (category == null ? 0 : category.hashCode())) * 31, 31, this.name);
        String description = this.description;
        int withDescription = (withName + (description == null ? 0 : description.hashCode())) * 31;
        String image = this.imageAssetId;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        int withFlags = (((((((((withDescription + (image == null ? 0 : image.hashCode())) * 31) + this.sortOrder) * 31) + (this.isAvailable ? 1231 : 1237)) * 31) + (this.isVisible ? 1231 : 1237)) * 31) + (this.shouldRender ? 1231 : 1237)) * 31;
        int soldOutHash = this.soldOut ? 1231 : 1237;
        String label = this.availabilityLabel;
        int withLabel = ((withFlags + soldOutHash) * 31) + (label == null ? 0 : label.hashCode());
        String message = this.soldOutMessage;
        int withMessage = (withLabel * 31) + (message == null ? 0 : message.hashCode());
        // The list hash depends on each PriceDef's hashCode and on element order.
        int withPrices = (this.prices.hashCode() + (withMessage * 31)) * 31;
        JSONObject promotion = this.currentPromotion;
        return withPrices + (promotion != null ? promotion.hashCode() : 0);
    }

    public final String toString() {
        return "MenuItemDef(id=" + this.id + ", menuCategoryId=" + this.menuCategoryId + ", name=" + this.name + ", description=" + this.description + ", imageAssetId=" + this.imageAssetId + ", sortOrder=" + this.sortOrder + ", isAvailable=" + this.isAvailable + ", isVisible=" + this.isVisible + ", shouldRender=" + this.shouldRender + ", soldOut=" + this.soldOut + ", availabilityLabel=" + this.availabilityLabel + ", soldOutMessage=" + this.soldOutMessage + ", prices=" + this.prices + ", currentPromotion=" + this.currentPromotion + ")";
    }
}
