/*
 * Renders a list of menu items as native Android views inside a clipping frame and, when
 * auto-scroll is on, moves the whole list across the viewport by translating it. setItems
 * normalizes and clamps a large set of display options into fields. It then does one of three
 * things: returns at once, rebinds the existing rows, or clears the content and rebuilds it
 * through buildMenuItems, which creates one row per item and passes it to bindItemView for text,
 * prices, badges, variants and image. For an auto-scroll rebuild the content is hidden and a
 * runnable is posted with a fresh scrollToken; measureAndScroll later measures the laid-out grid,
 * stores contentSize, viewportSize, scrollRange and snap points, restores the saved progress and
 * calls applyTranslation. These scroll fields are shared with resetScrollState, which removes the
 * frame callback and zeroes them, and the token is bumped on each auto-scroll rebuild, on attach
 * with a grid, and on detach.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.MenuItemDef;
import app.model.PriceDef;

import ca.restomenupro.restohive.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;
import kotlin.collections.SetsKt;

/**
 * A FrameLayout that clips its single child, the content LinearLayout, so rows translated past the
 * viewport edge are hidden. All configuration lives in public mutable fields: setItems overwrites
 * them on every call and the bind methods read them.
 */
public final class MenuGridView extends FrameLayout {
    public static final int ZERO = 0;

    /**
     * Top margin of the variants container before the image overlap is subtracted; setItems clamps
     * it to -500..500, so a negative value pulls the variants up toward the item row.
     */
    public float labelOffset;
    /**
     * Media asset for the sold-out badge icon. It is null when given blank or as the text "null",
     * and then styleSoldOutBadge falls back to the soldOutText label.
     */
    public String soldOutBadgeAssetId;
    public float soldOutBadgeStrokeWidth;
    /**
     * When non-null, bindPromoBadge uses this instead of each promotion's own badge media id, so
     * every promo badge shows the same image.
     */
    public String promoBadgeAssetOverride;
    /**
     * Pause before scrolling, in milliseconds; setItems derives it from seconds clamped to 0..10,
     * so 2.5 s gives 2500.
     */
    public long autoScrollDelayMs;
    public long scrollStartNanos;
    /**
     * Callback registered with Choreographer for frame-driven scrolling; resetScrollState
     * unregisters it and sets this field to null.
     */
    public FrameSyncCallback frameCallback;
    /**
     * Grid built by the last rebuild; measureAndScroll returns without doing anything while it is
     * null.
     */
    public LinearLayout gridLayout;
    /**
     * Length of the grid along the flow axis as measured by measureAndScroll; applyTranslation
     * does nothing while this or viewportSize is 1 pixel or less.
     */
    public float contentSize;
    /**
     * viewportSize + contentSize, and never below 2: the distance the content travels from fully
     * outside one edge to fully outside the other.
     */
    public float scrollRange;
    public float viewportSize;
    /**
     * Current position in 0..scrollRange; applyTranslation maps it to a translation on the flow
     * axis.
     */
    public float scrollOffset;
    public float promoBadgeStrokeWidth;
    public long scrollStartTime;
    /**
     * Generation counter. Auto-scroll rebuilds in setItems, onAttachedToWindow and
     * onDetachedFromWindow each increment it, so a token captured for an earlier posted task no
     * longer equals the current value.
     */
    public long scrollToken;
    /**
     * Fraction 0..1 of scrollRange carried across a rebuild; measureAndScroll turns it back into
     * scrollOffset and then resets it to 0.
     */
    public float scrollProgress;
    public int imageStrokeColor;
    public float imageStrokeWidth;
    public float imageCornerRadius;
    public boolean autoScroll;
    public boolean showImages;
    public boolean alwaysShowPrice;
    public boolean showCountBadge;
    public boolean boldTitle;
    /**
     * Maps an asset id to a file. loadDrawable casts the result to File and treats null, a missing
     * file or an empty file as no image.
     */
    public final MultiFunction mediaResolver;
    /**
     * Vertical when constructed; setItems makes it horizontal for horizontal flow. This view is
     * the one that gets translated.
     */
    public final LinearLayout content;
    public float gap = 40.0F;
    /**
     * Ids of the items from the last rebuild, compared with equals in setItems to decide whether
     * the existing rows can be reused.
     */
    public Object itemKeys = CollectionsKt.emptyList();
    /**
     * Pipe-joined snapshot of the layout-affecting options from the last rebuild; any mismatch
     * forces a full rebuild.
     */
    public String itemsSignature = "";
    /**
     * Per-item short key strings from the last rebuild; a change forces a full rebuild.
     */
    public String labelSignature = "";
    /**
     * Per-item full key strings. When only this differs, setItems rebinds the existing rows
     * instead of rebuilding them.
     */
    public String scrollSignature = "";
    public String labelPosition = "Left";
    public String titleFont = "Arial";
    public String priceFont = "Arial";
    public boolean boldPrice = true;
    public float priceTextSize = 48.0F;
    public float itemSpacing = 6.0F;
    public float optionSpacing = 4.0F;
    public float variantsIndent = 2.0F;
    public float columnGap = 8.0F;
    public String dividerStyle = "None";
    /**
     * Replaces the name and price colors of unavailable items and variants, including their sale
     * and struck-through prices.
     */
    public int unavailableColor = Color.rgb(239, 68, 68);
    public String soldOutMode = "Text";
    public String soldOutText = "SOLD OUT";
    public int soldOutBadgeColor = Color.rgb(220, 38, 38);
    public int soldOutBadgeTextColor = Color.WHITE;
    public int soldOutBadgeStrokeColor = Color.WHITE;
    public float soldOutBadgeCornerRadius = 8.0F;
    /**
     * Label text size as a fraction of the row text size; setItems stores the percent divided by
     * 100, clamped to 0.2..2.5.
     */
    public float soldOutBadgeScale = 0.55F;
    /**
     * Alpha for unavailable rows and their images; the percent divided by 100, clamped to 0.1..1.
     */
    public float unavailableAlpha = 0.78F;
    public boolean promoBadgesEnabled = true;
    /**
     * "Inline" separates a struck-through original price from the sale price with two spaces,
     * "Stacked" with a newline.
     */
    public String priceLayout = "Inline";
    public String textAlign = "Left";
    public String optionLayout = "Right";
    public String flowDirection = "Vertical";
    public String scrollDirection = "Up";
    /**
     * Sorted edge positions inside the content, computed by measureAndScroll and emptied whenever
     * scroll state is reset.
     */
    public List snapPoints = CollectionsKt.emptyList();
    public int salePriceColor = Color.rgb(34, 197, 94);
    public int originalPriceColor = Color.rgb(148, 163, 184);

    // Badge globali (default + overridable per item)
    public String promoBadgePlacement = "BeforePrice";
    /**
     * "BeforePrice" puts the promo badge at the start of the price row; "AfterName" puts it right
     * after the title, before the sold-out badge.
     */
    public int promoBadgeColor = Color.rgb(245, 158, 11);
    public int promoBadgeTextColor = Color.rgb(17, 24, 39);
    public int promoBadgeStrokeColor = Color.WHITE;
    public float promoBadgeCornerRadius = 8.0F;
    public float promoBadgeScale = 0.55F;

    public int variantNameColor = Color.WHITE;
    public int variantPriceColor = Color.WHITE;

    public String variantLayout = "Rows";
    /**
     * Number shown in the count badge of the first row; each later row adds its index. Clamped to
     * 0..9999.
     */
    public int startIndex = 1;
    public int countBadgeColor = Color.rgb(255, 122, 0);
    public int countTextColor = Color.WHITE;

    public float imageSize = 96.0F;
    /**
     * Fraction digits for prices, clamped to 0..2 in setItems and again in formatPrice.
     */
    public int decimals = 2;

    /**
     * Keyed by "assetId@sizePx". It holds ConstantState so that each cache hit yields a new
     * Drawable instance for a separate view. Entries are only ever added.
     */
    public final LinkedHashMap<String, Drawable.ConstantState> drawableCache = new LinkedHashMap<>();

    /**
     * The content column clips nothing, so its children can extend while translated. This frame
     * clips both children and padding, so only the viewport area shows.
     */
    public MenuGridView(MainActivity activity, MultiFunction mediaResolver) {
        super(activity);
        this.mediaResolver = mediaResolver;

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        linearLayout.setClipChildren(false);

        this.content = linearLayout;

        this.setClipChildren(true);
        this.setClipToPadding(true);

        // Width matches the frame and height wraps the content; setItems replaces these params
        // according to the flow direction.
        this.addView(this.content, new FrameLayout.LayoutParams(-1, -2));
    }

    /**
     * Adds a square image; it does nothing when imageView is null, which happens when images are
     * off. Vertical placement (Top/Bottom) centers it with half the spacing above and below.
     * Otherwise it gets half the spacing at start and the full spacing at end, so a spacing of 9
     * gives margins of 4 and 9.
     */
    public static final void addItemImage(ImageView imageView, int size, int spacing, LinearLayout container, boolean vertical) {
        if (imageView == null) {
            return;
        }
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size, size);
        if (vertical) {
            imgParams.gravity = Gravity.CENTER_HORIZONTAL;
            imgParams.bottomMargin = imgParams.topMargin = spacing / 2;
        } else {
            imgParams.setMarginStart(spacing / 2);
            imgParams.setMarginEnd(spacing);
        }
        container.addView(imageView, imgParams);
    }

    /**
     * Stacks the title row over the price row for the BelowText option layout, aligning the column
     * per textAlign. The price row sits 0.35 × columnGap below the title, so a gap of 20 gives 7
     * px; negative results clamp to 0.
     */
    public static final LinearLayout wrapInColumn(MenuGridView view, LinearLayout titleRow, LinearLayout priceRow) {
        LinearLayout col = new LinearLayout(view.getContext());
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Intrinsics.areEqual(view.textAlign, "Center") ? Gravity.CENTER_HORIZONTAL
                : Intrinsics.areEqual(view.textAlign, "Right") ? Gravity.END : Gravity.START);
        col.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(-1, -2);
        int stackedGap = (int) (view.columnGap * 0.35F);
        priceParams.topMargin = stackedGap < 0 ? 0 : stackedGap;
        col.addView(priceRow, priceParams);
        return col;
    }

    /**
     * Puts wrapper at insertIndex of target, and also works when wrapper is already inside target.
     * Example: target has 4 children, wrapper is at 1, insertIndex is 3. Removing the wrapper
     * shifts the later slots, so targetIndex becomes 2 and maxIndex 3, and it is re-added at 2,
     * just before the view that was at 3. If the computed slot equals the current one, it returns
     * without touching anything.
     */
    public static void moveWrapperTo(LinearLayout wrapper, LinearLayout target, int insertIndex) {
        ViewParent parent = wrapper.getParent();
        ViewGroup oldParent = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        int currentIndex = oldParent == target ? target.indexOfChild(wrapper) : -1;
        // Se il wrapper e' gia' nel target prima della posizione, l'indice scala di uno
        int targetIndex = oldParent == target && currentIndex >= 0 && currentIndex < insertIndex
                ? insertIndex - 1
                : insertIndex;
        // When the wrapper is already inside, removing it shrinks the child count, so the highest
        // valid insertion index is one less.
        int maxIndex = target.getChildCount() - (oldParent == target && currentIndex >= 0 ? 1 : 0);
        int safeIdx = RangesKt.coerceIn(targetIndex, 0, maxIndex < 0 ? 0 : maxIndex);
        if (oldParent == target && currentIndex == safeIdx) {
            return;
        }
        if (oldParent != null) {
            oldParent.removeView(wrapper);
        }
        // Re-adding always attaches fresh wrap-content params, so callers must set margins after
        // this call.
        target.addView(wrapper, safeIdx, new LinearLayout.LayoutParams(-2, -2));
    }

    /**
     * Trims and compares without regard to case, so " TOP " gives "Top". Anything unrecognised,
     * including an empty string, becomes "Left".
     */
    public static String normalizeLabelPosition(String position) {
        String normalized = StringsKt.trim((CharSequence) position).toString().toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "right":
                return "Right";
            case "top":
                return "Top";
            case "bottom":
                return "Bottom";
            default:
                return "Left";
        }
    }

    /**
     * Returns the trimmed value for key. It returns null when the object is null, the key is
     * missing or JSON null, the value is empty, or the value is the text "null" in any case.
     */
    public static String optText(JSONObject object, String key) {
        if (object != null && !object.isNull(key)) {
            String value = StringsKt.trim((CharSequence) object.optString(key)).toString();
            if (value.length() > 0 && !value.equalsIgnoreCase("null")) {
                return value;
            }
        }
        return null;
    }

    /**
     * Builds a standalone promo badge for a variant and appends it to container. This only happens
     * when badges are enabled, the variant has a current promotion, and bindPromoBadge leaves the
     * badge visible. dealText takes precedence over badgeText as the label text.
     */
    public static final void addPromoBadge(MenuGridView view, LinearLayout container, PriceDef variant, float textSize) {
        LinearLayout badge = null;
        if (view.promoBadgesEnabled) {
            JSONObject promotion = variant.currentPromotion;
            if (promotion != null) {
                LinearLayout wrapper = new LinearLayout(view.getContext());
                wrapper.setOrientation(0);
                wrapper.setGravity(17);
                ImageView icon = new ImageView(view.getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                TextView label = new TextView(view.getContext());
                label.setGravity(17);
                label.setMaxLines(1);
                label.setIncludeFontPadding(false);
                wrapper.addView(icon);
                wrapper.addView(label);
                String assetId = optText(promotion, "badgeMediaAssetId");
                String code = optText(promotion, "badgeCode");
                String dealText = optText(promotion, "dealText");
                view.bindPromoBadge(wrapper, icon, label, promotion, assetId, code,
                        dealText == null ? optText(promotion, "badgeText") : dealText, textSize);
                if (wrapper.getVisibility() == 0) {
                    badge = wrapper;
                }
            }
        }
        if (badge == null) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        // The leading margin scales as 0.2 × textSize but never drops below 3 dp.
        params.setMarginStart(Math.max((int) (textSize * 0.2F), view.dpToPx(3)));
        container.addView(badge, params);
    }

    /**
     * Appends a sold-out badge only when the variant is unavailable and the current mode shows
     * badges; styleSoldOutBadge styles it at the given size.
     */
    public static final void addSoldOutBadge(boolean showBadge, MenuGridView view, LinearLayout container, boolean unavailable, float textSize) {
        if (unavailable && showBadge) {
            LinearLayout wrapper = new LinearLayout(view.getContext());
            wrapper.setOrientation(0);
            wrapper.setGravity(17);
            ImageView icon = new ImageView(view.getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            TextView label = new TextView(view.getContext());
            label.setGravity(17);
            label.setMaxLines(1);
            label.setIncludeFontPadding(false);
            wrapper.addView(icon);
            wrapper.addView(label);
            view.styleSoldOutBadge(wrapper, icon, label, textSize);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginStart(Math.max((int) (textSize * 0.2F), view.dpToPx(3)));
            container.addView(wrapper, params);
        }
    }

    /**
     * Uses the variant name, or its key when the name is null or blank. A variant-level sold-out
     * message replaces fallbackLabel, and an unavailable variant in a text mode becomes, for
     * example, "Large · SOLD OUT". In the Rows layout with Slash dividers, every label except the
     * last gets "  /"; the Columns layout adds separate slash views instead.
     */
    public static final String buildOptionLabel(String fallbackLabel, boolean appendSoldOut, MenuGridView view, List variants,
            boolean columns, PriceDef variant, int index) {
        String label = variant.variantName;
        if (label == null || StringsKt.isBlank(label)) {
            label = variant.variantKey;
        }
        String soldOutLabel = variant.soldOutMessage;
        if (soldOutLabel != null) {
            fallbackLabel = soldOutLabel;
        }
        if (!variant.isAvailable && appendSoldOut) {
            label = label + " \u00b7 " + fallbackLabel;
        }
        if (Intrinsics.areEqual(view.dividerStyle, "Slash") && index < CollectionsKt.getLastIndex(variants) && !columns) {
            return label + "  /";
        }
        return label;
    }

    /**
     * For AddOn variants the amount is the variant price plus the base price, so 2.00 + 10.00
     * gives 12.00. Without a sale price, the result is plain text using the variant's symbol, or
     * else the base price's. With a sale price, that amount is shown as given, without the add-on
     * sum, in the sale color, and is optionally preceded by the struck-through original.
     */
    public static final CharSequence buildPriceText(PriceDef basePrice, MenuGridView view, PriceDef variant, boolean unavailable) {
        boolean addOn = variant.priceMode.equalsIgnoreCase("AddOn");
        double amount = variant.price;
        if (addOn) {
            amount += basePrice != null ? basePrice.price : 0.0;
        }
        String symbol = null;
        JSONObject promotion = variant.currentPromotion;
        Double salePrice = null;
        // isNull is tested first, so a missing or JSON-null salePrice keeps the plain price path.
        if (promotion != null && !promotion.isNull("salePrice")) {
            salePrice = promotion.optDouble("salePrice");
        }
        String currency = variant.currencyCode;
        String variantSymbol = variant.currencySymbol;
        if (salePrice == null) {
            if (variantSymbol == null) {
                if (basePrice != null) {
                    symbol = basePrice.currencySymbol;
                }
            } else {
                symbol = variantSymbol;
            }
            return view.formatPrice(amount, currency, symbol);
        }
        double saleAmount = salePrice;
        // optString returns an empty string for a missing key, so the blank test below covers that
        // case too. It falls back to the variant symbol, then to the base symbol.
        String saleSymbol = promotion != null ? promotion.optString("currencySymbol") : null;
        if (saleSymbol == null || StringsKt.isBlank(saleSymbol)) {
            if (variantSymbol == null) {
                saleSymbol = basePrice != null ? basePrice.currencySymbol : null;
            } else {
                saleSymbol = variantSymbol;
            }
        }
        String salePriceText = view.formatPrice(saleAmount, currency, saleSymbol);
        int saleColor = unavailable ? view.unavailableColor : view.salePriceColor;
        if (promotion != null && promotion.optBoolean("showOriginalPriceStrikeThrough", false)) {
            if (variantSymbol == null) {
                if (basePrice != null) {
                    symbol = basePrice.currencySymbol;
                }
            } else {
                symbol = variantSymbol;
            }
            String originalPriceText = view.formatPrice(amount, currency, symbol);
            String separator = Intrinsics.areEqual(view.priceLayout, "Stacked") ? "\n" : "  ";
            String combinedPriceText = originalPriceText + separator + salePriceText;
            SpannableString spannablePriceText = new SpannableString(combinedPriceText);
            // Span flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. For "$12.00  $9.00", the strike and
            // original color cover 0..6 and the sale color covers 8..13, after the two-character
            // separator.
            spannablePriceText.setSpan(new StrikethroughSpan(), 0, originalPriceText.length(), 33);
            spannablePriceText.setSpan(new ForegroundColorSpan(unavailable ? view.unavailableColor : view.originalPriceColor), 0, originalPriceText.length(), 33);
            ForegroundColorSpan saleColorSpan = new ForegroundColorSpan(saleColor);
            spannablePriceText.setSpan(saleColorSpan, separator.length() + originalPriceText.length(), combinedPriceText.length(), 33);
            return spannablePriceText;
        }
        SpannableString plainPriceText = new SpannableString(salePriceText);
        plainPriceText.setSpan(new ForegroundColorSpan(saleColor), 0, plainPriceText.length(), 33);
        return plainPriceText;
    }

    /**
     * Maps scrollOffset to a translation on the flow axis and zeroes the other axis. Forward
     * (Up/Left) uses viewportSize - offset, so viewport 1000 and offset 500 give 500. Reverse
     * (Down/Right) uses -contentSize + offset, so content 3000 gives -2500. At offset =
     * scrollRange (4000 here), forward reaches -3000 and reverse reaches 1000, meaning the content
     * has crossed the whole viewport.
     */
    public final void applyTranslation() {
        if (!(this.contentSize <= 1.0F) && !(this.viewportSize <= 1.0F)) {
            boolean reverse = Intrinsics.areEqual(this.scrollDirection, "Down") || Intrinsics.areEqual(this.scrollDirection, "Right");
            boolean horizontal = Intrinsics.areEqual(this.flowDirection, "Horizontal");
            float translation = reverse
                    ? -this.contentSize + this.scrollOffset
                    : this.viewportSize - this.scrollOffset;
            LinearLayout target = this.content;
            if (horizontal) {
                target.setTranslationX(translation);
                target.setTranslationY(0.0F);
                return;
            }
            target.setTranslationY(translation);
            target.setTranslationX(0.0F);
        }
    }

    /**
     * Shows the badge as an image when one is found, otherwise as text. Image sources are tried in
     * order: promoBadgeAssetOverride, the assetId argument, then the promotion's
     * badgeMediaAssetId. If none yields a drawable, a recognised badge code builds a
     * BadgeDrawable. If badges are disabled or promotion is null, the badge and both its children
     * are hidden.
     */
    public final void bindPromoBadge(LinearLayout badge, ImageView icon, TextView label, JSONObject promotion, String assetId,
            String code, String text, float textSize) {
        if (this.promoBadgesEnabled && promotion != null) {
            String mediaId = this.promoBadgeAssetOverride;
            if (mediaId == null) {
                mediaId = assetId == null ? optText(promotion, "badgeMediaAssetId") : assetId;
            }
            String badgeCode = code == null ? optText(promotion, "badgeCode") : code;
            Drawable drawable = mediaId != null ? this.loadDrawable(this.dpToPx(96), mediaId) : null;
            if (drawable == null && badgeCode != null) {
                // The code is trimmed and upper-cased with Locale.ROOT, so " hot " matches HOT;
                // any other code falls through to the text label.
                String normalizedCode = StringsKt.trim((CharSequence) badgeCode).toString().toUpperCase(Locale.ROOT);
                if (SetsKt.setOf(new String[]{"HOT", "DEAL", "SALE", "NEW", "POPULAR",
                        "LIMITED"}).contains(normalizedCode)) {
                    drawable = new BadgeDrawable(normalizedCode);
                }
            }
            // Fallback order for the label text: the text argument, badgeText, dealText,
            // promotionName, the badge code, then "SALE".
            String labelText;
            if (text == null) {
                labelText = optText(promotion, "badgeText");
                if (labelText == null) {
                    labelText = optText(promotion, "dealText");
                    if (labelText == null) {
                        labelText = optText(promotion, "promotionName");
                        if (labelText == null) {
                            labelText = badgeCode == null ? "SALE" : badgeCode;
                        }
                    }
                }
            } else {
                labelText = text;
            }
            // labelSize = promoBadgeScale × textSize, so 0.55 × 40 gives 22 px. Padding is 0.28
            // and 0.1 of textSize, with floors of 4 dp and 2 dp.
            float labelSize = this.promoBadgeScale * textSize;
            int horizontalPadding = Math.max((int) (0.28F * textSize), this.dpToPx(4));
            int verticalPadding = Math.max((int) (0.1F * textSize), this.dpToPx(2));
            badge.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(this.promoBadgeColor);
            background.setCornerRadius(this.promoBadgeCornerRadius);
            float strokeWidth = this.promoBadgeStrokeWidth;
            if (strokeWidth > 0.0F) {
                // A positive width below one pixel is raised to one, since the int cast would
                // otherwise give 0 and draw no stroke.
                background.setStroke(Math.max((int) strokeWidth, 1), this.promoBadgeStrokeColor);
            }
            badge.setBackground(background);
            if (drawable != null) {
                // The icon square is 1.6 × labelSize with an 18 dp floor, so 22 gives 35 px.
                // Visibility 0 and 8 are VISIBLE and GONE, so an image badge hides the text and a
                // text badge hides the image.
                int iconPx = Math.max((int) (labelSize * 1.6F), this.dpToPx(18));
                icon.setLayoutParams(new LinearLayout.LayoutParams(iconPx, iconPx));
                icon.setImageDrawable(drawable);
                icon.setVisibility(0);
                label.setVisibility(8);
            } else {
                icon.setImageDrawable(null);
                icon.setVisibility(8);
                label.setText(labelText);
                label.setTextColor(this.promoBadgeTextColor);
                label.setTextSize(0, labelSize);
                label.setTypeface(Typeface.DEFAULT_BOLD);
                label.setVisibility(0);
            }
            badge.setVisibility(0);
            return;
        }
        badge.setVisibility(8);
        icon.setImageDrawable(null);
        icon.setVisibility(8);
        label.setVisibility(8);
    }

    /**
     * Truncates, so 3 dp at density 2.625 gives 7 px, not 8.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Uses Locale.US, so the decimal separator is a point. A non-blank symbol is prefixed: 12.5
     * with "$" and 2 decimals gives "$12.50". Otherwise the currency code follows after a space,
     * as in "12.50 CAD".
     */
    public final String formatPrice(double amount, String currency, String symbol) {
        int digits = RangesKt.coerceIn(this.decimals, 0, 2);
        String formatted = String.format(Locale.US, "%." + digits + "f", Arrays.copyOf(new Object[]{Double.valueOf(amount)}, 1));
        if (symbol == null || StringsKt.isBlank(symbol)) {
            symbol = null;
        }
        if (symbol != null) {
            return symbol.concat(formatted);
        }
        return formatted + " " + currency;
    }

    /**
     * Crea dinamicamente i TextView/ImageView di ogni `MenuItemDef`.
     * `flowDirection` decide se il layout sia orizzontale (Row) o verticale (Column).
     */
    public final LinearLayout buildMenuItems(
            List items,
            int activeTextColor,
            int activePriceColor,
            float itemTextSize,
            String fallbackLabel,
            boolean showImages,
            String labelPosition
    ) {
        // Rows are not clipped, so badges and negative variant margins can extend past them.
        // Orientation 0 is horizontal and 1 vertical; gravity 16 centers items vertically in
        // horizontal flow.
        LinearLayout grid = new LinearLayout(this.getContext());
        grid.setClipChildren(false);
        grid.setClipToPadding(false);

        boolean horizontal = Intrinsics.areEqual(this.flowDirection, "Horizontal");
        grid.setOrientation(horizontal ? 0 : 1);
        grid.setGravity(horizontal ? 16 : 0);

        // Each item has a fixed width in horizontal flow: the largest of 220 dp, 8 × text size,
        // and 4 × text size + image size. With text 40, image 96 and density 2, that is 440
        // against 320 and 256, so 440.
        int horizontalItemWidthPx = Math.max(dpToPx(220), Math.max((int) (8.0F * itemTextSize), (int) (4.0F * itemTextSize + this.imageSize)));
        Iterator iterator = items.iterator();
        int index = 0;

        while (iterator.hasNext()) {
            Object rawItem = iterator.next();
            int nextIndex = index + 1;
            // Throws once the int index wraps negative, so item numbering can never silently go
            // below zero.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            MenuItemDef item = (MenuItemDef) rawItem;
            int itemNumber = this.startIndex + index;
            // Normalized per item, so raw values such as "top" also work when this method is
            // called directly.
            String position = normalizeLabelPosition(labelPosition);
            LinearLayout baseLayout = new LinearLayout(this.getContext());
            // Vertical only when an image sits above or below the text; otherwise image and text
            // share one horizontal line.
            baseLayout.setOrientation(showImages && (position.equals("Top") || position.equals("Bottom")) ? 1 : 0);
            baseLayout.setGravity(16);
            baseLayout.setClipChildren(false);
            baseLayout.setClipToPadding(false);
            baseLayout.setPadding(0, 0, 0, 0);

            TextView titleText = new TextView(this.getContext());
            titleText.setMaxLines(8);
            // 8388627 is START | CENTER_VERTICAL.
            titleText.setGravity(8388627);
            titleText.setIncludeFontPadding(false);
            titleText.setLineSpacing(0.0F, 1.0F);

            TextView numberBadge = new TextView(this.getContext());
            numberBadge.setGravity(17);
            numberBadge.setMaxLines(1);
            numberBadge.setIncludeFontPadding(false);
            numberBadge.setLineSpacing(0.0F, 1.0F);
            // Both badges start GONE; bindItemView decides their visibility on each bind.
            numberBadge.setVisibility(8);

            LinearLayout soldOutBadge = new LinearLayout(this.getContext());
            soldOutBadge.setOrientation(0);
            soldOutBadge.setGravity(17);
            soldOutBadge.setVisibility(8);

            ImageView soldOutIcon = new ImageView(this.getContext());
            ImageView.ScaleType badgeImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
            soldOutIcon.setScaleType(badgeImageScaleType);
            soldOutIcon.setVisibility(8);

            TextView soldOutText = new TextView(this.getContext());
            soldOutText.setGravity(17);
            soldOutText.setMaxLines(1);
            soldOutText.setIncludeFontPadding(false);
            soldOutText.setLineSpacing(0.0F, 1.0F);
            soldOutText.setVisibility(8);
            soldOutBadge.addView(soldOutIcon);
            soldOutBadge.addView(soldOutText);

            // The title row holds the number badge, title and sold-out badge in that order.
            // bindItemView may later insert the promo badge just before the sold-out badge.
            LinearLayout titleRow = new LinearLayout(this.getContext());
            titleRow.setOrientation(0);
            titleRow.setGravity(8388627);
            // Square number badge sized 1.55 × text size with a 30 dp floor, so text 40 gives 62
            // px.
            LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(
                    Math.max((int) (itemTextSize * 1.55F), this.dpToPx(30)),
                    Math.max((int) (itemTextSize * 1.55F), this.dpToPx(30))
            );
            numberParams.setMarginEnd(Math.max((int) (0.32F * itemTextSize), this.dpToPx(6)));
            titleRow.addView(numberBadge, numberParams);
            titleRow.addView(titleText, new LinearLayout.LayoutParams(-2, -2));
            LinearLayout.LayoutParams soldOutParams = new LinearLayout.LayoutParams(-2, -2);
            soldOutParams.setMarginStart(Math.max((int) (0.22F * itemTextSize), this.dpToPx(4)));
            titleRow.addView(soldOutBadge, soldOutParams);

            LinearLayout promoBadge = new LinearLayout(this.getContext());
            promoBadge.setOrientation(0);
            promoBadge.setGravity(17);
            promoBadge.setVisibility(8);

            ImageView promoIcon = new ImageView(this.getContext());
            promoIcon.setScaleType(badgeImageScaleType);
            promoIcon.setVisibility(8);

            TextView promoText = new TextView(this.getContext());
            promoText.setGravity(17);
            promoText.setMaxLines(1);
            promoText.setIncludeFontPadding(false);
            promoText.setLineSpacing(0.0F, 1.0F);
            promoText.setVisibility(8);
            promoBadge.addView(promoIcon);
            promoBadge.addView(promoText);

            TextView itemPrice = new TextView(this.getContext());
            itemPrice.setGravity(8388629);
            itemPrice.setMaxLines(8);
            itemPrice.setIncludeFontPadding(false);
            itemPrice.setLineSpacing(0.0F, 1.0F);

            // The price row holds the promo badge and then the price, aligned to the end (8388629
            // is END | CENTER_VERTICAL).
            LinearLayout priceWithBadge = new LinearLayout(this.getContext());
            priceWithBadge.setOrientation(0);
            priceWithBadge.setGravity(8388629);
            LinearLayout.LayoutParams promoParams = new LinearLayout.LayoutParams(-2, -2);
            promoParams.setMarginEnd(Math.max((int) (0.18F * itemTextSize), this.dpToPx(3)));
            priceWithBadge.addView(promoBadge, promoParams);
            priceWithBadge.addView(itemPrice, new LinearLayout.LayoutParams(-2, -2));
            ImageView itemImage;
            // With images off, itemImage stays null; addItemImage skips it and RowViews stores
            // null.
            if (showImages) {
                itemImage = new ImageView(this.getContext());
                itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemImage.setAdjustViewBounds(false);
            } else {
                itemImage = null;
            }

            float imageSize = this.imageSize;
            // The image side is at least 1 px and the spacing is 10% of the image size, so 96
            // gives 9.
            int imageSizePx = Math.max((int) imageSize, 1);
            int imageSpacingPx = Math.max((int) (imageSize * 0.1F), 0);
            // BelowText places the title and price in one stacked column next to or around the
            // image according to position. Left and Right give the column weight 1 so it fills the
            // space beside the image.
            if (Intrinsics.areEqual(this.optionLayout, "BelowText")) {
                if (!showImages) {
                    baseLayout.addView(wrapInColumn(this, titleRow, priceWithBadge),
                            new LinearLayout.LayoutParams(-1, -2));
                } else if (position.equals("Top")) {
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, baseLayout, true);
                    baseLayout.addView(wrapInColumn(this, titleRow, priceWithBadge),
                            new LinearLayout.LayoutParams(-1, -2));
                } else if (position.equals("Bottom")) {
                    baseLayout.addView(wrapInColumn(this, titleRow, priceWithBadge),
                            new LinearLayout.LayoutParams(-1, -2));
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, baseLayout, true);
                } else if (position.equals("Right")) {
                    baseLayout.addView(wrapInColumn(this, titleRow, priceWithBadge),
                            new LinearLayout.LayoutParams(0, -2, 1.0F));
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, baseLayout, false);
                } else { // Left (default)
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, baseLayout, false);
                    baseLayout.addView(wrapInColumn(this, titleRow, priceWithBadge),
                            new LinearLayout.LayoutParams(0, -2, 1.0F));
                }
            } else {
                // Nome (e immagine) a sinistra con peso 1, prezzo sulla stessa riga a destra
                baseLayout.setOrientation(0);
                // Forced horizontal even when the image is Top or Bottom; in that case the
                // vertical stacking happens inside rowContainer.
                baseLayout.setGravity(16);

                LinearLayout rowContainer = new LinearLayout(this.getContext());
                rowContainer.setOrientation(showImages && (position.equals("Top") || position.equals("Bottom")) ? 1 : 0);
                String align = this.textAlign;
                // In a vertical container, 1, 8388613 and 8388611 are CENTER_HORIZONTAL, END and
                // START. In a horizontal one, 17, 8388629 and 8388627 also center vertically.
                rowContainer.setGravity(Intrinsics.areEqual(align, "Center")
                        ? (rowContainer.getOrientation() == 1 ? 1 : 17)
                        : (Intrinsics.areEqual(align, "Right")
                        ? (rowContainer.getOrientation() == 1 ? 8388613 : 8388629)
                        : (rowContainer.getOrientation() == 1 ? 8388611 : 8388627)));
                if (!showImages) {
                    rowContainer.addView(titleRow, new LinearLayout.LayoutParams(-2, -2));
                } else if (position.equals("Top")) {
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, rowContainer, true);
                    rowContainer.addView(titleRow, new LinearLayout.LayoutParams(-2, -2));
                } else if (position.equals("Bottom")) {
                    rowContainer.addView(titleRow, new LinearLayout.LayoutParams(-2, -2));
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, rowContainer, true);
                } else if (position.equals("Right")) {
                    rowContainer.addView(titleRow, new LinearLayout.LayoutParams(-2, -2));
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, rowContainer, false);
                } else {
                    addItemImage(itemImage, imageSizePx, imageSpacingPx, rowContainer, false);
                    rowContainer.addView(titleRow, new LinearLayout.LayoutParams(-2, -2));
                }

                // Zero width with weight 1 lets the name side take whatever space the price side
                // leaves.
                baseLayout.addView(rowContainer, new LinearLayout.LayoutParams(0, -2, 1.0F));

                LinearLayout.LayoutParams priceMargin = new LinearLayout.LayoutParams(-2, -2);
                // columnGap keeps the price away from the name and is truncated to whole pixels.
                priceMargin.setMarginStart((int) this.columnGap);
                baseLayout.addView(priceWithBadge, priceMargin);
            }
            // Contenitore verticale delle varianti sotto la riga dell'item
            LinearLayout children = new LinearLayout(this.getContext());
            children.setOrientation(1);
            children.setGravity(16);
            // Hidden until bindItemView adds variants to it.
            children.setVisibility(8);
            children.setPadding(0, 0, 0, 0);

            LinearLayout frameOut = new LinearLayout(this.getContext());
            frameOut.setOrientation(1);
            frameOut.setClipChildren(false);
            frameOut.setClipToPadding(false);
            frameOut.addView(baseLayout, new LinearLayout.LayoutParams(-1, -2));
            frameOut.addView(children, new LinearLayout.LayoutParams(-1, -2));
            // The RowViews tag is how bindItemView finds each part, both here and later when rows
            // are reused without rebuilding.
            frameOut.setTag(new RowViews(
                    titleText,
                    itemPrice,
                    itemImage,
                    promoBadge,
                    promoIcon,
                    promoText,
                    soldOutBadge,
                    soldOutIcon,
                    soldOutText,
                    numberBadge,
                    titleRow,
                    priceWithBadge,
                    children
            ));
            // Bound before the row is added to the grid, so it is fully styled at its first
            // layout.
            this.bindItemView(frameOut, item, itemNumber, activeTextColor, activePriceColor, itemTextSize, fallbackLabel, showImages);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(horizontal ? horizontalItemWidthPx : -1, -2);
            if (horizontal) {
                // In a static list the last item gets no trailing spacing. With auto-scroll it
                // keeps the spacing, so measureAndScroll counts that gap in the content size.
                itemParams.setMarginEnd(!this.autoScroll && index >= CollectionsKt.getLastIndex(items) ? 0 : (int) this.itemSpacing);
            } else {
                itemParams.bottomMargin = !this.autoScroll && index >= CollectionsKt.getLastIndex(items) ? 0 : (int) this.itemSpacing;
            }
            grid.addView(frameOut, itemParams);
            index = nextIndex;
        }

        return grid;
    }

    /**
     * Measures the laid-out grid along the flow axis. When both content and viewport have real
     * sizes, it stores the scroll geometry and snap points, restores the saved progress, applies
     * the translation, and posts a DeferredMenuTask with the token on the content's next animation
     * frame. Otherwise it posts a retry after 16 ms while retries is positive, and after that
     * shows the list static and opaque.
     */
    public final void measureAndScroll(int retries, long token) {
        boolean horizontal = Intrinsics.areEqual(this.flowDirection, "Horizontal");
        LinearLayout grid = this.gridLayout;
        if (grid == null) {
            return;
        }
        // Starts at the leading padding, so an empty grid still measures as its padding.
        float maxEnd = horizontal ? grid.getPaddingLeft() : grid.getPaddingTop();
        int childCount = grid.getChildCount();
        int laidOutCount = 0;

        for (int index = 0; index < childCount; ++index) {
            View child = grid.getChildAt(index);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            LinearLayout.LayoutParams linearParams = params instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) params : null;
            int end = horizontal ? child.getRight() : child.getBottom();
            // A child whose trailing edge is still 0 has not been laid out yet.
            if (end > 0) {
                ++laidOutCount;
            }

            int margin = horizontal
                    ? (linearParams != null ? linearParams.getMarginEnd() : 0)
                    : (linearParams != null ? linearParams.bottomMargin : 0);
            // The trailing margin is included, so the auto-scroll spacing after the last item
            // counts.
            float candidate = (float) end + margin;
            if (candidate > maxEnd) {
                maxEnd = candidate;
            }
        }

        // Figli non ancora disposti: la misura non e' valida
        float rawContentSize = grid.getChildCount() > 0 && laidOutCount < grid.getChildCount()
                ? 0.0F
                : Math.max(
                maxEnd + (horizontal ? grid.getPaddingRight() : grid.getPaddingBottom()),
                horizontal ? grid.getMeasuredWidth() : grid.getMeasuredHeight()
        );
        // Sizes of 1 px or less count as not measured.
        Float contentSize = rawContentSize > 1.0F ? Float.valueOf(rawContentSize) : null;
        float rawAvailableSize = horizontal ? this.getWidth() : this.getHeight();
        Float availableSize = rawAvailableSize > 1.0F ? Float.valueOf(rawAvailableSize) : null;
        LinearLayout content = this.content;
        if (contentSize != null && availableSize != null) {
            this.contentSize = contentSize;
            this.viewportSize = availableSize;
            // A viewport of 1000 and content of 3000 give a scrollRange of 4000.
            float range = availableSize + contentSize;
            this.scrollRange = range < 2.0F ? 2.0F : range;
            boolean reverse = Intrinsics.areEqual(this.scrollDirection, "Down") || Intrinsics.areEqual(this.scrollDirection, "Right");
            ArrayList snapEdges = new ArrayList(grid.getChildCount());
            int snapCount = grid.getChildCount();

            for (int index = 0; index < snapCount; ++index) {
                View child = grid.getChildAt(index);
                // Forward snap edges are the children's trailing edges; in reverse they are
                // measured from the end as contentSize - start. With content 3000 and children at
                // 0..1000, 1000..2000 and 2000..3000, forward gives 1000, 2000, 3000 and reverse
                // gives 3000, 2000, 1000.
                float start = horizontal ? child.getLeft() : child.getTop();
                float end = horizontal ? child.getRight() : child.getBottom();
                if (reverse) {
                    end = contentSize - start;
                }

                // Edges within half a pixel of 0 or of contentSize are dropped, so the example
                // keeps only 1000 and 2000.
                if (end > 0.5F && end < contentSize - 0.5F) {
                    snapEdges.add(Float.valueOf(end));
                }
            }

            List sortedEdges;
            // Sorted ascending; lists with 0 or 1 entries are copied as they are.
            if (snapEdges.size() <= 1) {
                sortedEdges = CollectionsKt.toList(snapEdges);
            } else {
                Comparable[] edges = (Comparable[]) snapEdges.toArray(new Comparable[0]);
                if (edges.length > 1) {
                    Arrays.sort(edges);
                }
                sortedEdges = ArraysKt.asList(edges);
            }
            this.snapPoints = sortedEdges;
            float progress = this.scrollProgress;
            float offset;
            // Turns the saved fraction back into pixels, kept just below scrollRange, so 0.25 ×
            // 4000 gives 1000.
            if (progress > 0.0F) {
                float scrollRange = this.scrollRange;
                offset = RangesKt.coerceIn(progress * scrollRange, 0.0F, scrollRange - 0.001F);
            } else {
                offset = 0.0F;
            }
            this.scrollOffset = offset;
            // Progress and start times are cleared, so the next run starts from this offset
            // instead of applying the fraction again.
            this.scrollProgress = 0.0F;
            this.scrollStartTime = 0L;
            this.scrollStartNanos = 0L;
            this.applyTranslation();
            content.postOnAnimation(new DeferredMenuTask(token, this, grid, contentSize, availableSize, 0));
            return;
        }
        // Retried only while retries is positive; HideRunnable receives the same token and retry
        // count.
        if (retries > 0) {
            // Misure non pronte: riprova al prossimo frame
            this.postDelayed(new HideRunnable(token, this, retries), 16L);
            return;
        }
        // On giving up, translation is reset and the content made opaque, since setItems hid it
        // with alpha 0 for auto-scroll.
        content.setTranslationX(0.0F);
        content.setTranslationY(0.0F);
        content.setAlpha(1.0F);
        Log.w(
                "Acme-MenuGrid",
                "MenuGrid auto-scroll measurement timed out; showing static " + grid.getChildCount() + "-item list"
        );
    }

    /**
     * Applies a full set of display options and items. Options are normalized to fixed keywords
     * and clamped, then one of several paths runs. If all signatures are unchanged, it returns at
     * once. If only the per-item scroll keys changed, it rebinds the existing rows. Anything else
     * clears the content and rebuilds it, either static or hidden for auto-scroll. Values left out
     * of the signatures, such as colors, are still stored but do not by themselves trigger a
     * rebind.
     */
    public final void setItems(
            List items,
            int selectedNameColor,
            int selectedPriceColor,
            float titleTextSize,
            boolean signatureFlag,
            String fallbackLabel,
            boolean autoScroll,
            float gap,
            int visibleItemCount,
            boolean showImages,
            String labelPosition,
            boolean allowReuse,
            String titleFontFamily,
            String priceFontFamily,
            float priceFontSize,
            int imageStrokeColor,
            float imageStrokeWidth,
            float imageCornerRadius,
            int variantNameColor,
            int variantPriceColor,
            boolean alwaysShowPrice,
            String variantLayout,
            boolean countBadgeEnabled,
            int numberColumnStartIndex,
            int countBadgeColor,
            int countBadgeTextColor,
            float imageSize,
            int priceDecimals,
            boolean titleBold,
            boolean priceBold,
            float itemSpacing,
            float optionSpacing,
            float variantsTopOffset,
            float variantsIndent,
            float columnGap,
            String optionDividerStyle,
            int unavailableColor,
            String soldOutMode,
            String soldOutLabel,
            String soldOutBadgeAssetId,
            int soldOutBadgeColor,
            int soldOutBadgeTextColor,
            int soldOutBadgeStrokeColor,
            float soldOutBadgeStrokeWidth,
            float soldOutBadgeCornerRadius,
            float soldOutBadgeScalePercent,
            float inactiveOpacityPercent,
            boolean promotionBadgesEnabled,
            String priceLayout,
            String promotionBadgeAssetId,
            String titleTextAlign,
            String optionLayout,
            int salePriceColor,
            int originalPriceColor,
            String promotionBadgePlacementMode,
            int promotionBadgeColor,
            int promotionBadgeTextColor,
            int promotionBadgeStrokeColor,
            float promotionBadgeStrokeWidth,
            float promotionBadgeCornerRadius,
            float promotionBadgeScalePercent,
            String flowDirection,
            String scrollDirection,
            float autoScrollDelaySeconds
    ) {
        String labelPos = normalizeLabelPosition(labelPosition);
        // Anything other than "Horizontal", in any case, becomes "Vertical".
        String flow = flowDirection.equalsIgnoreCase("Horizontal") ? "Horizontal" : "Vertical";
        boolean horizontal = flow.equals("Horizontal");
        // Direction collapses to two values per axis. Horizontal flow gives "Right" for Right,
        // Down or Reverse and "Left" otherwise; vertical flow gives "Down" for the same three
        // words and "Up" otherwise. So "down" in a horizontal flow scrolls right.
        String direction = horizontal
                ? (
                scrollDirection.equalsIgnoreCase("Right")
                        || scrollDirection.equalsIgnoreCase("Down")
                        || scrollDirection.equalsIgnoreCase("Reverse")
        ) ? "Right" : "Left"
                : (
                scrollDirection.equalsIgnoreCase("Down")
                        || scrollDirection.equalsIgnoreCase("Right")
                        || scrollDirection.equalsIgnoreCase("Reverse")
        ) ? "Down" : "Up";
        // Compared before the fields are overwritten below, to decide whether the old scroll
        // fraction can carry over.
        boolean sameFlow = flow.equals(this.flowDirection);
        boolean sameDirection = direction.equals(this.scrollDirection);
        // Joined with "|" and no limit, so a change to any listed value changes the string. Colors
        // are not part of it.
        String signature = CollectionsKt.joinToString(CollectionsKt.listOf(
                titleTextSize,
                priceFontSize,
                signatureFlag,
                showImages,
                labelPos,
                titleFontFamily,
                priceFontFamily,
                titleBold,
                priceBold,
                imageStrokeWidth,
                imageCornerRadius,
                imageSize,
                variantLayout,
                optionSpacing,
                variantsTopOffset,
                variantsIndent,
                optionDividerStyle,
                itemSpacing,
                columnGap,
                alwaysShowPrice,
                countBadgeEnabled,
                numberColumnStartIndex,
                priceDecimals,
                soldOutMode,
                soldOutLabel,
                soldOutBadgeAssetId,
                soldOutBadgeStrokeWidth,
                soldOutBadgeCornerRadius,
                soldOutBadgeScalePercent,
                inactiveOpacityPercent,
                promotionBadgesEnabled,
                priceLayout,
                promotionBadgeAssetId,
                titleTextAlign,
                optionLayout,
                flow,
                direction,
                promotionBadgePlacementMode,
                promotionBadgeStrokeWidth,
                promotionBadgeCornerRadius,
                promotionBadgeScalePercent
        ), "|", "", "", -1, "...", null);
        String labelSig = CollectionsKt.joinToString(items, "|", "", "", -1, "...", ItemKeyEncoder.SHORT_KEY);
        String scrollSig = CollectionsKt.joinToString(items, "|", "", "", -1, "...", ItemKeyEncoder.FULL_KEY);

        // A blank title font falls back to Arial; a blank price font follows the title font.
        this.titleFont = StringsKt.isBlank(titleFontFamily) ? "Arial" : titleFontFamily;
        this.priceFont = StringsKt.isBlank(priceFontFamily) ? this.titleFont : priceFontFamily;
        this.boldTitle = titleBold;
        this.boldPrice = priceBold;
        // The price text size is at least 1 px.
        this.priceTextSize = !(priceFontSize < 1.0F) ? priceFontSize : 1.0F;
        this.itemSpacing = RangesKt.coerceIn(itemSpacing, 0.0F, 150.0F);
        this.optionSpacing = RangesKt.coerceIn(optionSpacing, 0.0F, 100.0F);
        this.labelOffset = RangesKt.coerceIn(variantsTopOffset, -500.0F, 500.0F);
        this.variantsIndent = RangesKt.coerceIn(variantsIndent, 0.0F, 300.0F);
        this.columnGap = RangesKt.coerceIn(columnGap, 0.0F, 300.0F);
        this.dividerStyle = !optionDividerStyle.equalsIgnoreCase("Slash") ? "None" : "Slash";
        this.unavailableColor = unavailableColor;
        // Unrecognised modes become "Text".
        this.soldOutMode = soldOutMode.equalsIgnoreCase("Badge")
                ? "Badge"
                : soldOutMode.equalsIgnoreCase("TextAndBadge") ? "TextAndBadge" : "Text";
        this.soldOutText = StringsKt.isBlank(soldOutLabel) ? "SOLD OUT" : soldOutLabel;
        String soldOutAsset = soldOutBadgeAssetId == null
                ? null
                : StringsKt.trim((CharSequence) soldOutBadgeAssetId).toString();
        // Blank ids and the text "null" become null, so the badge shows its text label instead.
        this.soldOutBadgeAssetId = soldOutAsset == null || soldOutAsset.length() <= 0 || soldOutAsset.equalsIgnoreCase("null") ? null : soldOutAsset;
        this.soldOutBadgeColor = soldOutBadgeColor;
        this.soldOutBadgeTextColor = soldOutBadgeTextColor;
        this.soldOutBadgeStrokeColor = soldOutBadgeStrokeColor;
        this.soldOutBadgeStrokeWidth = soldOutBadgeStrokeWidth < 0.0F ? 0.0F : soldOutBadgeStrokeWidth;
        this.soldOutBadgeCornerRadius = soldOutBadgeCornerRadius < 0.0F ? 0.0F : soldOutBadgeCornerRadius;
        this.soldOutBadgeScale = RangesKt.coerceIn(soldOutBadgeScalePercent / 100.0F, 0.2F, 2.5F);
        this.unavailableAlpha = RangesKt.coerceIn(inactiveOpacityPercent / 100.0F, 0.1F, 1.0F);
        this.promoBadgesEnabled = promotionBadgesEnabled;
        this.priceLayout = !priceLayout.equalsIgnoreCase("Stacked") ? "Inline" : "Stacked";
        String promoAsset = promotionBadgeAssetId == null ? null : StringsKt.trim((CharSequence) promotionBadgeAssetId).toString();
        this.promoBadgeAssetOverride = promoAsset == null || promoAsset.length() <= 0 || promoAsset.equalsIgnoreCase("null") ? null : promoAsset;
        this.textAlign = !titleTextAlign.equalsIgnoreCase("Center")
                ? titleTextAlign.equalsIgnoreCase("Right") ? "Right" : "Left"
                : "Center";
        this.optionLayout = optionLayout.equalsIgnoreCase("BelowText") ? "BelowText" : "Right";
        this.flowDirection = flow;
        this.scrollDirection = direction;
        this.autoScrollDelayMs = (long) (RangesKt.coerceIn(autoScrollDelaySeconds, 0.0F, 10.0F) * 1000.0F);

        LinearLayout root = this.content;
        // Horizontal flow puts items side by side, wrapping the width and matching the height;
        // vertical flow does the reverse. Either way the content can grow past the frame along the
        // scroll axis.
        root.setOrientation(!Intrinsics.areEqual(this.flowDirection, "Horizontal") ? 1 : 0);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                Intrinsics.areEqual(this.flowDirection, "Horizontal") ? -2 : -1,
                !Intrinsics.areEqual(this.flowDirection, "Horizontal") ? -2 : -1
        ));

        this.salePriceColor = salePriceColor;
        this.originalPriceColor = originalPriceColor;
        this.promoBadgePlacement = !promotionBadgePlacementMode.equalsIgnoreCase("AfterName")
                ? "BeforePrice"
                : "AfterName";
        this.promoBadgeColor = promotionBadgeColor;
        this.promoBadgeTextColor = promotionBadgeTextColor;
        this.promoBadgeStrokeColor = promotionBadgeStrokeColor;
        this.promoBadgeStrokeWidth = promotionBadgeStrokeWidth < 0.0F ? 0.0F : promotionBadgeStrokeWidth;
        this.promoBadgeCornerRadius = promotionBadgeCornerRadius < 0.0F ? 0.0F : promotionBadgeCornerRadius;
        this.promoBadgeScale = RangesKt.coerceIn(promotionBadgeScalePercent / 100.0F, 0.2F, 2.5F);
        this.imageStrokeColor = imageStrokeColor;
        this.imageStrokeWidth = imageStrokeWidth < 0.0F ? 0.0F : imageStrokeWidth;
        this.imageCornerRadius = imageCornerRadius < 0.0F ? 0.0F : imageCornerRadius;
        this.variantNameColor = variantNameColor;
        this.variantPriceColor = variantPriceColor;
        // Anything except "Columns" (trimmed, any case) becomes "Rows".
        this.variantLayout = !StringsKt.equals(StringsKt.trim((CharSequence) variantLayout).toString(), "Columns", true)
                ? "Rows"
                : "Columns";
        this.alwaysShowPrice = alwaysShowPrice;
        this.showCountBadge = countBadgeEnabled;
        this.startIndex = RangesKt.coerceIn(numberColumnStartIndex, 0, 9999);
        this.countBadgeColor = countBadgeColor;
        this.countTextColor = countBadgeTextColor;
        this.imageSize = RangesKt.coerceIn(imageSize, 24.0F, 1200.0F);
        this.decimals = RangesKt.coerceIn(priceDecimals, 0, 2);

        // Auto-scroll uses every item; otherwise only the first visibleItemCount items are used,
        // and at least one.
        List visibleItems = autoScroll
                ? items
                : CollectionsKt.take(items, Math.max(1, visibleItemCount));
        ArrayList keys = new ArrayList(CollectionsKt.collectionSizeOrDefault(visibleItems, 10));
        Iterator keyIterator = visibleItems.iterator();

        while (keyIterator.hasNext()) {
            keys.add(((MenuItemDef) keyIterator.next()).id);
        }

        this.gap = RangesKt.coerceIn(gap, 5.0F, 500.0F);
        // Reuse needs allowReuse, the same ids in the same order, the same auto-scroll, image and
        // label settings, identical signatures, and existing content.
        if (allowReuse
                && keys.equals(this.itemKeys)
                && autoScroll == this.autoScroll
                && showImages == this.showImages
                && labelPos.equals(this.labelPosition)
                && signature.equals(this.itemsSignature)
                && labelSig.equals(this.labelSignature)
                && root.getChildCount() > 0) {
            if (scrollSig.equals(this.scrollSignature)) {
                return;
            }
            // Stessa struttura: aggiorna solo i binding delle righe esistenti
            int rootChildCount = root.getChildCount();

            for (int childIndex = 0; childIndex < rootChildCount; ++childIndex) {
                View childView = root.getChildAt(childIndex);
                LinearLayout child = childView instanceof LinearLayout ? (LinearLayout) childView : null;
                // Only a child with exactly one row per visible item is rebound, pairing row i
                // with item i; each row keeps the number startIndex + i.
                if (child != null && child.getChildCount() == visibleItems.size()) {
                    Iterator itemIterator = visibleItems.iterator();
                    int index = 0;

                    while (itemIterator.hasNext()) {
                        Object item = itemIterator.next();
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }

                        MenuItemDef menuItem = (MenuItemDef) item;
                        View view = child.getChildAt(index);
                        this.bindItemView(view, menuItem, this.startIndex + index, selectedNameColor, selectedPriceColor, titleTextSize, fallbackLabel, showImages);
                        index = nextIndex;
                    }
                }
            }

            // Stored so that a repeat call with the same items returns early.
            this.scrollSignature = scrollSig;
            return;
        }

        float previousProgress;
        // Progress carries over only when reuse is allowed and the axis and direction are
        // unchanged. It is read here, before resetScrollState zeroes scrollOffset and scrollRange.
        if (allowReuse && sameFlow && sameDirection && this.scrollRange > 1.0F) {
            previousProgress = RangesKt.coerceIn(this.scrollOffset / this.scrollRange, 0.0F, 1.0F);
        } else {
            previousProgress = 0.0F;
        }
        this.scrollProgress = previousProgress;
        // resetScrollState does not touch scrollProgress, so the saved fraction survives the
        // reset.
        this.resetScrollState();
        root.removeAllViews();
        this.gridLayout = null;
        this.contentSize = 0.0F;
        this.scrollRange = 0.0F;
        this.viewportSize = 0.0F;
        this.scrollOffset = 0.0F;
        this.scrollStartNanos = 0L;
        this.snapPoints = CollectionsKt.emptyList();
        this.itemKeys = keys;
        this.itemsSignature = signature;
        this.labelSignature = labelSig;
        this.scrollSignature = scrollSig;
        this.autoScroll = autoScroll;
        this.showImages = showImages;
        this.labelPosition = labelPos;

        // With nothing to show, the content is left empty but opaque, so a later non-empty static
        // call starts visible.
        if (visibleItems.isEmpty()) {
            root.setAlpha(1.0F);
            return;
        }
        if (!autoScroll) {
            root.setAlpha(1.0F);
            LinearLayout grid = this.buildMenuItems(
                    visibleItems,
                    selectedNameColor,
                    selectedPriceColor,
                    titleTextSize,
                    fallbackLabel,
                    showImages,
                    labelPos
            );
            root.addView(grid);
            this.gridLayout = grid;
            return;
        }
        // Hidden while the new grid is unmeasured; the timeout branch of measureAndScroll makes it
        // opaque again.
        root.setAlpha(0.0F);
        LinearLayout grid = this.buildMenuItems(
                visibleItems,
                selectedNameColor,
                selectedPriceColor,
                titleTextSize,
                fallbackLabel,
                showImages,
                labelPos
        );
        this.gridLayout = grid;
        root.addView(grid);
        Log.i(
                "Acme-MenuGrid",
                "MenuGrid rebuild items=" + visibleItems.size() + " auto=true direction=" + direction + " flow=" + flow
        );
        // A new token marks this rebuild; ShowRunnable is posted with it and a count of 1.
        long token = this.scrollToken + 1L;
        this.scrollToken = token;
        this.post(new ShowRunnable(token, this, 1));
    }

    /**
     * Returns a Drawable for the asset, decoded near the requested size, or null when the resolver
     * gives no usable file or decoding fails. Failures are not cached, so they are tried again on
     * every call.
     */
    public final Drawable loadDrawable(int size, String assetId) {
        // The requested size is clamped to 32..512 dp before it becomes part of the cache key, so
        // requests below or above those limits share one entry.
        int minSize = this.dpToPx(32);
        if (size < minSize) {
            size = minSize;
        }

        int maxSize = this.dpToPx(512);
        if (size > maxSize) {
            size = maxSize;
        }

        String cacheKey = assetId + "@" + size;
        LinkedHashMap<String, Drawable.ConstantState> cache = this.drawableCache;
        Drawable.ConstantState cached = cache.get(cacheKey);
        if (cached != null) {
            return cached.newDrawable(this.getResources());
        }
        File file = (File) this.mediaResolver.invoke(assetId);
        if (file != null && file.exists() && file.length() > 0L) {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // The bounds-only pass reads the dimensions without allocating pixels.
            BitmapFactory.decodeFile(file.getAbsolutePath(), boundsOptions);
            int srcW = boundsOptions.outWidth;
            if (srcW > 0) {
                int srcH = boundsOptions.outHeight;
                if (srcH > 0) {
                    int maxDim = Math.max(srcW, srcH);
                    int sample = 1;
                    // The power-of-two sample grows while the longest side stays above twice the
                    // target, up to 32. For a 4000×3000 image at size 288: 4000, 2000 and 1000
                    // exceed 576 but 500 does not, so the sample is 8 and the bitmap decodes at
                    // 500×375.
                    while (maxDim / sample > size * 2 && sample < 32) {
                        sample *= 2;
                    }

                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sample;
                    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bitmap);
                        Drawable.ConstantState state = drawable.getConstantState();
                        if (state != null) {
                            // Only successful decodes that have a constant state are cached; the
                            // first caller receives the original drawable.
                            cache.put(cacheKey, state);
                        }

                        return drawable;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Stops frame-driven scrolling and returns the geometry, snap points and translations to zero.
     * scrollProgress and scrollToken are not changed.
     */
    public final void resetScrollState() {
        FrameSyncCallback scrollFrameCallback = this.frameCallback;
        if (scrollFrameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(scrollFrameCallback);
        }

        this.frameCallback = null;
        this.scrollStartTime = 0L;
        this.scrollOffset = 0.0F;
        this.contentSize = 0.0F;
        this.scrollRange = 0.0F;
        this.viewportSize = 0.0F;
        this.scrollStartNanos = 0L;
        this.snapPoints = CollectionsKt.emptyList();
        LinearLayout target = this.content;
        // 0 is LAYER_TYPE_NONE, which removes any layer type set on the content elsewhere.
        target.setLayerType(0, null);
        target.setTranslationX(0.0F);
        target.setTranslationY(0.0F);
        int childCount = target.getChildCount();

        // Each child's own translation is cleared as well as the content's.
        for (int index = 0; index < childCount; ++index) {
            target.getChildAt(index).setTranslationX(0.0F);
            target.getChildAt(index).setTranslationY(0.0F);
        }
    }

    /**
     * Styles a sold-out badge at the given text size. With text 40, scale 0.55 and density 2, the
     * label is 22 px, horizontal padding is max(12, 8) = 12, and vertical padding is max(4, 4) =
     * 4.
     */
    public final void styleSoldOutBadge(LinearLayout badge, ImageView icon, TextView label, float textSize) {
        float labelSize = this.soldOutBadgeScale * textSize;
        int horizontalPadding = (int) (0.3F * textSize);
        int minHorizontalPadding = this.dpToPx(4);
        if (horizontalPadding < minHorizontalPadding) {
            horizontalPadding = minHorizontalPadding;
        }

        int verticalPadding = (int) (textSize * 0.12F);
        int minVerticalPadding = this.dpToPx(2);
        if (verticalPadding < minVerticalPadding) {
            verticalPadding = minVerticalPadding;
        }

        badge.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(this.soldOutBadgeColor);
        background.setCornerRadius(this.soldOutBadgeCornerRadius);
        float strokeWidth = this.soldOutBadgeStrokeWidth;
        if (strokeWidth > 0.0F) {
            int strokePx = (int) strokeWidth;
            background.setStroke(strokePx < 1 ? 1 : strokePx, this.soldOutBadgeStrokeColor);
        }

        badge.setBackground(background);
        String assetId = this.soldOutBadgeAssetId;
        // A decodable asset icon takes precedence over the text. Its size is 1.65 × labelSize with
        // an 18 dp floor, so 22 gives 36 px.
        Drawable badgeDrawable = assetId != null ? this.loadDrawable(this.dpToPx(96), assetId) : null;
        if (badgeDrawable != null) {
            int badgeIconPx = (int) (labelSize * 1.65F);
            int minBadgeIconPx = this.dpToPx(18);
            if (badgeIconPx < minBadgeIconPx) {
                badgeIconPx = minBadgeIconPx;
            }
            icon.setLayoutParams(new LinearLayout.LayoutParams(badgeIconPx, badgeIconPx));
            icon.setImageDrawable(badgeDrawable);
            icon.setVisibility(0);
            label.setVisibility(8);
            return;
        }
        icon.setImageDrawable(null);
        icon.setVisibility(8);
        label.setText(this.soldOutText);
        label.setTextColor(this.soldOutBadgeTextColor);
        label.setTextSize(0, labelSize);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setVisibility(0);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Entering a window with an auto-scroll grid hides the content and posts a ShowRunnable
        // under a fresh token with a count of 0, since detaching reset all scroll state.
        if (this.autoScroll && this.gridLayout != null && this.content.getChildCount() > 0) {
            this.content.setAlpha(0.0F);
            long enqueued = this.scrollToken + 1L;
            this.scrollToken = enqueued;
            this.post(new ShowRunnable(enqueued, this, 0));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The token is bumped first, so tokens held by tasks posted earlier no longer match before
        // the state is reset.
        this.scrollToken++;
        this.resetScrollState();
        super.onDetachedFromWindow();
    }

    /**
     * Fills one row built by buildMenuItems with an item's data. It styles the title and price by
     * availability and alignment, decides whether the price shows, binds and places the promo
     * badge, rebuilds the variant list, sets the number badge and image, and dims unavailable
     * rows. Views without a RowViews tag are skipped.
     */
    public final void bindItemView(
            View itemView,
            MenuItemDef item,
            int itemNumber,
            int activeNameColor,
            int activePriceColor,
            float textSize,
            String fallbackLabel,
            boolean showImages
    ) {
        Object tag = itemView.getTag();
        RowViews views = tag instanceof RowViews ? (RowViews) tag : null;
        if (views == null) {
            return;
        }
        ConcurrentHashMap typefaceCache = FontResolver.typefaceCache;
        Context titleContext = this.getContext();
        Typeface titleTypeface = FontResolver.loadTypeface(titleContext, this.titleFont, this.boldTitle);
        Context priceContext = this.getContext();
        Typeface priceTypeface = FontResolver.loadTypeface(priceContext, this.priceFont, this.boldPrice);
        // Sold-out text precedence: the item's soldOutMessage, then availabilityLabel, then
        // fallbackLabel.
        String soldOutLabel = item.soldOutMessage;
        if (soldOutLabel == null) {
            soldOutLabel = item.availabilityLabel;
            if (soldOutLabel == null) {
                soldOutLabel = fallbackLabel;
            }
        }

        // Text mode appends the label to the name, Badge mode shows the badge, and TextAndBadge
        // does both.
        boolean showSoldOutText = Intrinsics.areEqual(this.soldOutMode, "Text") || Intrinsics.areEqual(this.soldOutMode, "TextAndBadge");
        boolean showSoldOutBadge = Intrinsics.areEqual(this.soldOutMode, "Badge") || Intrinsics.areEqual(this.soldOutMode, "TextAndBadge");
        boolean available = item.isAvailable;
        TextView title = views.name;
        title.setTextColor(available ? activeNameColor : this.unavailableColor);
        title.setTextSize(0, textSize);
        title.setTypeface(titleTypeface);
        title.getPaint().setFakeBoldText(this.boldTitle);
        // Gravity 17, 8388629 and 8388627, and textAlignment 4, 6 and 5, mean center, end and
        // start respectively.
        title.setGravity(Intrinsics.areEqual(this.textAlign, "Center") ? 17 : (Intrinsics.areEqual(this.textAlign, "Right") ? 8388629 : 8388627));
        title.setTextAlignment(Intrinsics.areEqual(this.textAlign, "Center") ? 4 : (Intrinsics.areEqual(this.textAlign, "Right") ? 6 : 5));

        boolean belowText = Intrinsics.areEqual(this.optionLayout, "BelowText");
        LinearLayout titleRow = views.nameCluster;
        TextView price = views.price;
        LinearLayout priceRow = views.right;
        // BelowText aligns the title row, price row and price per textAlign; the side-by-side
        // layout always keeps the title at start and the price at end.
        if (belowText) {
            titleRow.setGravity(Intrinsics.areEqual(this.textAlign, "Center") ? 17 : (Intrinsics.areEqual(this.textAlign, "Right") ? 8388629 : 8388627));
            priceRow.setGravity(Intrinsics.areEqual(this.textAlign, "Center") ? 17 : (Intrinsics.areEqual(this.textAlign, "Right") ? 8388629 : 8388627));
            price.setGravity(Intrinsics.areEqual(this.textAlign, "Center") ? 17 : (Intrinsics.areEqual(this.textAlign, "Right") ? 8388629 : 8388627));
            price.setTextAlignment(Intrinsics.areEqual(this.textAlign, "Center") ? 4 : (Intrinsics.areEqual(this.textAlign, "Right") ? 6 : 5));
        } else {
            titleRow.setGravity(8388627);
            priceRow.setGravity(8388629);
            price.setGravity(8388629);
            price.setTextAlignment(6);
        }
        List variants = item.getNonDefaultPrices();
        String name = item.name;
        // For example, "Pizza  ·  SOLD OUT" for an unavailable item in a text mode.
        if (!available && showSoldOutText) {
            name = name + "  \u00b7  " + soldOutLabel;
        }

        title.setText(name);
        LinearLayout soldOutBadge = views.soldOutBadge;
        // Styled on every bind, even when hidden, so a change in availability only needs to toggle
        // visibility.
        this.styleSoldOutBadge(soldOutBadge, views.soldOutBadgeImage, views.soldOutBadgeText, textSize);
        soldOutBadge.setVisibility(!available && showSoldOutBadge ? 0 : 8);
        price.setTextColor(available ? activePriceColor : this.unavailableColor);
        price.setTextSize(0, this.priceTextSize);
        price.setTypeface(priceTypeface);
        price.getPaint().setFakeBoldText(this.boldPrice);
        boolean alwaysShowPrice = this.alwaysShowPrice;
        boolean noVariants = item.getNonDefaultPrices().isEmpty();
        Pair promoPrice = item.getSalePrice();
        PriceDef basePriceDef = item.findDefaultPrice();
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        JSONObject itemPromotion = item.currentPromotion;
        // The item price shows only when the item has no non-default prices or alwaysShowPrice is
        // on. Otherwise the price view gets empty text and the variants carry the prices.
        if (noVariants || alwaysShowPrice) {
            CharSequence priceText;
            if (promoPrice == null) {
                priceText = basePriceDef != null
                        ? this.formatPrice(basePriceDef.price, basePriceDef.currencyCode, basePriceDef.currencySymbol)
                        : null;
                if (priceText == null) {
                    priceText = "";
                }
            } else {
                // optString returns an empty string for a missing key, and a blank symbol falls
                // back to the default price's symbol.
                String priceSym = itemPromotion != null ? itemPromotion.optString("currencySymbol") : null;
                if (priceSym == null || StringsKt.isBlank(priceSym)) {
                    priceSym = basePriceDef != null ? basePriceDef.currencySymbol : null;
                }

                // In the sale pair, the first value is the amount and the second the currency
                // code.
                String formatted = this.formatPrice(
                        ((Number) promoPrice.getFirst()).doubleValue(),
                        (String) promoPrice.getSecond(),
                        priceSym
                );
                int saleColor = !available ? this.unavailableColor : this.salePriceColor;
                // The strike-through needs both a default price and the flag; otherwise only the
                // sale price shows, in the sale color.
                if (basePriceDef != null && itemPromotion != null && itemPromotion.optBoolean("showOriginalPriceStrikeThrough", false)) {
                    String originalPriceText = this.formatPrice(basePriceDef.price, basePriceDef.currencyCode, basePriceDef.currencySymbol);
                    String separator = Intrinsics.areEqual(this.priceLayout, "Stacked") ? "\n" : "  ";
                    String combinedPriceText = originalPriceText + separator + formatted;
                    SpannableString spannablePriceText = new SpannableString(combinedPriceText);
                    spannablePriceText.setSpan(new StrikethroughSpan(), 0, originalPriceText.length(), 33);
                    spannablePriceText.setSpan(new ForegroundColorSpan(!available ? this.unavailableColor : this.originalPriceColor), 0, originalPriceText.length(), 33);
                    ForegroundColorSpan saleColorSpan = new ForegroundColorSpan(saleColor);
                    spannablePriceText.setSpan(saleColorSpan, separator.length() + originalPriceText.length(), combinedPriceText.length(), 33);
                    priceText = spannablePriceText;
                } else {
                    SpannableString plainPriceText = new SpannableString(formatted);
                    priceText = plainPriceText;
                    plainPriceText.setSpan(new ForegroundColorSpan(saleColor), 0, plainPriceText.length(), 33);
                }
            }

            priceBuilder.append(priceText);
        }

        price.setText(priceBuilder);

        JSONObject badgePromotion = item.currentPromotion;
        String badgeMediaId = badgePromotion != null ? optText(badgePromotion, "badgeMediaAssetId") : null;
        String badgeCode;
        // The badge code falls back to badgeText when badgeCode is absent, while the label text
        // prefers dealText over badgeText.
        if (itemPromotion == null || (badgeCode = optText(itemPromotion, "badgeCode")) == null) {
            badgeCode = itemPromotion != null ? optText(itemPromotion, "badgeText") : null;
        }
        String badgeText = optText(itemPromotion, "dealText");
        if (badgeText == null) {
            badgeText = itemPromotion != null ? optText(itemPromotion, "badgeText") : null;
        }
        LinearLayout promoBadge = views.promotionBadge;
        this.bindPromoBadge(promoBadge, views.badgeImage, views.badgeText, badgePromotion, badgeMediaId, badgeCode, badgeText, textSize);

        // The same badge view is moved rather than recreated, so rebinding with another placement
        // relocates it. moveWrapperTo gives it fresh params, which is why the margins are set
        // right after.
        if (Intrinsics.areEqual(this.promoBadgePlacement, "AfterName")) {
            // Badge promo subito dopo il nome, prima del badge sold-out
            int soldOutIdx = titleRow.indexOfChild(soldOutBadge);
            // Placed before the sold-out badge, or at the end when that badge is not in the row.
            moveWrapperTo(promoBadge, titleRow, soldOutIdx < 0 ? titleRow.getChildCount() : soldOutIdx);
            ViewGroup.LayoutParams layoutParams = promoBadge.getLayoutParams();
            ViewGroup.MarginLayoutParams params = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
            if (params != null) {
                params.setMarginStart(Math.max((int) (0.22F * textSize), this.dpToPx(4)));
                params.setMarginEnd(0);
            }
        } else {
            // Index 0 of the price row, which is before the price text.
            moveWrapperTo(promoBadge, priceRow, 0);
            ViewGroup.LayoutParams layoutParams = promoBadge.getLayoutParams();
            ViewGroup.MarginLayoutParams params = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
            if (params != null) {
                params.setMarginStart(0);
                params.setMarginEnd(Math.max((int) (0.18F * textSize), this.dpToPx(3)));
            }
        }

        LinearLayout variantsContainer = views.variantColumns;
        // Cleared on every bind, so the variant views are always rebuilt from current data.
        variantsContainer.removeAllViews();

        if (!variants.isEmpty()) {
            PriceDef basePrice = item.findDefaultPrice();
            boolean columns = Intrinsics.areEqual(this.variantLayout, "Columns");
            variantsContainer.setOrientation(columns ? 0 : 1);
            variantsContainer.setGravity(columns ? 16 : 8388611);
            float indent = this.variantsIndent;
            // With an image on the left, variants are indented past it by imageSize × 1.15 plus
            // variantsIndent, so 96 and 2 give 112.4.
            if (showImages && Intrinsics.areEqual(this.labelPosition, "Left")) {
                float imageSize = this.imageSize;
                indent = 0.15F * imageSize + imageSize + indent;
            }

            // The count badge adds its width and margin. At text 40 and density 2 that is max(62,
            // 60) + max(12.8, 12) = 74.8, which gives 187 px together with the image example.
            if (this.showCountBadge) {
                float numberSize = 1.55F * textSize;
                float minNumberSize = this.dpToPx(30);
                float numberWidth = numberSize < minNumberSize ? minNumberSize : numberSize;
                float numberMargin = 0.32F * textSize;
                float minNumberMargin = this.dpToPx(6);
                indent += numberWidth + (numberMargin < minNumberMargin ? minNumberMargin : numberMargin);
            }
            int paddingStart = (int) indent;
            variantsContainer.setPadding(paddingStart < 0 ? 0 : paddingStart, 0, 0, 0);
            float rowHeight;
            // Estimated item row height: title plus price plus 0.35 × columnGap when stacked, or
            // the larger of the two text sizes when side by side.
            if (Intrinsics.areEqual(this.optionLayout, "BelowText")) {
                float stackedHeight = this.priceTextSize + textSize;
                float stackedGap = this.columnGap * 0.35F;
                rowHeight = stackedHeight + (stackedGap < 0.0F ? 0.0F : stackedGap);
            } else {
                rowHeight = Math.max(textSize, this.priceTextSize);
            }

            // Con immagine laterale le varianti risalgono sotto l'immagine
            float imageOverlap = 0.0F;
            if (showImages && (Intrinsics.areEqual(this.labelPosition, "Left") || Intrinsics.areEqual(this.labelPosition, "Right"))) {
                // Half the amount by which the image is taller than the row, so (96 - 48) / 2
                // gives 24, and with labelOffset 0 the top margin becomes -24.
                imageOverlap = (this.imageSize - rowHeight) / 2.0F;
                if (imageOverlap < 0.0F) {
                    imageOverlap = 0.0F;
                }
            }

            ViewGroup.LayoutParams containerParams = variantsContainer.getLayoutParams();
            LinearLayout.LayoutParams params = containerParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) containerParams : null;
            if (params != null) {
                params.topMargin = (int) (this.labelOffset - imageOverlap);
            }

            // Columns: each variant becomes a vertical column made of a name row and a price row,
            // and the columns sit side by side.
            if (columns) {
                Iterator iterator = variants.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object entry = iterator.next();
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    PriceDef variant = (PriceDef) entry;
                    boolean variantAvailable = variant.isAvailable;
                    LinearLayout variantColumn = new LinearLayout(this.getContext());
                    variantColumn.setOrientation(1);
                    variantColumn.setGravity(17);

                    LinearLayout nameRow = new LinearLayout(variantColumn.getContext());
                    nameRow.setOrientation(0);
                    nameRow.setGravity(16);
                    TextView nameText = new TextView(variantColumn.getContext());
                    boolean unavailable = !variantAvailable;
                    nameText.setText(buildOptionLabel(fallbackLabel, showSoldOutText, this, variants, columns, variant, index));
                    nameText.setTextColor(!variantAvailable ? this.unavailableColor : this.variantNameColor);
                    // Option text is 78% of the row text size, so 40 gives 31.2.
                    float optionTextSize = textSize * 0.78F;
                    nameText.setTextSize(0, optionTextSize);
                    nameText.setTypeface(titleTypeface);
                    nameText.setGravity(17);
                    nameText.setMaxLines(2);
                    nameText.setIncludeFontPadding(false);
                    nameText.setLineSpacing(0.0F, 1.0F);
                    nameText.getPaint().setFakeBoldText(this.boldTitle);
                    nameText.setEllipsize(TextUtils.TruncateAt.END);
                    nameRow.addView(nameText, new LinearLayout.LayoutParams(-2, -2));
                    addSoldOutBadge(showSoldOutBadge, this, nameRow, unavailable, optionTextSize);
                    if (Intrinsics.areEqual(this.promoBadgePlacement, "AfterName")) {
                        addPromoBadge(this, nameRow, variant, optionTextSize);
                    }
                    variantColumn.addView(nameRow, new LinearLayout.LayoutParams(-2, -2));

                    LinearLayout priceInline = new LinearLayout(variantColumn.getContext());
                    priceInline.setOrientation(0);
                    priceInline.setGravity(16);
                    if (Intrinsics.areEqual(this.promoBadgePlacement, "BeforePrice")) {
                        addPromoBadge(this, priceInline, variant, optionTextSize);
                    }
                    TextView priceInlineText = new TextView(variantColumn.getContext());
                    priceInlineText.setText(buildPriceText(basePrice, this, variant, unavailable));
                    priceInlineText.setTextColor(!variantAvailable ? this.unavailableColor : this.variantPriceColor);
                    priceInlineText.setTextSize(0, this.priceTextSize * 0.78F);
                    priceInlineText.setTypeface(priceTypeface);
                    priceInlineText.setGravity(17);
                    priceInlineText.setMaxLines(1);
                    priceInlineText.setIncludeFontPadding(false);
                    priceInlineText.setLineSpacing(0.0F, 1.0F);
                    priceInlineText.getPaint().setFakeBoldText(this.boldPrice);
                    LinearLayout.LayoutParams pricePadding = new LinearLayout.LayoutParams(-2, -2);
                    // The gap is added only when a promo badge was placed before the price.
                    pricePadding.setMarginStart(priceInline.getChildCount() > 0 ? (int) this.columnGap : 0);
                    priceInline.addView(priceInlineText, pricePadding);
                    variantColumn.addView(priceInline, new LinearLayout.LayoutParams(-2, -2));

                    LinearLayout.LayoutParams variantColumnParams = new LinearLayout.LayoutParams(-2, -2);
                    // Without slash dividers, columns are separated by optionSpacing; with them,
                    // the slash view carries that spacing on both sides instead.
                    if (!Intrinsics.areEqual(this.dividerStyle, "Slash") && index < CollectionsKt.getLastIndex(variants)) {
                        variantColumnParams.setMarginEnd((int) this.optionSpacing);
                    }
                    variantsContainer.addView(variantColumn, variantColumnParams);

                    if (Intrinsics.areEqual(this.dividerStyle, "Slash") && index < CollectionsKt.getLastIndex(variants)) {
                        TextView slashText = new TextView(this.getContext());
                        slashText.setText("/");
                        slashText.setTextColor(this.variantNameColor);
                        slashText.setTextSize(0, optionTextSize);
                        slashText.setTypeface(titleTypeface);
                        slashText.getPaint().setFakeBoldText(this.boldTitle);
                        slashText.setIncludeFontPadding(false);
                        slashText.setLineSpacing(0.0F, 1.0F);
                        slashText.setGravity(17);
                        LinearLayout.LayoutParams slashParams = new LinearLayout.LayoutParams(-2, -2);
                        slashParams.setMarginStart((int) this.optionSpacing);
                        slashParams.setMarginEnd((int) this.optionSpacing);
                        variantsContainer.addView(slashText, slashParams);
                    }
                    index = nextIndex;
                }
            } else {
                // Rows: each variant becomes a horizontal row with a weighted name side and an
                // end-aligned price, and rows are stacked with optionSpacing between them.
                Iterator iterator = variants.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object rawVariant = iterator.next();
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    PriceDef variant = (PriceDef) rawVariant;
                    boolean variantAvailable = variant.isAvailable;
                    boolean unavailable = !variantAvailable;
                    LinearLayout row = new LinearLayout(this.getContext());
                    row.setOrientation(0);
                    row.setGravity(16);

                    LinearLayout nameRow = new LinearLayout(this.getContext());
                    nameRow.setOrientation(0);
                    nameRow.setGravity(8388627);
                    TextView nameText = new TextView(this.getContext());
                    nameText.setText(buildOptionLabel(fallbackLabel, showSoldOutText, this, variants, columns, variant, index));
                    nameText.setTextColor(!variantAvailable ? this.unavailableColor : this.variantNameColor);
                    float optionTextSize = textSize * 0.78F;
                    nameText.setTextSize(0, optionTextSize);
                    nameText.setTypeface(titleTypeface);
                    nameText.getPaint().setFakeBoldText(this.boldTitle);
                    nameText.setIncludeFontPadding(false);
                    nameText.setLineSpacing(0.0F, 1.0F);
                    nameText.setGravity(Intrinsics.areEqual(this.textAlign, "Center") ? 17 : (Intrinsics.areEqual(this.textAlign, "Right") ? 8388629 : 8388627));
                    nameText.setTextAlignment(Intrinsics.areEqual(this.textAlign, "Center") ? 4 : (Intrinsics.areEqual(this.textAlign, "Right") ? 6 : 5));
                    nameText.setMaxLines(4);
                    nameRow.addView(nameText, new LinearLayout.LayoutParams(0, -2, 1.0F));
                    addSoldOutBadge(showSoldOutBadge, this, nameRow, unavailable, optionTextSize);
                    if (Intrinsics.areEqual(this.promoBadgePlacement, "AfterName")) {
                        addPromoBadge(this, nameRow, variant, optionTextSize);
                    }

                    LinearLayout priceInline = new LinearLayout(this.getContext());
                    priceInline.setOrientation(0);
                    priceInline.setGravity(8388629);
                    if (Intrinsics.areEqual(this.promoBadgePlacement, "BeforePrice")) {
                        addPromoBadge(this, priceInline, variant, optionTextSize);
                    }
                    TextView priceInlineText = new TextView(this.getContext());
                    priceInlineText.setText(buildPriceText(basePrice, this, variant, unavailable));
                    priceInlineText.setTextColor(!variantAvailable ? this.unavailableColor : this.variantPriceColor);
                    priceInlineText.setTextSize(0, this.priceTextSize * 0.78F);
                    priceInlineText.setTypeface(priceTypeface);
                    priceInlineText.getPaint().setFakeBoldText(this.boldPrice);
                    priceInlineText.setIncludeFontPadding(false);
                    priceInlineText.setLineSpacing(0.0F, 1.0F);
                    priceInlineText.setGravity(8388629);
                    // The Stacked layout needs two lines for the original and sale prices.
                    priceInlineText.setMaxLines(Intrinsics.areEqual(this.priceLayout, "Stacked") ? 2 : 1);
                    LinearLayout.LayoutParams priceRowParams = new LinearLayout.LayoutParams(-2, -2);
                    priceRowParams.setMarginStart(priceInline.getChildCount() > 0 ? (int) this.columnGap : 0);
                    priceInline.addView(priceInlineText, priceRowParams);

                    row.addView(nameRow, new LinearLayout.LayoutParams(0, -2, 1.0F));
                    LinearLayout.LayoutParams priceSlotParams = new LinearLayout.LayoutParams(-2, -2);
                    priceSlotParams.setMarginStart((int) this.columnGap);
                    row.addView(priceInline, priceSlotParams);

                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                    // The last row gets no spacing below it.
                    if (index < CollectionsKt.getLastIndex(variants)) {
                        rowParams.bottomMargin = (int) this.optionSpacing;
                    }
                    variantsContainer.addView(row, rowParams);
                    index = nextIndex;
                }
            }

            variantsContainer.setVisibility(0);
        } else {
            variantsContainer.setVisibility(8);
        }

        TextView countBadge = views.numberBadge;
        // The number text is 72% of the text size on an oval background (shape 1 is OVAL).
        if (this.showCountBadge) {
            countBadge.setVisibility(0);
            countBadge.setText(String.valueOf(itemNumber));
            countBadge.setTextColor(this.countTextColor);
            countBadge.setTextSize(0, 0.72F * textSize);
            countBadge.setTypeface(Typeface.DEFAULT_BOLD);
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(1);
            oval.setColor(this.countBadgeColor);
            countBadge.setBackground(oval);
        } else {
            // The text is cleared when the badge is hidden.
            countBadge.setVisibility(8);
            countBadge.setText("");
        }

        if (showImages) {
            ImageView image = views.itemImage;
            if (image != null) {
                // The params from buildMenuItems are updated in place, so a changed imageSize
                // takes effect on rebind.
                int imageSizePx = Math.max((int) this.imageSize, 1);
                ViewGroup.LayoutParams imageParams = image.getLayoutParams();
                if (imageParams != null) {
                    imageParams.width = imageSizePx;
                    imageParams.height = imageSizePx;
                }

                image.setLayoutParams(imageParams);
                String itemImageId = item.imageAssetId;
                Drawable imageDrawable = itemImageId != null ? this.loadDrawable(imageSizePx, itemImageId) : null;
                image.setImageDrawable(imageDrawable);
                image.setAlpha(available ? 1.0F : this.unavailableAlpha);
                // A missing or undecodable image removes the view from the layout (GONE).
                image.setVisibility(imageDrawable != null ? 0 : 8);
                float cornerRadiusPx = this.imageCornerRadius;
                GradientDrawable roundedFrame = new GradientDrawable();
                // The transparent rounded background supplies the outline used for clipping when
                // the radius is positive.
                roundedFrame.setColor(0);
                roundedFrame.setCornerRadius(cornerRadiusPx);
                image.setBackground(roundedFrame);
                image.setClipToOutline(cornerRadiusPx > 0.0F);
                GradientDrawable foreground;
                if (this.imageStrokeWidth > 0.0F) {
                    foreground = new GradientDrawable();
                    foreground.setColor(0);
                    foreground.setCornerRadius(cornerRadiusPx);
                    // The stroke is drawn as a foreground so it sits over the image, with a width
                    // of at least 1 px.
                    foreground.setStroke(Math.max((int) this.imageStrokeWidth, 1), this.imageStrokeColor);
                } else {
                    foreground = null;
                }

                image.setForeground(foreground);
            }
        }

        // This alpha applies to the whole row, and for an unavailable item the image's own alpha
        // multiplies with it, so 0.78 × 0.78 gives about 0.61.
        itemView.setAlpha(available ? 1.0F : this.unavailableAlpha);
    }
}
