/*
 * Builds string keys from item or codec fields, with one Function1 class serving three shared
 * instances. invoke picks a builder by the mode fixed at construction. The two MenuItemDef
 * builders join fields with ':' and start each price entry with ';', writing null strings as empty
 * text.
 */
package app.animation;

import app.model.MenuItemDef;
import app.model.PriceDef;

import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Three key builders selected by mode: 0 builds an availability key from a MenuItemDef, 1 builds a
 * full display key from a MenuItemDef, and any other mode builds a key from a media3 MediaCodecInfo.
 */
public final class ItemKeyEncoder extends Lambda implements Function1 {
    /**
     * Mode 0: item id, availability and sold-out message, then for each entry of
     * getNonDefaultPrices its variant key, availability and sold-out message.
     */
    public static final ItemKeyEncoder SHORT_KEY;
    /**
     * Mode 1: id, name, image asset, availability and sold-out message, then every entry of prices
     * with its variant, price, currency, price mode, availability, sold-out message and promotion,
     * then the item promotion.
     */
    public static final ItemKeyEncoder FULL_KEY;
    /**
     * Mode 2: codec name, softwareOnly flag and vendor.
     */
    public static final ItemKeyEncoder CODEC_KEY;

    public final int mode;

    static {
        // The first argument is the Function1 arity passed to Lambda; only the second selects the
        // builder.
        SHORT_KEY = new ItemKeyEncoder(1, 0);
        FULL_KEY = new ItemKeyEncoder(1, 1);
        CODEC_KEY = new ItemKeyEncoder(1, 2);
    }

    public ItemKeyEncoder(int arity, int mode) {
        super(arity);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any mode other than 0 or 1 falls to the codec builder, so the argument must match the
        // mode or the cast throws ClassCastException.
        switch (mode) {
            case 0: {
                MenuItemDef item = (MenuItemDef) obj;
                // Rejects a null item before any field is read.
                Intrinsics.checkNotNullParameter(item, "item");
                StringBuilder sb = new StringBuilder();
                sb.append(item.id);
                sb.append(':');
                sb.append(item.isAvailable);
                sb.append(':');
                String soldOutMessage = item.soldOutMessage;
                // A null message and an empty one append the same text, so both give the same key.
                sb.append(soldOutMessage == null ? "" : soldOutMessage);
                // For an item whose id prints as 7, available, with no message and one non-default
                // price L that is unavailable with message Out, the key is 7:true:;L:false:Out.
                for (PriceDef priceDef : (java.util.List<PriceDef>) item.getNonDefaultPrices()) {
                    sb.append(';');
                    sb.append(priceDef.variantKey);
                    sb.append(':');
                    sb.append(priceDef.isAvailable);
                    sb.append(':');
                    String priceSoldOutMessage = priceDef.soldOutMessage;
                    if (priceSoldOutMessage == null) {
                        priceSoldOutMessage = "";
                    }
                    sb.append(priceSoldOutMessage);
                }
                String key = sb.toString();
                Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
                return key;
            }
            case 1: {
                MenuItemDef item = (MenuItemDef) obj;
                Intrinsics.checkNotNullParameter(item, "item");
                StringBuilder sb = new StringBuilder();
                sb.append(item.id);
                sb.append(':');
                sb.append(item.name);
                sb.append(':');
                String imageAssetId = item.imageAssetId;
                sb.append(imageAssetId == null ? "" : imageAssetId);
                sb.append(':');
                sb.append(item.isAvailable);
                sb.append(':');
                String soldOutMessage = item.soldOutMessage;
                sb.append(soldOutMessage == null ? "" : soldOutMessage);
                // Entries are written in list order, so the same prices in another order give a
                // different key.
                for (PriceDef priceDef : (java.util.List<PriceDef>) item.prices) {
                    sb.append(';');
                    sb.append(priceDef.variantKey);
                    sb.append(':');
                    String variantName = priceDef.variantName;
                    if (variantName == null) {
                        variantName = "";
                    }
                    sb.append(variantName);
                    sb.append(':');
                    sb.append(priceDef.price);
                    sb.append(':');
                    sb.append(priceDef.currencyCode);
                    sb.append(':');
                    String currencySymbol = priceDef.currencySymbol;
                    if (currencySymbol == null) {
                        currencySymbol = "";
                    }
                    sb.append(currencySymbol);
                    sb.append(':');
                    sb.append(priceDef.priceMode);
                    sb.append(':');
                    sb.append(priceDef.isAvailable);
                    sb.append(':');
                    String priceSoldOutMessage = priceDef.soldOutMessage;
                    if (priceSoldOutMessage == null) {
                        priceSoldOutMessage = "";
                    }
                    sb.append(priceSoldOutMessage);
                    sb.append(':');
                    JSONObject pricePromotion = priceDef.currentPromotion;
                    // Promotions enter as their JSONObject.toString text; an absent promotion
                    // leaves the entry ending in its last ':'.
                    String pricePromotionText = pricePromotion != null ? pricePromotion.toString() : null;
                    sb.append(pricePromotionText != null ? pricePromotionText : "");
                }
                // The ':promo=' marker follows all price entries, so the item promotion text is
                // not read as part of the last price entry.
                sb.append(":promo=");
                JSONObject itemPromotion = item.currentPromotion;
                String itemPromotionText = itemPromotion != null ? itemPromotion.toString() : null;
                if (itemPromotionText == null) {
                    itemPromotionText = "";
                }
                sb.append(itemPromotionText);
                String key = sb.toString();
                Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
                return key;
            }
            default: {
                androidx.media3.exoplayer.mediacodec.MediaCodecInfo codecInfo = (androidx.media3.exoplayer.mediacodec.MediaCodecInfo) obj;
                Intrinsics.checkNotNullParameter(codecInfo, "info");
                // The codec key is the codec name, followed by the software and vendor fields in
                // brackets.
                return codecInfo.name + "[software=" + codecInfo.softwareOnly + ",vendor=" + codecInfo.vendor + "]";
            }
        }
    }
}
