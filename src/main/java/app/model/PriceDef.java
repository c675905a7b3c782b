/*
 * Holds one price variant of a menu item: amount, currency code and symbol, variant key and name,
 * sort position, price mode, availability, sold-out text and an optional promotion object.
 * MenuItemDef matches variantKey against "Default" and borrows currencyCode from its first price.
 * SortComparator mode 0 breaks ties by the lowercased variantKey. equals, hashCode and toString
 * cover all ten fields.
 */
package app.model;

import org.json.JSONObject;

import app.common.Hashing;
import kotlin.jvm.internal.Intrinsics;

public final class PriceDef {
    public final JSONObject currentPromotion;
    public final String currencyCode;
    public final String currencySymbol;
    public final boolean isAvailable;
    /**
     * Compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
     */
    public final double price;
    public final String priceMode;
    public final int sortOrder;
    public final String soldOutMessage;
    /**
     * Matched case-insensitively against "Default", and lowercased with Locale.ROOT when used as a
     * sort tie-breaker.
     */
    public final String variantKey;
    public final String variantName;

    public PriceDef(double price, String currencyCode, String currencySymbol, String variantKey, String variantName, int sortOrder, String priceMode, boolean isAvailable, String soldOutMessage, JSONObject currentPromotion) {
        this.price = price;
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
        this.variantKey = variantKey;
        this.variantName = variantName;
        this.sortOrder = sortOrder;
        this.priceMode = priceMode;
        this.isAvailable = isAvailable;
        this.soldOutMessage = soldOutMessage;
        this.currentPromotion = currentPromotion;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PriceDef)) {
            return false;
        }
        PriceDef priceDef = (PriceDef) other;
        // Double.compare rather than == keeps equality consistent with the bit-based hash below.
        if (Double.compare(this.price, priceDef.price) != 0 || !Intrinsics.areEqual(this.currencyCode, priceDef.currencyCode) || !Intrinsics.areEqual(this.currencySymbol, priceDef.currencySymbol) || !Intrinsics.areEqual(this.variantKey, priceDef.variantKey) || !Intrinsics.areEqual(this.variantName, priceDef.variantName) || this.sortOrder != priceDef.sortOrder || !Intrinsics.areEqual(this.priceMode, priceDef.priceMode) || this.isAvailable != priceDef.isAvailable || !Intrinsics.areEqual(this.soldOutMessage, priceDef.soldOutMessage) || !Intrinsics.areEqual(this.currentPromotion, priceDef.currentPromotion)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folding the high and low 32 bits of the raw bits is how Double.hashCode works; for
        // example, 0.0 hashes to 0 but -0.0 does not.
        long priceBits = Double.doubleToLongBits(this.price);
        int withCode = Hashing.combine((int) (priceBits ^ (priceBits >>> 32)) * 31, 31, this.currencyCode);
        String symbol = this.currencySymbol;
        int withKey = Hashing.combine((withCode + (symbol == null ? 0 : symbol.hashCode())) * 31, 31, this.variantKey);
        String variant = this.variantName;
        int withMode = Hashing.combine((((withKey + (variant == null ? 0 : variant.hashCode())) * 31) + this.sortOrder) * 31, 31, this.priceMode);
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        int withAvailable = (withMode + (this.isAvailable ? 1231 : 1237)) * 31;
        String message = this.soldOutMessage;
        int withMessage = (withAvailable + (message == null ? 0 : message.hashCode())) * 31;
        JSONObject promotion = this.currentPromotion;
        return withMessage + (promotion != null ? promotion.hashCode() : 0);
    }

    public final String toString() {
        return "PriceDef(price=" + this.price + ", currencyCode=" + this.currencyCode + ", currencySymbol=" + this.currencySymbol + ", variantKey=" + this.variantKey + ", variantName=" + this.variantName + ", sortOrder=" + this.sortOrder + ", priceMode=" + this.priceMode + ", isAvailable=" + this.isAvailable + ", soldOutMessage=" + this.soldOutMessage + ", currentPromotion=" + this.currentPromotion + ")";
    }
}
