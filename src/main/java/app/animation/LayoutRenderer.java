/*
 * Builds the on-screen signage layout inside a FrameLayout and runs its video, animation and
 * timed-visibility behaviour. start calls reset to tear down the previous layout, marks the
 * renderer prepared and posts a DeferredMenuTask after the delay that reset returns. renderElement
 * turns one layout element into a view, places it using computeViewport and computeScale, and then
 * reveals it now or after its start delay. Each video gets an ExoPlayer from createPlayer, which
 * records it in players and in identity maps keyed by the player; seekTo, setSpeed, suspend,
 * resume and getPlaybackState read those maps. Posted work goes to one main-looper Handler and is
 * tracked in lists that reset cancels, and generation is bumped on each reset. While suspended,
 * delayed reveals and animation sequences wait in deferredActions until resume runs them.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.assets.AssetCache;
import app.clock.ClockTask;
import app.model.AssetDef;
import app.model.ContentManifest;
import app.model.LayoutDef;
import app.model.LayoutElementDef;
import app.model.MenuDef;
import app.model.MenuItemDef;
import app.model.PriceDef;
import app.remote.FloatSource;
import app.util.ActionRunnable;

import ca.restomenupro.restohive.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class LayoutRenderer {
    /**
     * Bumped by reset each time a layout is torn down. Tasks built afterwards, such as those from
     * scheduleAfter, scheduleFade, revealElement and animateMotionPath, receive the value current
     * when they are created, which ties each task to one layout.
     */
    public long generation;
    /**
     * Elapsed-realtime stamp set by start. With no active players, getPlaybackState reports ready
     * only once 650 ms have passed since this moment, or at once while it is still 0.
     */
    public long startedAt;
    /**
     * Set true by start right after reset clears it. While true, getPlaybackState never reports
     * ready, and waitUntilReady skips its per-player check and only waits for its timeout.
     */
    public boolean prepared;
    /**
     * Set by suspend and cleared by resume. While set, startPlayer and revealElement do not start
     * playback, and renderElement and startMotionAnimation put their work in deferredActions
     * instead of running it.
     */
    public boolean suspended;
    /**
     * getSyncedTime returns a value only while this is true and clockBase is positive.
     * animateMotionPath also uses an AnimationFrameTask instead of a ValueAnimator while it is
     * set.
     */
    public boolean clockRunning;
    /**
     * clockOffset and clockBase define the synced clock: getSyncedTime computes now minus
     * clockBase plus clockOffset.
     */
    public long clockOffset;
    public long clockBase;
    public long lastTimeMs;
    public final MainActivity activity;
    public final FrameLayout container;
    public final AssetCache assetCache;
    /**
     * Supplies this device's screen id, or null. computeViewport and wallLayoutParams look that id
     * up among the wall members.
     */
    public final Function0 screenSource;
    /**
     * Every player made by createPlayer, in creation order. reset pauses these players, copies the
     * list and clears it, and startPlayer does nothing for a player that is no longer in the list.
     */
    public final ArrayList<ExoPlayer> players;
    /**
     * PlayerView instances made by createPlayer. reset unbinds their players and hides them.
     */
    public final ArrayList pendingViews;
    /**
     * TransparentVideoOutput pairs for keyed video. reset clears each pair's video surface and
     * tears down its texture view.
     */
    public final ArrayList surfaceHolders;
    /**
     * Pairs of a clock TextView and its ClockTask. reset removes each task from the handler
     * through the pair's second element.
     */
    public final ArrayList clockRunnables;
    public final Handler handler;
    /**
     * The lists from here to visibilityRunnables hold work that reset must stop or forget: grids
     * whose scrolling is reset, live menu bindings, ValueAnimators to cancel, actions held while
     * suspended, and three kinds of handler runnables to remove.
     */
    public final ArrayList menuGrids;
    public final ArrayList bindings;
    public final ArrayList animators;
    public final ArrayList deferredActions;
    public final ArrayList motionRunnables;
    public final ArrayList pendingPosts;
    public final ArrayList visibilityRunnables;
    /**
     * These maps compare keys by identity rather than equals. playerByView maps the FrameLayout
     * built by createVideoView to its player; the maps below hold per-player state that
     * createPlayer fills and reset removes.
     */
    public final IdentityHashMap playerByView;
    /**
     * A copy of the element's playback JSON with _layerStartDelayMs added, stored only for players
     * that use timed visibility.
     */
    public final IdentityHashMap layerConfigs;
    /**
     * The surface that applyPlayerAlpha fades together with the view: the SurfaceView found inside
     * a PlayerView, or the VideoTextureView used for keyed video.
     */
    public final IdentityHashMap playerSurfaces;
    public final IdentityHashMap<ExoPlayer, PlayerHealth> playerStats;
    /**
     * Holds the autoPlay flag. A FALSE value drops the player from getActivePlayers and stops
     * revealElement from starting it.
     */
    public final IdentityHashMap playerEnabled;
    /**
     * Start offset in ms, never negative. seekTo adds it to the target position and
     * getPlaybackPosition subtracts it.
     */
    public final IdentityHashMap playerOffsets;
    /**
     * The player's startDelayMs, clamped to the range 0 to 24 hours.
     */
    public final IdentityHashMap playerLimits;
    /**
     * 0 at creation, then the elapsed-realtime moment at which startPlayer prepared the player.
     */
    public final IdentityHashMap playerStartTimes;
    public final IdentityHashMap playerCounters;
    /**
     * Holds requiredForWallReady. getAudiblePlayers keeps the players whose value here is not
     * FALSE.
     */
    public final IdentityHashMap playerVisibleFlags;
    /**
     * The last preparation error per player, written by startPlayer.
     */
    public final IdentityHashMap<ExoPlayer, String> playerErrors;
    public final ConcurrentHashMap pendingPlayerState;
    /**
     * Number of price decimals, 0 to 2. start overwrites it from the manifest, and formatPriceText
     * and renderMenuGrid read it.
     */
    public int decimalPlaces;

    public LayoutRenderer(MainActivity activity, FrameLayout container, AssetCache assetCache, Function0 screenSource) {
        this.activity = activity;
        this.container = container;
        this.assetCache = assetCache;
        this.screenSource = screenSource;
        players = new ArrayList<>();
        pendingViews = new ArrayList<>();
        surfaceHolders = new ArrayList<>();
        clockRunnables = new ArrayList<>();
        // Bound to the main looper, so every runnable posted through it runs on the UI thread with
        // the views it changes.
        handler = new Handler(Looper.getMainLooper());
        menuGrids = new ArrayList<>();
        bindings = new ArrayList<>();
        animators = new ArrayList<>();
        deferredActions = new ArrayList<>();
        motionRunnables = new ArrayList<>();
        pendingPosts = new ArrayList<>();
        visibilityRunnables = new ArrayList<>();
        playerByView = new IdentityHashMap<>();
        layerConfigs = new IdentityHashMap<>();
        playerSurfaces = new IdentityHashMap<>();
        playerStats = new IdentityHashMap<>();
        playerEnabled = new IdentityHashMap<>();
        playerOffsets = new IdentityHashMap<>();
        playerLimits = new IdentityHashMap<>();
        playerStartTimes = new IdentityHashMap<>();
        playerCounters = new IdentityHashMap<>();
        playerVisibleFlags = new IdentityHashMap<>();
        playerErrors = new IdentityHashMap<>();
        pendingPlayerState = new ConcurrentHashMap<>();
        decimalPlaces = 2;
    }

    /**
     * Returns the animation itself when its type is MotionPath, in any case, and otherwise the
     * first MotionPath among its steps. A Sequence whose steps include no MotionPath gives null,
     * and so does any other single type.
     */
    public static JSONObject findMotionPath(JSONObject animation) {
        if (StringsKt.equals(animation.optString("type"), "MotionPath", true)) {
            return animation;
        }
        for (Object step : steps(animation)) {
            if (StringsKt.equals(((JSONObject) step).optString("type"), "MotionPath", true)) {
                return (JSONObject) step;
            }
        }
        return null;
    }

    /**
     * Builds MotionPoint entries from the points array and skips entries that are not objects. The
     * entry at index 0 is the start position, so its duration is 0 and its default easing is
     * linear. Later entries default to 600 ms and easeOut and are raised to at least 1 ms. For
     * example, a missing duration, 0 and 250 give 0, 1 and 250.
     */
    public static List parsePoints(JSONObject animation) {
        JSONArray pointArray = animation.optJSONArray("points");
        if (pointArray == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList points = new ArrayList<>(pointArray.length());
        int count = pointArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject point = pointArray.optJSONObject(i);
            if (point != null) {
                double x = point.optDouble("x", 0.0);
                double y = point.optDouble("y", 0.0);
                long durationMs;
                if (i == 0) {
                    durationMs = 0L;
                } else {
                    durationMs = point.optLong("durationMs", 600L);
                    if (durationMs < 1L) {
                        durationMs = 1L;
                    }
                }
                String easing = point.optString("easing", i == 0 ? "linear" : "easeOut");
                points.add(new MotionPoint(x, y, durationMs, easing));
            }
        }
        return points;
    }

    /**
     * Turns a percent or a fraction into a value between fallback and 1. Values above 1 are read
     * as percents, so 15 becomes 0.15 and 1.5 becomes 0.015, while 0.15 stays as it is. Values
     * below fallback, negatives included, are raised to fallback. NaN and infinity become
     * fallback.
     */
    public static double clampFraction(double value, double fallback) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            value = fallback;
        }
        return RangesKt.coerceIn(value > 1.0 ? value / 100.0 : value, fallback, 1.0);
    }

    /**
     * Color.parseColor throws for text it cannot read; the catch turns that into a failure value,
     * and the fallback is returned instead. Callers pass -1 (white) or -16777216 (opaque black) as
     * the fallback.
     */
    public static int parseColorOr(int fallback, String value) {
        Object result;
        try {
            result = Color.parseColor(value);
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        Integer fallbackColor = fallback;
        return ((Number) (result instanceof Result.Failure ? fallbackColor : result)).intValue();
    }

    /**
     * Reads three color names, an rgb(r, g, b) form, and anything Color.parseColor accepts. Blank
     * or unreadable text gives opaque black. The chroma key code uses this to read its key color.
     */
    public static int parseColor(String value) {
        String trimmed = StringsKt.trim(value).toString();
        if (!StringsKt.isBlank(trimmed)) {
            String lowerCase = trimmed.toLowerCase(Locale.US);
            switch (lowerCase) {
                case "white":
                    return Color.WHITE;
                case "green":
                    return Color.rgb(0, 255, 0);
                case "black":
                    return Color.BLACK;
                default:
                    break;
            }
            // The whole trimmed text must match. Each channel may have one to three digits, so
            // rgb(300, 0, 0) still matches and its red channel ends up as 255. Spaces are allowed
            // around the numbers and parentheses, and case is ignored.
            Pattern pattern = Pattern.compile("rgb\\s*\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher matcher = pattern.matcher(trimmed);
            MatchResult match;
            if (!matcher.matches()) {
                match = null;
            } else {
                match = matcher.toMatchResult();
            }
            // Each channel passes through RangesKt.coerceIn with bounds 0 and 255 before Color.rgb. For
            // example, "rgb(10, 20, 30)" gives Color.rgb(10, 20, 30).
            if (match != null) {
                String red = match.group(1);
                String green = match.group(2);
                String blue = match.group(3);
                return Color.rgb(RangesKt.coerceIn(Integer.parseInt(red), 0, 255), RangesKt.coerceIn(Integer.parseInt(green), 0, 255),
                        RangesKt.coerceIn(Integer.parseInt(blue), 0, 255));
            }
            Object result;
            try {
                result = Color.parseColor(trimmed);
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            Integer black = -16777216;
            return ((Number) (result instanceof Result.Failure ? black : result)).intValue();
        }
        return -16777216;
    }

    /**
     * Runs action at targetMs on the synced clock while that clock is running, and otherwise after
     * fallbackDelayMs. Both delays are floored at 0, and a delay of 0 posts at once. Example:
     * synced time 12000 and target 12500 give a 500 ms delay, and a target already in the past
     * gives 0. The task goes into pendingPosts so that reset can remove it from the handler.
     */
    public static void scheduleAfter(LayoutRenderer renderer, long targetMs, long fallbackDelayMs, Function0 action) {
        long generation = renderer.generation;
        Long syncedTime = currentSyncedTime(renderer);
        long delay;
        if (syncedTime != null) {
            delay = targetMs - syncedTime;
            if (delay < 0L) {
                delay = 0L;
            }
        } else {
            delay = fallbackDelayMs < 0L ? 0L : fallbackDelayMs;
        }
        SelfRemovingTask task = new SelfRemovingTask(renderer, generation, action);
        renderer.pendingPosts.add(task);
        Handler handler = renderer.handler;
        if (delay <= 0L) {
            handler.post(task);
            return;
        }
        handler.postDelayed(task, delay);
    }

    /**
     * Gathers chroma key settings from four JSON sources in a fixed order: playback, the binding's
     * configJson, the binding itself, then style. For each setting, the first source holding one
     * of its keys with a usable value wins, and within a source the keys are tried in list order.
     * The image flag only changes key order, putting image keys ahead of video keys. The result
     * also carries text naming where each value came from, such as
     * enabled=playback.removeVideoBackground, which is used for logging.
     */
    public static ChromaConfig readChromaKey(LayoutElementDef element, boolean image) {
        JSONObject playback = parseJsonOrEmpty(element.playbackJson);
        JSONObject binding = parseJsonOrEmpty(element.dataBindingJson);
        JSONObject effectConfig;
        // configJson may be a nested object or a JSON string. Any other value, or a string that
        // does not parse, gives an empty object.
        if (binding.has("configJson") && !binding.isNull("configJson")) {
            Object config = binding.opt("configJson");
            effectConfig = config instanceof JSONObject ? (JSONObject) config
                    : config instanceof String ? parseJsonOrEmpty((String) config) : new JSONObject();
        } else {
            effectConfig = new JSONObject();
        }
        JSONObject style = parseJsonOrEmpty(element.styleJson);
        List sources = CollectionsKt.listOf(new Pair[]{new Pair("playback", playback), new Pair("effectConfig", effectConfig),
                new Pair("binding", binding), new Pair("style", style)});
        List enabledKeys = image
                ? CollectionsKt.listOf(new String[]{"removeImageBackground", "removeBackground", "removeVideoBackground",
                "removeBlackBackground", "chromaKeyEnabled", "keyingEnabled"})
                : CollectionsKt.listOf(new String[]{"removeVideoBackground", "removeBlackBackground", "removeBackground",
                "removeImageBackground", "chromaKeyEnabled", "keyingEnabled"});
        List colorKeys = image
                ? CollectionsKt.listOf(new String[]{"imageKeyColor", "videoKeyColor", "keyColor", "chromaKeyColor",
                "blackKeyColor"})
                : CollectionsKt.listOf(new String[]{"videoKeyColor", "imageKeyColor", "keyColor", "chromaKeyColor",
                "blackKeyColor"});
        List thresholdKeys = image
                ? CollectionsKt.listOf(new String[]{"imageKeyThreshold", "videoKeyThreshold", "blackKeyThreshold", "keyThreshold",
                "chromaKeyThreshold", "keyTolerance", "tolerance"})
                : CollectionsKt.listOf(new String[]{"videoKeyThreshold", "blackKeyThreshold", "imageKeyThreshold", "keyThreshold",
                "chromaKeyThreshold", "keyTolerance", "tolerance"});
        List softnessKeys = image
                ? CollectionsKt.listOf(new String[]{"imageKeySoftness", "videoKeySoftness", "blackKeySoftness", "keySoftness",
                "chromaKeySoftness", "edgeSoftness", "softness"})
                : CollectionsKt.listOf(new String[]{"videoKeySoftness", "blackKeySoftness", "imageKeySoftness", "keySoftness",
                "chromaKeySoftness", "edgeSoftness", "softness"});
        Iterator sourceIterator = sources.iterator();
        Pair enabled;
        // Labelled search loop. Running out of keys in one source moves on to the next source, and
        // a value that reads as a boolean breaks out of both loops. A key that is present but
        // unreadable, such as "maybe" or an array, is passed over, so later keys and sources still
        // get a chance.
        enabledSearch: while (true) {
            boolean hasNext = sourceIterator.hasNext();
            enabled = null;
            if (!hasNext) {
                break;
            }
            Pair source = (Pair) sourceIterator.next();
            String sourceName = (String) source.getFirst();
            JSONObject sourceObject = (JSONObject) source.getSecond();
            Iterator keyIterator = enabledKeys.iterator();
            while (true) {
                if (!keyIterator.hasNext()) {
                    continue enabledSearch;
                }
                String key = (String) keyIterator.next();
                if (sourceObject.has(key) && !sourceObject.isNull(key)) {
                    Object raw = sourceObject.opt(key);
                    Boolean flag;
                    if (raw instanceof Boolean) {
                        flag = (Boolean) raw;
                    } else if (raw instanceof Number) {
                        // Numbers are truncated to int first, so 0.5 counts as false and 2 counts
                        // as true.
                        flag = ((Number) raw).intValue() != 0;
                    } else if (raw instanceof String) {
                        // Strings are trimmed and lower-cased first, so " Yes " counts as true.
                        // Only the eight listed words are understood.
                        String lowerCase = StringsKt.trim((String) raw).toString().toLowerCase(Locale.US);
                        switch (lowerCase) {
                            case "0":
                                flag = Boolean.FALSE;
                                break;
                            case "1":
                                flag = Boolean.TRUE;
                                break;
                            case "no":
                                flag = Boolean.FALSE;
                                break;
                            case "on":
                                flag = Boolean.TRUE;
                                break;
                            case "off":
                                flag = Boolean.FALSE;
                                break;
                            case "yes":
                                flag = Boolean.TRUE;
                                break;
                            case "true":
                                flag = Boolean.TRUE;
                                break;
                            case "false":
                                flag = Boolean.FALSE;
                                break;
                            default:
                                flag = null;
                                break;
                        }
                    } else {
                        flag = null;
                    }
                    if (flag != null) {
                        enabled = new Pair(flag, sourceName + "." + key);
                        break;
                    }
                }
            }
            break;
        }
        // No source set a readable flag, so keying stays off.
        if (enabled == null) {
            enabled = new Pair(Boolean.FALSE, "default");
        }
        Iterator colorSourceIterator = sources.iterator();
        Pair color;
        // Color search: the first present key whose value trims to non-empty text wins, and the
        // text is kept as it is. parseColor later reads it and falls back to black when it cannot.
        // When no key is found, the color is #000000.
        colorSearch: while (true) {
            if (!colorSourceIterator.hasNext()) {
                color = new Pair("#000000", "default");
                break;
            }
            Pair source = (Pair) colorSourceIterator.next();
            String sourceName = (String) source.getFirst();
            JSONObject sourceObject = (JSONObject) source.getSecond();
            Iterator keyIterator = colorKeys.iterator();
            while (true) {
                if (!keyIterator.hasNext()) {
                    continue colorSearch;
                }
                String key = (String) keyIterator.next();
                if (sourceObject.has(key) && !sourceObject.isNull(key)) {
                    String trimmed = StringsKt.trim(sourceObject.optString(key, "")).toString();
                    if (trimmed.length() > 0) {
                        color = new Pair(trimmed, sourceName + "." + key);
                        break;
                    }
                }
            }
            break;
        }
        // Threshold defaults to 0.08 and softness to 0.12. Both then pass through clampFraction,
        // with a floor of 0 for threshold and 0.005 for softness. Example: a style keyTolerance of
        // "20%" is read as 20 and becomes 0.2.
        Pair threshold = findNumericValue(sources, thresholdKeys, 0.08);
        Pair softness = findNumericValue(sources, softnessKeys, 0.12);
        return new ChromaConfig((Boolean) enabled.getFirst(), (String) color.getFirst(),
                (float) clampFraction(((Number) threshold.getFirst()).doubleValue(), 0.0),
                (float) clampFraction(((Number) softness.getFirst()).doubleValue(), 0.005),
                "enabled=" + enabled.getSecond() + ",color=" + color.getSecond() + ",threshold=" + threshold.getSecond() + ",softness=" + softness.getSecond());
    }

    /**
     * Ids match case-insensitively in the order menuId, fallbackMenuId, layoutMenuId. A null id
     * never matches. Without a match, the first entry from CollectionsKt.firstOrNull is returned.
     */
    public static MenuDef findMenu(ContentManifest manifest, String menuId, String fallbackMenuId, String layoutMenuId) {
        ArrayList menus = manifest.menus;
        for (Object menu : menus) {
            if (((MenuDef) menu).id.equalsIgnoreCase(menuId)) {
                return (MenuDef) menu;
            }
        }
        for (Object menu : menus) {
            if (((MenuDef) menu).id.equalsIgnoreCase(fallbackMenuId)) {
                return (MenuDef) menu;
            }
        }
        for (Object menu : menus) {
            if (((MenuDef) menu).id.equalsIgnoreCase(layoutMenuId)) {
                return (MenuDef) menu;
            }
        }
        // With no menus at all this is null, and renderMenuGrid then shows an empty grid.
        return (MenuDef) CollectionsKt.firstOrNull(menus);
    }

    /**
     * Maps objectFit, ignoring case: contain fits the image inside the view (FIT_CENTER), fill
     * stretches it (FIT_XY), and cover or any other value crops it (CENTER_CROP).
     */
    public static ImageView.ScaleType scaleTypeFor(String objectFit) {
        String lowerCase = objectFit.toLowerCase(Locale.US);
        if (lowerCase.equals("contain")) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        if (lowerCase.equals("fill")) {
            return ImageView.ScaleType.FIT_XY;
        }
        return ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Moves the view to the path's first point before the animation runs. The translation is
     * measured from the element's own canvas position and scaled to screen pixels: a first point x
     * of 150, contentX of 100 and baseSx of 0.5 give translationX 25. A path with no usable points
     * leaves the view where it is.
     */
    public static void applyMotionStart(View view, JSONObject animation, float baseSx, float baseSy, double contentX,
            double contentY) {
        MotionPoint first = (MotionPoint) CollectionsKt.firstOrNull(parsePoints(animation));
        if (first == null) {
            return;
        }
        view.setTranslationX((float) ((first.posX - contentX) * baseSx));
        view.setTranslationY((float) ((first.posY - contentY) * baseSy));
    }

    /**
     * Looks in the manifest's localization.soldOutLabels. It tries the exact contentLocale key
     * first, then any key whose language part before the dash matches ignoring case, so fr-CA can
     * use fr or fr-FR. Blank values are skipped, and the built-in "Sold Out" is the last resort.
     */
    public static String soldOutLabel(ContentManifest manifest) {
        JSONObject localization = manifest.raw.optJSONObject("localization");
        JSONObject labels;
        if (localization != null) {
            labels = localization.optJSONObject("soldOutLabels");
        } else {
            labels = null;
        }
        String language = manifest.contentLocale;
        String label;
        // optString returns empty text for a missing key, and isBlank then treats it as no match.
        if (labels == null || (label = labels.optString(language)) == null || StringsKt.isBlank(label)) {
            label = null;
        }
        if (label != null) {
            return label;
        }
        String baseLanguage = StringsKt.substringBefore(language, '-', language);
        if (labels != null) {
            Iterator<String> keys = labels.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (StringsKt.substringBefore(key, '-', key).equalsIgnoreCase(baseLanguage)) {
                    String candidate = labels.optString(key);
                    if (StringsKt.isBlank(candidate)) {
                        candidate = null;
                    }
                    if (candidate != null) {
                        return candidate;
                    }
                }
            }
        }
        return "Sold Out";
    }

    // Alpha for fading in at the start and out at the end of a visible period.
    public static float edgeFadeAlpha(long elapsedMs, long durationMs, long fadeMs) {
        // The fade length is capped at half the duration, so the fade-in and fade-out cannot
        // overlap. Example: duration 10000, fade 600 and elapsed 300 give min(0.5, 1) = 0.5, while
        // a duration of 800 caps a 600 ms fade at 400. A zero or negative fade, or a duration of 1
        // ms or less, gives full opacity.
        if (fadeMs > 0L) {
            long maxFade = 1L;
            if (durationMs > 1L) {
                long half = durationMs / 2L;
                if (half >= 1L) {
                    maxFade = half;
                }
                double fade = fadeMs > maxFade ? maxFade : fadeMs;
                double fadeIn = RangesKt.coerceIn(elapsedMs / fade, 0.0, 1.0);
                long remaining = durationMs - elapsedMs;
                return (float) Math.min(fadeIn, RangesKt.coerceIn((remaining >= 0L ? remaining : 0L) / fade, 0.0, 1.0));
            }
        }
        return 1.0F;
    }

    /**
     * Cubic ease-out on t clamped to 0..1; for example, t = 0.5 gives 1 - 0.5³ = 0.875.
     */
    public static final double easeOutCubic(LayoutRenderer renderer, double t) {
        return 1.0 - Math.pow(1.0 - RangesKt.coerceIn(t, 0.0, 1.0), 3.0);
    }

    /**
     * When not prepared and every player is ready or ended, or there are no players, onReady
     * runs at once. Otherwise this polls every 40 ms through CallbackTask. Once timeoutMs has
     * passed since startedAtMs, onReady runs whether or not the players are ready.
     */
    public static final void waitUntilReady(LayoutRenderer renderer, long startedAtMs, long timeoutMs, Function0 onReady) {
        // Works on a copy of players. The loop stops at the first player that is neither ready nor
        // ended, and a player whose state query throws counts as not ready.
        List players = CollectionsKt.toList(renderer.players);
        if (!renderer.prepared) {
            if (players.isEmpty()) {
                onReady.invoke();
                return;
            }
            Iterator iterator = players.iterator();
            Object ready;
            do {
                if (!iterator.hasNext()) {
                    onReady.invoke();
                    return;
                }
                ExoPlayer player = (ExoPlayer) iterator.next();
                try {
                    ready = player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED;
                } catch (Throwable e) {
                    ready = ResultKt.createFailure(e);
                }
                if (ready instanceof Result.Failure) {
                    ready = Boolean.FALSE;
                }
            } while ((Boolean) ready);
        }
        // Reached when prepared is set or some player is not yet ready. Polling continues until
        // timeoutMs has passed since startedAtMs, and then onReady runs anyway.
        if (SystemClock.elapsedRealtime() - startedAtMs < timeoutMs) {
            renderer.handler.postDelayed(new CallbackTask(renderer, startedAtMs, timeoutMs, onReady), 40L);
            return;
        }
        onReady.invoke();
    }

    /**
     * Makes an element visible at its opacity and then starts its behaviour. Nothing happens when
     * the view is no longer attached, which covers reveals that fire after reset has removed all
     * views. With timed visibility, a VisibilityUpdateTask switches the content between shown and
     * hidden phases. Otherwise a player, if there is one, starts unless it is disabled or the
     * renderer is suspended. A motion animation, when given, starts last.
     */
    public static final void revealElement(View view, float alpha, boolean timedVisibility, LayoutRenderer renderer,
            View content, JSONObject playback, ExoPlayer player, long startDelayMs, String animationJson,
            RenderTransform scale, double contentX, double contentY, boolean hasPlayback) {
        if (view.isAttachedToWindow()) {
            view.setVisibility(0);
            view.setAlpha(alpha);
            if (timedVisibility) {
                if (playback.optBoolean("timedVisibilityEnabled", false)) {
                    // Minutes become milliseconds clamped to between 3 seconds and 24 hours: 0.01
                    // minutes (600 ms) is raised to 3000, and the default of 1.0 gives 60000. The
                    // fade is clamped to 0..10 seconds.
                    long hideMs = RangesKt.coerceIn((long) (playback.optDouble("visibilityHideMinutes", 1.0) * 60000.0), 3000L,
                            86400000L);
                    long showMs = RangesKt.coerceIn((long) (playback.optDouble("visibilityShowMinutes", 1.0) * 60000.0), 3000L,
                            86400000L);
                    long fadeMs = RangesKt.coerceIn(playback.optLong("visibilityFadeMs", 600L), 0L, 10000L);
                    boolean startVisible = playback.optBoolean("visibilityStartVisible", true);
                    long now = SystemClock.elapsedRealtime();
                    long generation = renderer.generation;
                    // The starting alpha goes on the content, and for a player also on its surface
                    // through applyPlayerAlpha, so a layer that starts hidden is invisible from
                    // the first frame.
                    if (player == null) {
                        content.setAlpha(startVisible ? 1.0F : 0.0F);
                    } else {
                        renderer.applyPlayerAlpha(content, player, startVisible ? 1.0F : 0.0F);
                    }
                    // Mutable holders let the repeating task keep the current visible state and
                    // phase between runs. The phase starts at 0 when visible and -1 when hidden.
                    Ref.ObjectRef<Boolean> visible = new Ref.ObjectRef<>();
                    visible.element = startVisible;
                    Ref.IntRef phase = new Ref.IntRef();
                    phase.element = startVisible ? 0 : -1;
                    VisibilityUpdateTask task = new VisibilityUpdateTask(generation, renderer, content, startDelayMs, now,
                            player, showMs, hideMs, fadeMs, startVisible, visible, playback, phase);
                    // Added to visibilityRunnables so that reset can remove it from the handler.
                    renderer.visibilityRunnables.add(task);
                    renderer.handler.post(task);
                }
            } else if (player != null && !Objects.equals(renderer.playerEnabled.get(player), Boolean.FALSE)
                    && !renderer.suspended) {
                // Each call is guarded on its own so that a throwing player does not stop the rest
                // of the reveal; failures are dropped.
                try {
                    player.setPlayWhenReady(true);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                try {
                    player.play();
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
            // Blank animation text means no motion. hasPlayback decides whether the playback JSON
            // is passed on as videoStyle.
            if (animationJson != null && !StringsKt.isBlank(animationJson)) {
                renderer.startMotionAnimation(view, animationJson, (float) scale.scaleX, (float) scale.scaleY, contentX,
                        contentY, alpha, player, hasPlayback ? playback : null, startDelayMs);
            }
        }
    }

    /**
     * Converts canvas x to container pixel x. On a wall, x times scale and viewportX times scale
     * are rounded separately, so for a given scale a canvas point lands on the same global pixel
     * on every member screen. Example: x 100, viewportX 40 and scale 1.5 give 150 - 60 = 90. Off a
     * wall, the difference is scaled, the letterbox offset is added, and then the sum is rounded:
     * (100 - 40) * 1.5 + offsetX.
     */
    public static final int toScreenX(Viewport viewport, RenderTransform scale, double x) {
        double scaleX = scale.scaleX;
        boolean inGroup = viewport.isWallViewport;
        double viewportX = viewport.x;
        if (inGroup) {
            return MathKt.roundToInt(x * scaleX) - MathKt.roundToInt(viewportX * scaleX);
        }
        return MathKt.roundToInt((x - viewportX) * scaleX + scale.offsetX);
    }

    /**
     * Same as toScreenX for the vertical axis, using viewport.y, scaleY and offsetY.
     */
    public static final int toScreenY(Viewport viewport, RenderTransform scale, double y) {
        double scaleY = scale.scaleY;
        boolean inGroup = viewport.isWallViewport;
        double viewportY = viewport.y;
        if (inGroup) {
            return MathKt.roundToInt(y * scaleY) - MathKt.roundToInt(viewportY * scaleY);
        }
        return MathKt.roundToInt((y - viewportY) * scaleY + scale.offsetY);
    }

    /**
     * Plays a full-layer background video with cover fit, autoplay and looping, no start offset or
     * delay, no keying, and counted as required for wall readiness.
     */
    public static void addVideoLayer(LayoutRenderer renderer, File file, FrameLayout layout) {
        renderer.createPlayer(file, layout, "cover", true, true, 0L, 0L, false, "#000000", 0.08F, 0.12F, true);
    }

    /**
     * Prepares a player at most once. The shared started flag makes repeated triggers harmless,
     * and the players check turns the call into a no-op once reset has cleared the list. Playback
     * starts here only with autoPlay, no start delay, and not suspended; in any other case the
     * player is left paused. The prepare time goes into playerStartTimes. Any failure is stored in
     * playerErrors as its message or, when there is none, as the exception's simple class name.
     */
    public static final void startPlayer(Ref.BooleanRef started, LayoutRenderer renderer, ExoPlayer player, long startOffsetMs,
            boolean autoPlay, long startDelayMs) {
        if (!started.element && renderer.players.contains(player)) {
            started.element = true;
            Object result;
            try {
                player.prepare();
                renderer.playerStartTimes.put(player, SystemClock.elapsedRealtime());
                // Seeks only for a positive offset; an offset of 0 leaves the player at the start.
                if (startOffsetMs > 0L) {
                    player.seekTo(startOffsetMs);
                }
                player.setPlayWhenReady(autoPlay && !renderer.suspended && startDelayMs <= 0L);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                String message = error.getMessage();
                renderer.playerErrors.put(player, message == null ? error.getClass().getSimpleName() : message);
            }
        }
    }

    /**
     * Total length of one animation in ms, never below 1. A MotionPath with points adds up the
     * durations of every point after the first, each defaulting to 600 and raised to at least 1;
     * an entry that is not an object still counts as 600. Example: {}, {durationMs: 400} and then
     * a non-object entry give 400 + 600 = 1000. Without points, or for other types, durationMs is
     * used, with 600 as default.
     */
    public static long animationDuration(JSONObject animation) {
        if (StringsKt.equals(animation.optString("type"), "MotionPath", true)) {
            JSONArray pointArray = animation.optJSONArray("points");
            if (pointArray == null) {
                long durationMs = animation.optLong("durationMs", 600L);
                if (durationMs >= 1L) {
                    return durationMs;
                }
            } else {
                int length = pointArray.length();
                long total = 0L;
                for (int i = 1; i < length; i++) {
                    JSONObject point = pointArray.optJSONObject(i);
                    long durationMs;
                    if (point != null) {
                        durationMs = point.optLong("durationMs", 600L);
                        if (durationMs < 1L) {
                            durationMs = 1L;
                        }
                    } else {
                        durationMs = 600L;
                    }
                    total += durationMs;
                }
                if (total >= 1L) {
                    return total;
                }
            }
        } else {
            long durationMs = animation.optLong("durationMs", 600L);
            if (durationMs >= 1L) {
                return durationMs;
            }
        }
        return 1L;
    }

    /**
     * Flattens an animation into its steps. Anything that is not a Sequence becomes a single step,
     * even when its type is None. A Sequence keeps only object entries whose type is not None,
     * where a missing type counts as None, and a Sequence with no steps array yields an empty
     * list.
     */
    public static List steps(JSONObject animation) {
        if (!StringsKt.equals(animation.optString("type"), "Sequence", true)) {
            return CollectionsKt.listOf(animation);
        }
        JSONArray stepArray = animation.optJSONArray("steps");
        if (stepArray == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList result = new ArrayList<>(stepArray.length());
        int length = stepArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject step = stepArray.optJSONObject(i);
            if (step != null && !StringsKt.equals(step.optString("type", "None"), "None", true)) {
                result.add(step);
            }
        }
        return result;
    }

    /**
     * Null while the synced clock is off; see getSyncedTime.
     */
    public static Long currentSyncedTime(LayoutRenderer renderer) {
        return renderer.getSyncedTime(SystemClock.elapsedRealtime());
    }

    /**
     * Moves the view to where the path is at positionMs. The position is clamped to the total, and
     * the segment is the first index from 1 whose cumulative end is at or after it, capped at the
     * last point. Example: durations 0, 400 and 600 give cumulative ends 0, 400 and 1000; position
     * 500 picks index 2, which starts at 400, so progress is 100 / 600, about 0.17, before easing.
     * The caller must supply at least two points.
     */
    public static final void applyKeyframe(Ref.LongRef totalMs, List points, long[] cumulativeMs, LayoutRenderer renderer,
            View view, double contentX, float baseSx, double contentY, float baseSy, long positionMs) {
        long position = RangesKt.coerceIn(positionMs, 0L, totalMs.element);
        int index;
        for (index = 1; index < CollectionsKt.getLastIndex(points) && position > cumulativeMs[index]; index++) {}
        long segmentStart = index <= 1 ? 0L : cumulativeMs[index - 1];
        long segmentDuration = ((MotionPoint) points.get(index)).durationMs;
        double progress = RangesKt.coerceIn((double) (position - segmentStart) / (segmentDuration < 1L ? 1L : segmentDuration),
                0.0, 1.0);
        String easing = ((MotionPoint) points.get(index)).easing;
        double t = RangesKt.coerceIn(progress, 0.0, 1.0);
        double squared;
        // Easing names are compared in lower case. easein is cubic t³, easeinout is 4t³ in the
        // first half followed by a mirrored cubic, and linear keeps t. overshoot is a back-out
        // curve that goes past 1 before settling at 1, so t = 0.5 gives about 1.088. Any other
        // name, easeOut included, gets cubic ease-out.
        switch (easing.toLowerCase(Locale.US)) {
            case "easein":
                squared = t * t;
                t *= squared;
                break;
            case "linear":
                break;
            case "overshoot":
                {
                    double one = 1;
                    double shifted = t - one;
                    double cubic = Math.pow(shifted, 3.0) * 2.70158 + one;
                    t = Math.pow(shifted, 2.0) * 1.70158 + cubic;
                    break;
                }
            case "easeinout":
                {
                    if (t < 0.5) {
                        squared = 4 * t * t;
                        t *= squared;
                        break;
                    }
                    double two = 2;
                    t = 1 - Math.pow(-2 * t + two, 3.0) / two;
                    break;
                }
            default:
                {
                    double one = 1;
                    t = one - Math.pow(one - t, 3.0);
                    break;
                }
        }
        // Interpolates between the segment's two points, then turns the offset from the content
        // origin into a scaled translation, as applyMotionStart does.
        MotionPoint from = (MotionPoint) points.get(index - 1);
        MotionPoint to = (MotionPoint) points.get(index);
        double fromX = from.posX;
        double x = (to.posX - fromX) * t + fromX;
        double toY = to.posY;
        double fromY = from.posY;
        view.setTranslationX((float) ((x - contentX) * baseSx));
        view.setTranslationY((float) (((toY - fromY) * t + fromY - contentY) * baseSy));
    }

    /**
     * Reads a string setting and treats a missing key, JSON null, blank text, and the words null
     * or undefined in any case as absent, returning null. Values that are not strings come back as
     * their text form through optString.
     */
    public static String optTrimmedString(JSONObject object, String key) {
        if (object.has(key) && !object.isNull(key)) {
            String trimmed = StringsKt.trim(object.optString(key)).toString();
            if (trimmed.length() > 0 && !trimmed.equalsIgnoreCase("null") && !trimmed.equalsIgnoreCase("undefined")) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * An unavailable item shows a reason after a middle dot: its soldOutMessage when set, else its
     * availabilityLabel, else the given label, as in "Soup · Sold Out". An available item shows
     * only its name.
     */
    public static String formatItemLabel(MenuItemDef item, String soldOutLabel) {
        String name = item.name;
        if (!item.isAvailable) {
            String soldOutText = item.soldOutMessage;
            if (soldOutText == null) {
                String unavailableReason = item.availabilityLabel;
                if (unavailableReason != null) {
                    soldOutLabel = unavailableReason;
                }
            } else {
                soldOutLabel = soldOutText;
            }
            return name + " \u00b7 " + soldOutLabel;
        }
        return name;
    }

    /**
     * Depth-first search, in child order, for the first SurfaceView, starting with the view
     * itself. createPlayer uses it to find the surface inside a PlayerView.
     */
    public static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                SurfaceView surface = findSurfaceView(child);
                if (surface != null) {
                    return surface;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first usable number, paired with "source.key" naming where it came from, or the
     * fallback tagged "default". Strings count only when their processed text parses as a number
     * (StringsKt.toDoubleOrNull). NaN and infinite values are passed over as if absent.
     */
    public static Pair findNumericValue(List sources, List keys, double fallback) {
        for (Object sourceItem : sources) {
            Pair source = (Pair) sourceItem;
            String sourceName = (String) source.getFirst();
            JSONObject sourceObject = (JSONObject) source.getSecond();
            for (Object keyItem : keys) {
                String key = (String) keyItem;
                if (sourceObject.has(key) && !sourceObject.isNull(key)) {
                    Object raw = sourceObject.opt(key);
                    Double number;
                    if (raw instanceof Number) {
                        number = ((Number) raw).doubleValue();
                    } else if (raw instanceof String) {
                        // Strings are trimmed and one trailing percent sign is dropped, so " 12% "
                        // parses as 12.0, which clampFraction later reads as 0.12.
                        String text = StringsKt.removeSuffix(StringsKt.trim((String) raw).toString(), "%");
                        number = StringsKt.toDoubleOrNull(text);
                    } else {
                        number = null;
                    }
                    if (number != null) {
                        double value = number;
                        if (!Double.isInfinite(value) && !Double.isNaN(value)) {
                            return new Pair(number, sourceName + "." + key);
                        }
                    }
                }
            }
        }
        Double fallbackValue = fallback;
        return new Pair(fallbackValue, "default");
    }

    /**
     * Never returns null. Null input parses as {}, and text that is not a JSON object, such as a
     * JSON array or malformed text, gives a new empty object.
     */
    public static JSONObject parseJsonOrEmpty(String value) {
        Object result;
        try {
            result = new JSONObject(value == null ? "{}" : value);
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        return (JSONObject) (result instanceof Result.Failure ? new JSONObject() : result);
    }

    /**
     * Pauses every player, enabled or not, and leaves the suspended flag unchanged.
     */
    public final void pauseAll() {
        for (Object item : this.players) {
            ExoPlayer player = (ExoPlayer) item;
            try {
                player.setPlayWhenReady(false);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            try {
                player.pause();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    /**
     * Builds the price text for an item. With a sale price, the symbol is the promotion's
     * non-blank currencySymbol, else the default price's symbol. When the promotion sets
     * showOriginalPriceStrikeThrough and a default price exists, the regular price comes first,
     * struck through, then two spaces and the sale price. Without a sale price the default price
     * is formatted. A null item, or one with neither a sale nor a default price, gives empty text.
     */
    public final CharSequence formatPrice(MenuItemDef item) {
        if (item != null) {
            Pair salePrice = item.getSalePrice();
            PriceDef basePrice = item.findDefaultPrice();
            String symbol = null;
            if (salePrice != null) {
                JSONObject options = item.currentPromotion;
                resolveSymbol: {
                    if (options != null) {
                        String configured = options.optString("currencySymbol");
                        if (configured != null) {
                            if (StringsKt.isBlank(configured)) {
                                configured = null;
                            }
                            if (configured != null) {
                                symbol = configured;
                                break resolveSymbol;
                            }
                        }
                    }
                    if (basePrice != null) {
                        symbol = basePrice.currencySymbol;
                    }
                }
                String text = formatPriceText(((Number) salePrice.getFirst()).doubleValue(), (String) salePrice.getSecond(), symbol);
                if (basePrice != null && options != null && options.optBoolean("showOriginalPriceStrikeThrough", false)) {
                    String original = formatPriceText(basePrice.price, basePrice.currencyCode, basePrice.currencySymbol);
                    SpannableString spannable = new SpannableString(original + "  " + text);
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers only the
                    // struck-through price.
                    spannable.setSpan(new StrikethroughSpan(), 0, original.length(), 33);
                    return spannable;
                }
                return text;
            }
            String formatted = null;
            if (basePrice != null) {
                formatted = formatPriceText(basePrice.price, basePrice.currencyCode, basePrice.currencySymbol);
            }
            if (formatted != null) {
                return formatted;
            }
        }
        return "";
    }

    /**
     * Entry point for showing a layout. reset tears down the previous layout and returns a delay
     * that ends after the last scheduled player release. The menu task is posted after that delay
     * and receives the generation reset just produced. The background falls back to opaque black
     * when the layout's color cannot be parsed.
     */
    public final void start(ContentManifest manifest, LayoutDef layout, String screenId) {
        // The manifest value is passed through RangesKt.coerceIn with bounds 0 and 2 before it is kept.
        // formatPriceText applies the same call again.
        decimalPlaces = RangesKt.coerceIn(manifest.priceDecimalPlaces, 0, 2);
        startedAt = SystemClock.elapsedRealtime();
        long delay = reset();
        prepared = true;
        long generation = this.generation;
        int background = parseColorOr(-16777216, layout.backgroundColor);
        View container = this.container;
        container.setBackgroundColor(background);
        container.postDelayed(new DeferredMenuTask(generation, this, manifest, layout, screenId, 1), delay);
    }

    /**
     * Scale from canvas units to container pixels, where container sizes below 1 count as 1. A
     * wall member stretches each axis on its own with no offset, and contentScale is the smaller
     * factor. Otherwise one factor fits the whole viewport and the leftover space becomes centred
     * margins. Example: a 1920x1200 container and a 1920x1080 viewport give scale 1 and offsetY
     * (1200 - 1080) / 2 = 60.
     */
    public final RenderTransform computeScale(Viewport viewport) {
        View container = this.container;
        double width = container.getWidth();
        double height = 1.0;
        if (width < 1.0) {
            width = 1.0;
        }
        double containerHeight = container.getHeight();
        if (!(containerHeight < 1.0)) {
            height = containerHeight;
        }
        boolean inGroup = viewport.isWallViewport;
        double viewportHeight = viewport.height;
        double viewportWidth = viewport.width;
        if (inGroup) {
            double scaleX = width / viewportWidth;
            double scaleY = height / viewportHeight;
            return new RenderTransform(scaleX, scaleY, 0.0, 0.0, (float) Math.min(scaleX, scaleY));
        }
        double min = Math.min(width / viewportWidth, height / viewportHeight);
        return new RenderTransform(min, min, (width - viewportWidth * min) / 2.0, (height - viewportHeight * min) / 2.0,
                (float) min);
    }

    /**
     * Returns the part of the canvas this screen shows. The member's viewport is used only when a
     * screen id is known, the manifest has a wall, and a member's screenId matches it ignoring
     * case; the member's width and height default to the canvas size and are at least 1. In every
     * other case the whole canvas is returned with the wall flag off.
     */
    public final Viewport computeViewport(ContentManifest manifest, LayoutDef layout) {
        String screenId = (String) this.screenSource.invoke();
        int canvasHeight = layout.canvasHeight;
        int canvasWidth = layout.canvasWidth;
        if (screenId == null) {
            return new Viewport(0.0, 0.0, canvasWidth, canvasHeight, false);
        }
        JSONObject videoWall = manifest.wall;
        if (videoWall == null) {
            return new Viewport(0.0, 0.0, canvasWidth, canvasHeight, false);
        }
        JSONArray members = videoWall.optJSONArray("members");
        if (members != null) {
            int length = members.length();
            for (int i = 0; i < length; i++) {
                JSONObject member = members.optJSONObject(i);
                if (member != null && StringsKt.equals(member.optString("screenId"), screenId, true)) {
                    return new Viewport(member.optDouble("viewportX", 0.0), member.optDouble("viewportY", 0.0),
                            Math.max(1.0, member.optDouble("viewportWidth", canvasWidth)),
                            Math.max(1.0, member.optDouble("viewportHeight", canvasHeight)), true);
                }
            }
        }
        return new Viewport(0.0, 0.0, canvasWidth, canvasHeight, false);
    }

    /**
     * Posts a FadeAnimationTask for the next handler turn with the current generation and time;
     * durations below 1 ms become 1. The task goes into pendingPosts so that reset can cancel it.
     */
    public final void scheduleFade(View view, long durationMs, boolean looping, long elapsedMs, Function1 onComplete) {
        long duration = durationMs < 1L ? 1L : durationMs;
        long now = SystemClock.elapsedRealtime();
        long generation = this.generation;
        FadeAnimationTask task = new FadeAnimationTask(generation, this, view, now, onComplete, looping, duration, elapsedMs);
        pendingPosts.add(task);
        handler.post(task);
    }

    /**
     * Seeks every active player to positionMs on the shared timeline, adding each player's start
     * offset; negative input counts as 0. Example: offset 2000 and position 9000 give 11000. With
     * an 8000 ms duration, a looping player goes to 3000 and a non-looping one to 7999.
     */
    public final void seekTo(long positionMs) {
        if (positionMs < 0L) {
            positionMs = 0L;
        }
        for (Object item : getActivePlayers()) {
            ExoPlayer player = (ExoPlayer) item;
            Number offset = (Long) playerOffsets.get(player);
            if (offset == null) {
                offset = 0L;
            }
            long offsetMs = offset.longValue();
            Object duration;
            try {
                duration = player.getDuration();
            } catch (Throwable e) {
                duration = ResultKt.createFailure(e);
            }
            // The wrap and clamp branches below run
            // only for a known, positive duration.
            Long unknownDuration = C.TIME_UNSET;
            // A failing getDuration is treated like C.TIME_UNSET, the media3 value for an unknown
            // duration, which equals the long literal in the checks below.
            if (duration instanceof Result.Failure) {
                duration = unknownDuration;
            }
            long durationMs = ((Number) duration).longValue();
            long target = offsetMs + positionMs;
            clampTarget: {
                if (durationMs != -9223372036854775807L && durationMs > 0L) {
                    // Looping players wrap around instead of clamping to the end.
                    if (player.getRepeatMode() == Player.REPEAT_MODE_ONE) {
                        target %= durationMs;
                        break clampTarget;
                    }
                }
                if (durationMs != -9223372036854775807L && durationMs > 0L) {
                    // Non-looping players are held at the last millisecond, one before the
                    // duration.
                    long last = durationMs - 1L;
                    if (last < 0L) {
                        last = 0L;
                    }
                    if (target > last) {
                        target = last;
                    }
                }
            }
            if (target < 0L) {
                target = 0L;
            }
            try {
                player.seekTo(target);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    /**
     * The alpha goes through RangesKt.coerceIn with bounds 0 and 1, and is set on the view and also on the
     * player's own surface, when one is registered.
     */
    public final void applyPlayerAlpha(View view, ExoPlayer player, float alpha) {
        float clamped = RangesKt.coerceIn(alpha, 0.0F, 1.0F);
        view.setAlpha(clamped);
        View surface = (View) playerSurfaces.get(player);
        if (surface == null) {
            return;
        }
        surface.setAlpha(clamped);
    }

    /**
     * Only active players change speed. The value passes through RangesKt.coerceIn with bounds 0.9 and 1.1
     * first.
     */
    public final void setSpeed(float speed) {
        float clamped = RangesKt.coerceIn(speed, 0.9F, 1.1F);
        for (Object item : getActivePlayers()) {
            ExoPlayer player = (ExoPlayer) item;
            try {
                PlaybackParameters current = player.getPlaybackParameters();
                // Only the speed changes; each player keeps its current pitch.
                player.setPlaybackParameters(new PlaybackParameters(clamped, current.pitch));
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    /**
     * Unlike resume, this covers every player, disabled ones included: each goes back to normal
     * speed and is paused. The flag is set first, so reveals and animations that start while
     * suspended are held in deferredActions.
     */
    public final void suspend() {
        suspended = true;
        for (Object item : this.players) {
            ExoPlayer player = (ExoPlayer) item;
            try {
                PlaybackParameters current = player.getPlaybackParameters();
                player.setPlaybackParameters(new PlaybackParameters(1.0F, current.pitch));
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            try {
                player.setPlayWhenReady(false);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            try {
                player.pause();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    /**
     * Restarts active players at speed 1.0 (coerceIn leaves 1.0 unchanged) and then runs the held
     * actions. The list is copied and cleared before the actions run, so running them cannot
     * change the list being iterated.
     */
    public final void resume() {
        suspended = false;
        float speed = RangesKt.coerceIn(1.0F, 0.9F, 1.1F);
        for (Object item : getActivePlayers()) {
            ExoPlayer player = (ExoPlayer) item;
            try {
                PlaybackParameters current = player.getPlaybackParameters();
                player.setPlaybackParameters(new PlaybackParameters(speed, current.pitch));
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            try {
                player.setPlayWhenReady(true);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            try {
                player.play();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        // Delayed reveals and animation sequences held back while suspended start now.
        List queued = CollectionsKt.toList(deferredActions);
        deferredActions.clear();
        for (Object action : queued) {
            ((Function0) action).invoke();
        }
    }

    /**
     * Returns the players whose playerEnabled entry is not FALSE; a missing entry counts as
     * enabled. createPlayer stores autoPlay there, so players created without autoPlay are left
     * out of seeking, speed changes, resume and the playback state.
     */
    public final ArrayList getActivePlayers() {
        ArrayList active = new ArrayList<>();
        for (Object item : this.players) {
            ExoPlayer player = (ExoPlayer) item;
            if (!Objects.equals(playerEnabled.get(player), Boolean.FALSE)) {
                active.add(item);
            }
        }
        return active;
    }

    /**
     * Creates a text view styled from the element's style JSON. The color falls back to white when
     * unreadable. fontSize is multiplied by the content scale and kept at 10 px or more. The font
     * family defaults to Arial, and a weight of 600 or more, which is the default, means bold.
     * Bold is applied both through the loaded typeface and as fake bold on the paint.
     */
    public final TextView createTextView(CharSequence text, JSONObject style, float scale) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(parseColorOr(-1, style.optString("color", "#FFFFFF")));
        float textSize = (float) (style.optDouble("fontSize", 48.0) * scale);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels.
        view.setTextSize(0, textSize < 10.0F ? 10.0F : textSize);
        String fontFamily = "Arial";
        String configuredFamily = style.optString("fontFamily", "Arial");
        if (!StringsKt.isBlank(configuredFamily)) {
            fontFamily = configuredFamily;
        }
        boolean bold;
        if (style.optInt("fontWeight", 600) >= 600) {
            bold = true;
        } else {
            bold = false;
        }
        Context context = view.getContext();
        view.setTypeface(FontResolver.loadTypeface(context, fontFamily, bold));
        view.getPaint().setFakeBoldText(bold);
        String textAlign = style.optString("textAlign", "center");
        int gravity;
        // 8388629 is Gravity.END | CENTER_VERTICAL, 8388627 is Gravity.START | CENTER_VERTICAL,
        // and 17 is CENTER. left and right map to start and end, and unknown values centre the
        // text.
        switch (textAlign.toLowerCase(Locale.US)) {
            case "end":
                gravity = 8388629;
                break;
            case "left":
                gravity = 8388627;
                break;
            case "right":
                gravity = 8388629;
                break;
            case "start":
                gravity = 8388627;
                break;
            default:
                gravity = 17;
                break;
        }
        view.setGravity(gravity);
        view.setIncludeFontPadding(false);
        return view;
    }

    /**
     * Wraps an element's video in a FrameLayout. Without an asset id or a cached file, the layout
     * stays empty. Otherwise a player is created with the element's fit, autoplay, loop, offset,
     * delay (clamped to 0..24 h) and chroma settings, and playerByView links the layout to it. For
     * timed visibility, a copy of the playback JSON with the clamped delay added is stored and
     * looping is turned off. Any throwable is rethrown unchanged through sneakyThrow.
     */
    public final FrameLayout createVideoView(LayoutElementDef element, JSONObject style, boolean requiredForWallReady) {
        try {
            FrameLayout layout = new FrameLayout(activity);
            String assetId = element.mediaAssetId;
            if (assetId != null) {
                File file = this.assetCache.findFileById(assetId);
                if (file != null) {
                    JSONObject playback = parseJsonOrEmpty(element.playbackJson);
                    ChromaConfig chroma = readChromaKey(element, false);
                    if (chroma.enabled) {
                        Log.i("Signage-ChromaKey",
                                "VIDEO enabled element=" + element.id + " asset=" + assetId + " color=" + chroma.keyColor
                                + " threshold=" + chroma.threshold + " softness=" + chroma.softness
                                + " requiredForWallReady=" + requiredForWallReady + " " + chroma.source);
                    }
                    String objectFit = style.optString("objectFit", "cover");
                    boolean autoPlay = playback.optBoolean("autoPlay", true);
                    boolean loop = playback.optBoolean("loop", true);
                    playback.optBoolean("muted", true);
                    long startOffsetMs = playback.optLong("startOffsetMs", 0L);
                    long startDelayMs = RangesKt.coerceIn(playback.optLong("startDelayMs", 0L), 0L, 86400000L);
                    float threshold = chroma.threshold;
                    float softness = chroma.softness;
                    ExoPlayer player = createPlayer(file, layout, objectFit, autoPlay, loop, startOffsetMs, startDelayMs,
                            chroma.enabled, chroma.keyColor, threshold, softness, requiredForWallReady);
                    playerByView.put(layout, player);
                    if (playback.optBoolean("timedVisibilityEnabled", false)) {
                        layerConfigs.put(player,
                                new JSONObject(playback.toString())
                                .put("_layerStartDelayMs", RangesKt.coerceIn(playback.optLong("startDelayMs", 0L), 0L, 86400000L)));
                        player.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                }
            }
            return layout;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds one layout element and adds it to the container. The screen rectangle comes from the
     * canvas box, at least 1 px each way. An element whose reachable area, motion path and
     * rotation included, lies outside this screen is skipped. The view is created by element type,
     * wrapped when it uses timed visibility, given opacity, rotation, background and border, and
     * placed with margins. Menu-bound types are recorded as live bindings, and the reveal runs now
     * or after startDelayMs.
     */
    public final void renderElement(ContentManifest manifest, LayoutDef layout, LayoutElementDef element, String screenId,
            Viewport viewport) {
        RenderTransform scale = computeScale(viewport);
        int left = toScreenX(viewport, scale, element.positionX);
        double elementY = element.positionY;
        int top = toScreenY(viewport, scale, elementY);
        double elementX = element.positionX;
        double width = element.width;
        int right = toScreenX(viewport, scale, elementX + width);
        double height = element.height;
        int bottom = toScreenY(viewport, scale, elementY + height);
        int viewWidth = Math.max(1, right - left);
        int viewHeight = Math.max(1, bottom - top);
        String animationJson = element.animationJson;
        JSONObject motionPath = findMotionPath(parseJsonOrEmpty(animationJson));
        List empty = CollectionsKt.emptyList();
        ArrayList elements = layout.elements;
        String followId = element.parentElementId;
        List points;
        // A parentElementId makes this element follow another element's path. The leader's points
        // are shifted by the difference between the two positions, so point (500, 200) of a leader
        // at (100, 100) becomes (450, 150) for an element at (50, 50).
        if (followId != null && !StringsKt.isBlank(followId)) {
            LayoutElementDef leader = null;
            for (Object candidate : elements) {
                if (((LayoutElementDef) candidate).id.equalsIgnoreCase(followId)) {
                    leader = (LayoutElementDef) candidate;
                    break;
                }
            }
            if (leader != null) {
                JSONObject leaderPath = findMotionPath(parseJsonOrEmpty(leader.animationJson));
                if (leaderPath != null) {
                    // Follow the other element's path, shifted to this element's position.
                    Iterable leaderPoints = parsePoints(leaderPath);
                    ArrayList shifted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(leaderPoints, 10));
                    points = shifted;
                    for (Object pointItem : leaderPoints) {
                        MotionPoint point = (MotionPoint) pointItem;
                        double x = point.posX - leader.positionX + elementX;
                        double y = point.posY - leader.positionY + elementY;
                        shifted.add(new MotionPoint(x, y, point.durationMs, point.easing));
                    }
                } else {
                    points = empty;
                }
            } else {
                points = empty;
            }
        } else {
            points = empty;
        }
        // Without a usable leader path, the element's own MotionPath points are used.
        if (points.isEmpty()) {
            points = motionPath != null ? parsePoints(motionPath) : empty;
        }
        double[] bounds;
        // The bounds cover every point the element's top-left corner visits plus the element's
        // size; with no path they are just the element's own box.
        if (points.isEmpty()) {
            double x = element.positionX;
            double y = element.positionY;
            bounds = new double[]{x, y, x + width, y + height};
        } else {
            Iterator minXIterator = points.iterator();
            if (!minXIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            double minX = ((MotionPoint) minXIterator.next()).posX;
            while (minXIterator.hasNext()) {
                minX = Math.min(minX, ((MotionPoint) minXIterator.next()).posX);
            }
            Iterator minYIterator = points.iterator();
            if (!minYIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            double minY = ((MotionPoint) minYIterator.next()).posY;
            while (minYIterator.hasNext()) {
                minY = Math.min(minY, ((MotionPoint) minYIterator.next()).posY);
            }
            Iterator maxXIterator = points.iterator();
            if (!maxXIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            double maxX = ((MotionPoint) maxXIterator.next()).posX;
            while (maxXIterator.hasNext()) {
                maxX = Math.max(maxX, ((MotionPoint) maxXIterator.next()).posX);
            }
            double maxRight = maxX + width;
            Iterator maxYIterator = points.iterator();
            if (!maxYIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            double maxY = ((MotionPoint) maxYIterator.next()).posY;
            while (maxYIterator.hasNext()) {
                maxY = Math.max(maxY, ((MotionPoint) maxYIterator.next()).posY);
            }
            bounds = new double[]{minX, minY, maxRight, maxY + height};
        }
        double rotation = element.rotation;
        // Normalises the angle to 0..360, so -90 and 270 are treated alike. At 0 and 180 degrees
        // the box keeps its size.
        double normalizedRotation = (rotation % 360.0 + 360.0) % 360.0;
        if (normalizedRotation != 0.0 && normalizedRotation != 180.0) {
            // Grow the bounds to the rotated box.
            double radians = Math.toRadians(normalizedRotation);
            double widthPart = Math.abs(Math.cos(radians)) * width;
            double rotatedWidth = Math.abs(Math.sin(radians)) * height + widthPart;
            double heightPart = Math.abs(Math.sin(radians)) * width;
            double rotatedHeight = Math.abs(Math.cos(radians)) * height + heightPart;
            // Example: a 200x100 box at 90 degrees becomes 100x200, so padX comes out negative and
            // is floored at 0, while padY is 50.
            double padX = (rotatedWidth - width) / 2.0;
            if (padX < 0.0) {
                padX = 0.0;
            }
            double padY = (rotatedHeight - height) / 2.0;
            if (padY < 0.0) {
                padY = 0.0;
            }
            bounds = new double[]{bounds[0] - padX, bounds[1] - padY, bounds[2] + padX, bounds[3] + padY};
        }
        int boundsLeft = toScreenX(viewport, scale, bounds[0]);
        int boundsTop = toScreenY(viewport, scale, bounds[1]);
        int boundsRight = toScreenX(viewport, scale, bounds[2]);
        int boundsBottom = toScreenY(viewport, scale, bounds[3]);
        FrameLayout container = this.container;
        // A wall member tests the bounds in canvas units against its viewport; any other screen
        // tests the pixel bounds against the container. Bounds that only touch an edge count as
        // outside.
        if (viewport.isWallViewport) {
            double viewportWidth = viewport.width;
            double viewportX = viewport.x;
            double viewportHeight = viewport.height;
            double viewportY = viewport.y;
            if (bounds[0] >= viewportWidth + viewportX || bounds[1] >= viewportHeight + viewportY || bounds[2] <= viewportX
                    || bounds[3] <= viewportY) {
                return;
            }
        } else if (boundsLeft >= container.getWidth() || boundsTop >= container.getHeight() || boundsRight <= 0
                || boundsBottom <= 0) {
            return;
        }
        JSONObject style = parseJsonOrEmpty(element.styleJson);
        JSONObject binding = parseJsonOrEmpty(element.dataBindingJson);
        // The menu is the one named by the binding's menuId, then one whose id equals the screen
        // id, then the layout's default menu, then the first menu.
        MenuDef menu = findMenu(manifest, optTrimmedString(binding, "menuId"), screenId, layout.defaultMenuId);
        String menuItemId = optTrimmedString(binding, "menuItemId");
        MenuItemDef menuItem = null;
        if (menu != null) {
            for (Object item : menu.items) {
                // A null menuItemId matches nothing, so menuItem stays null.
                if (((MenuItemDef) item).id.equalsIgnoreCase(menuItemId)) {
                    menuItem = (MenuItemDef) item;
                    break;
                }
            }
        }
        String elementType = element.elementType;
        String type = elementType.toLowerCase(Locale.US);
        // Only image, video and text elements read playback settings; every other type gets an
        // empty object and no start delay.
        boolean hasPlayback;
        if (!type.equals("image") && !type.equals("video") && !type.equals("text")) {
            hasPlayback = false;
        } else {
            hasPlayback = true;
        }
        JSONObject playback;
        if (hasPlayback) {
            playback = parseJsonOrEmpty(element.playbackJson);
        } else {
            playback = new JSONObject();
        }
        long startDelayMs;
        if (hasPlayback) {
            startDelayMs = RangesKt.coerceIn(playback.optLong("startDelayMs", 0L), 0L, 86400000L);
        } else {
            startDelayMs = 0L;
        }
        double scaleX = scale.scaleX;
        String text = element.textContent;
        float uniformScale = scale.contentScale;
        View view;
        switch (type) {
            case "button":
                view = createTextView(text != null ? text : "", style, uniformScale);
                break;
            case "effect":
                {
                    // An effect with renderType Media shows its asset: a video when the manifest
                    // lists the asset as Video, otherwise an image. Other effects, and Media
                    // effects without an asset id, get a ParticleOverlayView whose effectKey
                    // defaults to glow-pulse.
                    if (StringsKt.equals(binding.optString("renderType", "Procedural"), "Media", true)) {
                        String assetId = element.mediaAssetId;
                        if (assetId != null && !StringsKt.isBlank(assetId)) {
                            AssetDef asset = null;
                            for (Object candidate : manifest.assets) {
                                if (((AssetDef) candidate).id.equalsIgnoreCase(assetId)) {
                                    asset = (AssetDef) candidate;
                                    break;
                                }
                            }
                            view = StringsKt.equals(asset != null ? asset.assetType : null, "Video", true)
                                    ? createVideoView(element, style, false) : createImageView(element, style);
                            break;
                        }
                    }
                    String effectKey = binding.optString("effectKey", "glow-pulse");
                    FloatSource effectSource = new FloatSource(2, this);
                    view = new ParticleOverlayView(activity, effectKey, effectSource);
                    break;
                }
            case "menugrid":
                {
                    String soldOut = soldOutLabel(manifest);
                    // Each grid is added to menuGrids so that reset can reset its scrolling.
                    MultiFunction callback = new MultiFunction(1, this);
                    MenuGridView grid = new MenuGridView(activity, callback);
                    menuGrids.add(grid);
                    renderMenuGrid(grid, menu, binding, style, soldOut, uniformScale, (float) scaleX, false, false);
                    view = grid;
                    break;
                }
            case "menuitem":
                {
                    String label;
                    String itemText = "";
                    // A matched item's label wins; otherwise the element's own text is used, or
                    // empty text.
                    if (menuItem != null && (label = formatItemLabel(menuItem, soldOutLabel(manifest))) != null) {
                        itemText = label;
                    } else if (text != null) {
                        itemText = text;
                    }
                    view = createTextView(itemText, style, uniformScale);
                    break;
                }
            case "menugridimages":
                {
                    String soldOut = soldOutLabel(manifest);
                    MultiFunction callback = new MultiFunction(1, this);
                    MenuGridView grid = new MenuGridView(activity, callback);
                    menuGrids.add(grid);
                    renderMenuGrid(grid, menu, binding, style, soldOut, uniformScale, (float) scaleX, true, false);
                    view = grid;
                    break;
                }
            case "text":
                {
                    String label = text != null ? text : "";
                    // On text, a positive borderWidth draws an outline around the letters instead
                    // of a box border; negative widths count as 0.
                    float strokeWidth = (float) (uniformScale * style.optDouble("borderWidth", 0.0));
                    if (strokeWidth < 0.0F) {
                        strokeWidth = 0.0F;
                    }
                    if (strokeWidth <= 0.0F) {
                        view = createTextView(label, style, uniformScale);
                    } else {
                        // An outlined copy under a filled copy draws the text border.
                        int borderColor = parseColorOr(-1, style.optString("borderColor", "#FFFFFF"));
                        TextView outline = createTextView(label, style, uniformScale);
                        outline.setTextColor(borderColor);
                        outline.getPaint().setStyle(Paint.Style.STROKE);
                        outline.getPaint().setStrokeWidth(strokeWidth);
                        outline.getPaint().setStrokeJoin(Paint.Join.ROUND);
                        outline.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        TextView fill = createTextView(label, style, uniformScale);
                        fill.getPaint().setStyle(Paint.Style.FILL);
                        FrameLayout stack = new FrameLayout(activity);
                        stack.setClipChildren(false);
                        stack.setClipToPadding(false);
                        stack.addView(outline, new FrameLayout.LayoutParams(-1, -1));
                        stack.addView(fill, new FrameLayout.LayoutParams(-1, -1));
                        view = stack;
                    }
                    break;
                }
            case "clock":
                {
                    TextView clockView = createTextView("", style, uniformScale);
                    view = clockView;
                    // The clock is filled at once by running its task directly. The pair is kept
                    // so that reset can cancel later runs.
                    ClockTask clockTask = new ClockTask(clockView, this, 1);
                    clockRunnables.add(new Pair(clockView, clockTask));
                    clockTask.run();
                    break;
                }
            case "image":
                view = createImageView(element, style);
                break;
            case "price":
                {
                    CharSequence priceText;
                    // Falls back to the element's text when no menu item matched.
                    if (menuItem == null || (priceText = formatPrice(menuItem)) == null) {
                        priceText = text != null ? text : "";
                    }
                    view = createTextView(priceText, style, uniformScale);
                    break;
                }
            case "shape":
                view = new ShapeView(this, activity, style, uniformScale);
                break;
            case "video":
                view = createVideoView(element, style, true);
                break;
            default:
                view = createTextView(text != null ? text : "", style, uniformScale);
                break;
        }
        boolean timedVisibility;
        if (hasPlayback && playback.optBoolean("timedVisibilityEnabled", false)) {
            timedVisibility = true;
        } else {
            timedVisibility = false;
        }
        View outer;
        // Timed visibility puts the view inside a wrapper. The wrapper carries the element's
        // opacity, rotation and placement, while the inner view receives the timed fades and the
        // decoration.
        if (timedVisibility) {
            FrameLayout wrapper = new FrameLayout(activity);
            outer = wrapper;
            wrapper.addView(view, new FrameLayout.LayoutParams(-1, -1));
        } else {
            outer = view;
        }
        View content;
        if (outer == view) {
            content = outer;
        } else {
            content = view;
        }
        float alpha = RangesKt.coerceIn((float) element.opacity, 0.0F, 1.0F);
        outer.setAlpha(alpha);
        outer.setRotation((float) rotation);
        // A positive start delay hides the element as INVISIBLE (4) until its reveal; the element
        // still takes part in layout.
        int delaySign = startDelayMs < 0L ? -1 : startDelayMs == 0L ? 0 : 1;
        if (delaySign > 0) {
            outer.setVisibility(4);
        }
        View decorated;
        if (timedVisibility) {
            decorated = view;
        } else {
            decorated = outer;
        }
        // Shapes and effects draw their own background. The fill uses backgroundColor's RGB with
        // an alpha from backgroundAlpha, which defaults to 0, so the fill is transparent by
        // default. Example: a backgroundAlpha of 0.5 gives round(127.5) = 128 as the alpha byte.
        if (!type.equals("shape") && !type.equals("effect")) {
            int backgroundColor = parseColorOr(-16777216, style.optString("backgroundColor", "#000000"));
            int backgroundAlpha = MathKt.roundToInt(RangesKt.coerceIn(style.optDouble("backgroundAlpha", 0.0), 0.0, 1.0) * 255);
            GradientDrawable background = new GradientDrawable();
            if (backgroundAlpha < 0 || backgroundAlpha > 255) {
                throw new IllegalArgumentException("alpha must be between 0 and 255.");
            }
            background.setColor(backgroundAlpha << 24 | backgroundColor & 0xffffff);
            background.setCornerRadius((float) (style.optDouble("borderRadius", 0.0) * uniformScale));
            decorated.setBackground(background);
        }
        // A positive borderWidth draws a stroke-only rounded rectangle as the foreground, scaled
        // by the content scale, and a width of zero clears any foreground. Text is left out here
        // because it uses its outline copy instead.
        if (!type.equals("shape") && !type.equals("text")) {
            double borderWidth = style.optDouble("borderWidth", 0.0);
            double scaleFactor = uniformScale;
            int strokeWidth = MathKt.roundToInt(borderWidth * scaleFactor);
            if (strokeWidth < 0) {
                strokeWidth = 0;
            }
            if (strokeWidth <= 0) {
                decorated.setForeground(null);
            } else {
                int borderColor = parseColorOr(-1, style.optString("borderColor", "#FFFFFF"));
                float radius = (float) (style.optDouble("borderRadius", 0.0) * scaleFactor);
                float cornerRadius = radius < 0.0F ? 0.0F : radius;
                GradientDrawable border = new GradientDrawable();
                border.setColor(0);
                border.setCornerRadius(cornerRadius);
                border.setStroke(strokeWidth, borderColor);
                decorated.setForeground(border);
            }
        }
        // Placed by margins from the container's top-left and sized to the element's own box, not
        // to the motion bounds.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        params.leftMargin = left;
        params.topMargin = top;
        container.addView(outer, params);
        // Menu-bound types are stored as LiveMenuBinding entries with their raw JSON and scales;
        // reset clears this list.
        switch (type) {
            case "menugrid":
            case "menuitem":
            case "menugridimages":
            case "price":
                {
                    boolean withImages = type.equals("menugridimages");
                    bindings.add(new LiveMenuBinding(elementType, outer, element.dataBindingJson, element.styleJson, screenId,
                            layout.defaultMenuId, uniformScale, (float) scaleX, withImages));
                    break;
                }
            default:
                break;
        }
        String animationType = parseJsonOrEmpty(animationJson).optString("type", "None");
        LayoutElementDef leader = null;
        if (followId != null) {
            for (Object candidate : elements) {
                if (((LayoutElementDef) candidate).id.equalsIgnoreCase(followId)) {
                    leader = (LayoutElementDef) candidate;
                    break;
                }
            }
        }
        JSONObject leaderAnimation;
        if (leader != null) {
            leaderAnimation = parseJsonOrEmpty(leader.animationJson);
        } else {
            leaderAnimation = null;
        }
        String leaderAnimationType;
        if (leaderAnimation != null) {
            leaderAnimationType = leaderAnimation.optString("type", "None");
        } else {
            leaderAnimationType = null;
        }
        if (leaderAnimationType == null) {
            leaderAnimationType = "None";
        }
        // When the leader animates, this element runs the leader's animation JSON with the
        // leader's position as its origin, so both elements move together. Otherwise the element's
        // own animation is used, and a type of None or a blank type removes it.
        if (leader != null && !leaderAnimationType.equalsIgnoreCase("None") && !StringsKt.isBlank(leaderAnimationType)) {
            animationJson = leader.animationJson;
            elementX = leader.positionX;
            elementY = leader.positionY;
        } else if (!StringsKt.equals(animationType, "None", true)) {
            if (StringsKt.isBlank(animationType)) {
                animationJson = null;
            }
        } else {
            animationJson = null;
        }
        ExoPlayer player = (ExoPlayer) playerByView.get(view);
        // Without a start delay the element is revealed now. A positive delay goes through a
        // CallbackTask that carries the generation; while suspended, that task is wrapped in a
        // FloatSource, queued in deferredActions, and runs on resume.
        if (delaySign <= 0) {
            revealElement(outer, alpha, timedVisibility, this, content, playback, player, startDelayMs, animationJson,
                    scale, elementX, elementY, hasPlayback);
            return;
        }
        ActivateLayerAction reveal = new ActivateLayerAction(outer, alpha, timedVisibility, this, content, playback, player,
                startDelayMs, animationJson, scale, elementX, elementY, hasPlayback);
        long generation = this.generation;
        CallbackTask delayedReveal = new CallbackTask(generation, this, startDelayMs, reveal);
        if (suspended) {
            deferredActions.add(new FloatSource(3, delayedReveal));
            return;
        }
        delayedReveal.run();
    }

    /**
     * Layout params that size the whole wall canvas so that this screen's viewport fills the
     * container, shifted by the negative viewport origin. Example: a 3840x1080 wall, a 1920x1080
     * viewport at x 1920, and a 1920x1080 container give scale 1, width 3840 and leftMargin -1920.
     * Without a wall, a screen id or a matching member, the params simply fill the parent.
     */
    public final FrameLayout.LayoutParams wallLayoutParams(ContentManifest manifest) {
        JSONObject videoWall = manifest.wall;
        if (videoWall == null) {
            return new FrameLayout.LayoutParams(-1, -1);
        }
        String screenId = (String) this.screenSource.invoke();
        if (screenId == null) {
            return new FrameLayout.LayoutParams(-1, -1);
        }
        JSONArray members = videoWall.optJSONArray("members");
        if (members == null) {
            return new FrameLayout.LayoutParams(-1, -1);
        }
        int length = members.length();
        JSONObject member = null;
        for (int i = 0; i < length; i++) {
            JSONObject candidate = members.optJSONObject(i);
            if (candidate != null && StringsKt.equals(candidate.optString("screenId"), screenId, true)) {
                member = candidate;
                break;
            }
        }
        if (member == null) {
            return new FrameLayout.LayoutParams(-1, -1);
        }
        View container = this.container;
        double viewportWidth = member.optDouble("viewportWidth", container.getWidth());
        if (viewportWidth < 1.0) {
            viewportWidth = 1.0;
        }
        double viewportHeight = member.optDouble("viewportHeight", container.getHeight());
        if (viewportHeight < 1.0) {
            viewportHeight = 1.0;
        }
        double canvasWidthRaw = videoWall.optDouble("canvasWidth", viewportWidth);
        double canvasWidth = canvasWidthRaw < 1.0 ? 1.0 : canvasWidthRaw;
        double canvasHeightRaw = videoWall.optDouble("canvasHeight", viewportHeight);
        double canvasHeight = canvasHeightRaw < 1.0 ? 1.0 : canvasHeightRaw;
        double containerWidthRaw = container.getWidth();
        double containerWidth = containerWidthRaw < 1.0 ? 1.0 : containerWidthRaw;
        double containerHeight = container.getHeight();
        double scaleX = containerWidth / viewportWidth;
        double scaleY = (!(containerHeight < 1.0) ? containerHeight : 1.0) / viewportHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.max(1, MathKt.roundToInt(canvasWidth * scaleX)),
                Math.max(1, MathKt.roundToInt(canvasHeight * scaleY)));
        params.leftMargin = MathKt.roundToInt(-member.optDouble("viewportX", 0.0) * scaleX);
        params.topMargin = MathKt.roundToInt(-member.optDouble("viewportY", 0.0) * scaleY);
        return params;
    }

    /**
     * Takes the first player from getAudiblePlayers and subtracts its start offset from its current
     * position, giving 0 rather than a negative number. Without players it returns 0.
     */
    public final long getPlaybackPosition() {
        ExoPlayer player = (ExoPlayer) CollectionsKt.firstOrNull(getAudiblePlayers());
        Long zero = 0L;
        if (player == null) {
            return 0L;
        }
        Number offset = (Long) playerOffsets.get(player);
        long offsetMs = (offset == null ? zero : offset).longValue();
        Object position;
        try {
            position = player.getCurrentPosition();
        } catch (Throwable e) {
            position = ResultKt.createFailure(e);
        }
        long elapsed = ((Number) (!(position instanceof Result.Failure) ? position : zero)).longValue() - offsetMs;
        return elapsed >= 0L ? elapsed : 0L;
    }

    /**
     * Narrows the active players to those whose playerVisibleFlags value (requiredForWallReady) is
     * not FALSE; if none remain, all active players are returned. Position, buffering and
     * readiness are all measured over this set.
     */
    public final ArrayList getAudiblePlayers() {
        ArrayList active = getActivePlayers();
        ArrayList required = new ArrayList<>();
        for (Object item : active) {
            ExoPlayer player = (ExoPlayer) item;
            if (!Objects.equals(playerVisibleFlags.get(player), Boolean.FALSE)) {
                required.add(item);
            }
        }
        if (!required.isEmpty()) {
            return required;
        }
        return active;
    }

    /**
     * Snapshot for callers: whether there are active players, whether the layout is ready, the
     * position, the smallest buffer ahead, and whether any active player is playing. With no
     * active players, readiness depends only on prepared being clear and on 650 ms having passed
     * since start, or on start never having run.
     */
    public final GarreVelSnapshot getPlaybackState() {
        ArrayList active = getActivePlayers();
        if (active.isEmpty()) {
            boolean ready = !prepared && (startedAt <= 0L || SystemClock.elapsedRealtime() - startedAt >= 650L);
            return new GarreVelSnapshot(false, ready, 0L, 0L, false);
        }
        ArrayList required = getAudiblePlayers();
        boolean ready;
        // Ready only when every player from getAudiblePlayers is ready. While prepared
        // is set, it is never ready.
        if (!prepared) {
            ready = true;
            for (Object item : required) {
                Object isReady;
                try {
                    isReady = ((ExoPlayer) item).getPlaybackState() == Player.STATE_READY;
                } catch (Throwable e) {
                    isReady = ResultKt.createFailure(e);
                }
                if (isReady instanceof Result.Failure) {
                    isReady = Boolean.FALSE;
                }
                if (!(Boolean) isReady) {
                    ready = false;
                    break;
                }
            }
        } else {
            ready = false;
        }
        long position = getPlaybackPosition();
        long remaining = getMinBufferedAheadMs();
        boolean playing = false;
        // Playing becomes true as soon as one active player reports isPlaying; a player whose
        // query throws counts as not playing.
        for (Object item : active) {
            Object isPlaying;
            try {
                isPlaying = ((ExoPlayer) item).isPlaying();
            } catch (Throwable e) {
                isPlaying = ResultKt.createFailure(e);
            }
            if (isPlaying instanceof Result.Failure) {
                isPlaying = Boolean.FALSE;
            }
            if ((Boolean) isPlaying) {
                playing = true;
                break;
            }
        }
        return new GarreVelSnapshot(true, ready, position, remaining, playing);
    }

    /**
     * Adds a full-canvas background layer at index 0, behind every element. It is sized to the
     * canvas in screen pixels and offset by the letterbox margin minus the viewport origin. The
     * asset counts as video when its mime type starts with video/ or its asset type is Video,
     * ignoring case; anything else is shown as a centre-cropped image.
     */
    public final void renderImageLayer(File file, AssetDef asset, Viewport viewport, LayoutDef layout) {
        RenderTransform scale = computeScale(viewport);
        double scaleX = scale.scaleX;
        double scaleY = scale.scaleY;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.max(1, MathKt.roundToInt(layout.canvasWidth * scaleX)),
                Math.max(1, MathKt.roundToInt(layout.canvasHeight * scaleY)));
        double offsetX = viewport.x * scaleX;
        params.leftMargin = MathKt.roundToInt(scale.offsetX - offsetX);
        double offsetY = viewport.y * scaleY;
        params.topMargin = MathKt.roundToInt(scale.offsetY - offsetY);
        FrameLayout layer = new FrameLayout(activity);
        this.container.addView(layer, 0, params);
        if (!StringsKt.startsWith(asset.mimeType, "video/", true) && !asset.assetType.equalsIgnoreCase("Video")) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageURI(Uri.fromFile(file));
            layer.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
            return;
        }
        addVideoLayer(this, file, layer);
    }

    /**
     * Creates a muted player for a local file and records it in every per-player map. Keying uses
     * a renderers factory with decoder fallback and a VideoTextureView. When keying is off, or
     * that view cannot be built, a PlayerView without controls is used. Preparation runs through
     * VideoPrepareTask or ResumeTask, both built with the shared started flag: for the texture
     * view, the task is handed to the surface-ready callback; otherwise it is posted to the
     * layout.
     */
    public final ExoPlayer createPlayer(File file, FrameLayout layout, String objectFit, boolean autoPlay, boolean loop,
            long startOffsetMs, long startDelayMs, boolean chromaKey, String keyColor, float keyThreshold,
            float keySoftness, boolean requiredForWallReady) {
        MainActivity activity = this.activity;
        ExoPlayer player;
        if (!chromaKey) {
            player = new ExoPlayer.Builder(activity).build();
        } else {
            DefaultRenderersFactory factoryConfig = new DefaultRenderersFactory(activity);
            factoryConfig.setEnableDecoderFallback(true);
            player = new ExoPlayer.Builder(activity, factoryConfig).build();
        }
        FormatListener frameListener = new FormatListener(this, player);
        player.setVideoFrameMetadataListener(frameListener);
        Ref.BooleanRef started = new Ref.BooleanRef();
        PlaybackErrorRetrier stateListener = new PlaybackErrorRetrier(this, player, startDelayMs, autoPlay);
        player.addListener(stateListener);
        Uri uri = Uri.fromFile(file);
        // Replaces the player's playlist with the single media item.
        player.setMediaItem(MediaItem.fromUri(uri));
        // Looping uses REPEAT_MODE_ONE, which seekTo checks when deciding whether to wrap
        // positions.
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // Audio is silenced in two ways: the volume is set to 0 and the audio track type is
        // disabled in track selection.
        player.setVolume(0.0F);
        TrackSelectionParameters trackParameters = player.getTrackSelectionParameters();
        TrackSelectionParameters.Builder trackParametersBuilder = trackParameters.buildUpon();
        trackParametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true);
        player.setTrackSelectionParameters(trackParametersBuilder.build());
        this.players.add(player);
        // The health record starts with a count of 0 and the creation time.
        playerStats.put(player, new PlayerHealth(0L, SystemClock.elapsedRealtime()));
        Boolean autoPlayFlag = autoPlay;
        playerEnabled.put(player, autoPlayFlag);
        playerOffsets.put(player, startOffsetMs < 0L ? 0L : startOffsetMs);
        playerLimits.put(player, RangesKt.coerceIn(startDelayMs, 0L, 86400000L));
        this.playerStartTimes.put(player, 0L);
        playerCounters.put(player, 0);
        Boolean requiredFlag = requiredForWallReady;
        playerVisibleFlags.put(player, requiredFlag);
        ArrayList playerViews = this.pendingViews;
        IdentityHashMap surfaces = this.playerSurfaces;
        if (chromaKey) {
            VideoPrepareTask startAction = new VideoPrepareTask(started, this, player, startOffsetMs, autoPlay,
                    startDelayMs);
            layout.setBackgroundColor(0);
            // An unreadable key color becomes black through parseColor.
            int color = parseColor(keyColor);
            Object created;
            try {
                VideoTextureView output = new VideoTextureView(activity);
                created = output;
                // These are starting values only; configure below replaces them with the
                // element's settings.
                output.colorRgb = Color.BLACK;
                output.threshold = 0.08F;
                output.softness = 0.12F;
                output.fitMode = "cover";
                output.scale = 1.0F;
                output.setOpaque(false);
                output.setSurfaceTextureListener(output);
                output.setOpaque(false);
                output.configure(color, keyThreshold, keySoftness, objectFit);
                output.setOnVideoSurfaceReady(new SurfaceAttachAction(this, player, output, startAction));
                output.setOnVideoSurfaceDestroyed(new OverlayUpdateAction(this, player, output));
            } catch (Throwable e) {
                created = ResultKt.createFailure(e);
            }
            if (!(created instanceof Result.Failure)) {
                VideoTextureView output = (VideoTextureView) created;
                layout.addView(output, new FrameLayout.LayoutParams(-1, -1));
                surfaceHolders.add(new TransparentVideoOutput(player, output));
                surfaces.put(player, output);
                // A video size that is already known is applied to the output now; a
                // PlaybackListener bound to the output is added afterwards.
                VideoSize videoSize = player.getVideoSize();
                if (!videoSize.equals(VideoSize.UNKNOWN)) {
                    int videoWidth = videoSize.width;
                    int videoHeight = videoSize.height;
                    output.updateLayout(videoSize.pixelWidthHeightRatio, videoWidth, videoHeight);
                }
                player.addListener(new PlaybackListener(output));
            } else {
                // Falls back to a plain player view when the keyed surface cannot be created.
                PlayerView view = new PlayerView(activity, null);
                view.setUseController(false);
                view.setPlayer(player);
                String fit = objectFit.toLowerCase(Locale.US);
                // Resize modes: 0 is fit, used for contain; 3 is fill; and 4 is zoom, used for
                // cover and any other value.
                view.setResizeMode(fit.equals("contain") ? 0 : fit.equals("fill") ? 3 : 4);
                playerViews.add(view);
                layout.addView(view, new FrameLayout.LayoutParams(-1, -1));
                layout.post(new ActionRunnable(7, startAction));
            }
            return player;
        }
        PlayerView view = new PlayerView(activity, null);
        view.setUseController(false);
        view.setPlayer(player);
        String fit = objectFit.toLowerCase(Locale.US);
        view.setResizeMode(!fit.equals("contain") ? fit.equals("fill") ? 3 : 4 : 0);
        playerViews.add(view);
        layout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        // Only a SurfaceView that is actually found gets registered; applyPlayerAlpha then fades
        // it together with the view.
        SurfaceView surface = findSurfaceView(view);
        if (surface != null) {
            surfaces.put(player, surface);
        }
        layout.post(new ResumeTask(started, this, player, startOffsetMs, autoPlay, startDelayMs));
        return player;
    }

    /**
     * Milliseconds on the shared clock, floored at 0, or null when the clock is stopped or
     * clockBase is not positive. Example: now 50000, base 20000 and offset 1000 give 31000.
     */
    public final Long getSyncedTime(long nowMs) {
        if (clockRunning) {
            long base = clockBase;
            if (base > 0L) {
                long synced = nowMs - base + clockOffset;
                return synced >= 0L ? synced : 0L;
            }
        }
        return null;
    }

    /**
     * Prepares and starts an element's animation sequence. Steps of type None are dropped, and
     * nothing happens when no steps remain. The first step is copied, so the settings it inherits
     * do not change the parsed JSON, and the sequence is that copy followed by the other steps.
     * The view's rotation is captured before anything runs. The AnimationSequence runs now, or
     * waits in deferredActions while the renderer is suspended.
     */
    public final void startMotionAnimation(View view, String animationJson, float baseSx, float baseSy, double contentX,
            double contentY, float baseAlpha, ExoPlayer player, JSONObject videoStyle, long startDelayMs) {
        try {
            JSONObject animation = parseJsonOrEmpty(animationJson);
            Iterable allSteps = steps(animation);
            ArrayList activeSteps = new ArrayList<>();
            for (Object step : allSteps) {
                if (!StringsKt.equals(((JSONObject) step).optString("type", "None"), "None", true)) {
                    activeSteps.add(step);
                }
            }
            if (activeSteps.isEmpty()) {
                return;
            }
            JSONObject firstStep = new JSONObject(((JSONObject) CollectionsKt.first(activeSteps)).toString());
            // The first step inherits the follow-up settings from the animation root.
            String[] inheritedKeys = {"reverseEnabled", "reverseDelayMs", "reverseDurationMs", "fadeOutEnabled",
                    "fadeOutDelayMs", "fadeOutDurationMs", "replayEnabled", "replayDelayMs"};
            for (String key : inheritedKeys) {
                if (!firstStep.has(key) && animation.has(key)) {
                    firstStep.put(key, animation.opt(key));
                }
            }
            JSONObject[] firstSteps = {firstStep};
            ArrayList sequence = CollectionsKt.arrayListOf(firstSteps);
            int restCount = activeSteps.size() - 1;
            List rest;
            if (restCount <= 0) {
                rest = CollectionsKt.emptyList();
            } else if (restCount == 1) {
                rest = CollectionsKt.listOf(CollectionsKt.last(activeSteps));
            } else {
                ArrayList tail = new ArrayList<>(restCount);
                int size = activeSteps.size();
                for (int i = 1; i < size; i++) {
                    tail.add(activeSteps.get(i));
                }
                rest = tail;
            }
            sequence.addAll(rest);
            boolean hasFollowUp = firstStep.optBoolean("reverseEnabled", false)
                    || firstStep.optBoolean("fadeOutEnabled", false) || firstStep.optBoolean("replayEnabled", false);
            float rotation = view.getRotation();
            // A leading MotionPath step moves the view to its start point at once, so the view is
            // already at the path's start when the sequence begins.
            if (StringsKt.equals(((JSONObject) CollectionsKt.first(sequence)).optString("type"), "MotionPath", true)) {
                applyMotionStart(view, (JSONObject) CollectionsKt.first(sequence), baseSx, baseSy, contentX, contentY);
            }
            AnimationSequence animationSequence = new AnimationSequence(sequence, hasFollowUp, this, startDelayMs, view,
                    firstStep, animationJson, baseSx, baseSy, contentX, contentY, baseAlpha, rotation, player, videoStyle);
            if (suspended) {
                deferredActions.add(animationSequence);
                return;
            }
            animationSequence.invoke();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Needs at least two points; a shorter path leaves the view as it is. With the synced clock
     * running, a AnimationFrameTask drives the path from that clock. Otherwise a ValueAnimator drives
     * it.
     */
    public final void animateMotionPath(View view, JSONObject animation, float baseSx, float baseSy, double contentX,
            double contentY, boolean repeat, long startDelayMs, boolean applyStart) {
        // Cumulative end time per point: durations 0, 400 and 600 give 0, 400 and 1000, for a
        // total of 1000.
        List points = parsePoints(animation);
        if (points.size() >= 2) {
            long[] cumulativeMs = new long[points.size()];
            Ref.LongRef totalMs = new Ref.LongRef();
            int size = points.size();
            for (int i = 1; i < size; i++) {
                cumulativeMs[i] = totalMs.element += ((MotionPoint) points.get(i)).durationMs;
            }
            // Points after the first last at least 1 ms each, so with two or more points the total
            // is always positive.
            if (totalMs.element > 0L) {
                if (applyStart) {
                    applyKeyframe(totalMs, points, cumulativeMs, this, view, contentX, baseSx, contentY, baseSy, 0L);
                }
                if (clockRunning) {
                    long generation = this.generation;
                    AnimationFrameTask task = new AnimationFrameTask(generation, this, view, startDelayMs, repeat, totalMs,
                            points, cumulativeMs, contentX, baseSx, contentY, baseSy);
                    motionRunnables.add(task);
                    this.handler.post(task);
                    return;
                }
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, totalMs.element);
                animator.setDuration(totalMs.element);
                animator.setInterpolator(new LinearInterpolator());
                // -1 is ValueAnimator.INFINITE, so with repeat set the path loops without end. The
                // animator goes into animators so that reset can cancel it.
                animator.setRepeatCount(repeat ? -1 : 0);
                animator.addUpdateListener(new AnimationUpdateHandler(totalMs, points, cumulativeMs, this, view,
                        contentX, baseSx, contentY, baseSy));
                animators.add(animator);
                animator.start();
            }
        }
    }

    /**
     * Returns the smallest buffered minus current position over the players from getAudiblePlayers, each raised to
     * at least 0. With no players it is 0.
     */
    public final long getMinBufferedAheadMs() {
        ArrayList required = getAudiblePlayers();
        Long zero = 0L;
        if (required.isEmpty()) {
            return 0L;
        }
        Iterator iterator = required.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        ExoPlayer first = (ExoPlayer) iterator.next();
        Object remaining;
        try {
            long left = first.getBufferedPosition() - first.getCurrentPosition();
            remaining = left < 0L ? 0L : left;
        } catch (Throwable e) {
            remaining = ResultKt.createFailure(e);
        }
        // A failure on the first player counts as 0 ms buffered, as it does on the others, and 0
        // then stays the minimum.
        long minRemaining = ((Number) (remaining instanceof Result.Failure ? zero : remaining)).longValue();
        while (iterator.hasNext()) {
            ExoPlayer player = (ExoPlayer) iterator.next();
            Object playerRemaining;
            try {
                long left = player.getBufferedPosition() - player.getCurrentPosition();
                if (left < 0L) {
                    left = 0L;
                }
                playerRemaining = left;
            } catch (Throwable e) {
                playerRemaining = ResultKt.createFailure(e);
            }
            if (playerRemaining instanceof Result.Failure) {
                playerRemaining = zero;
            }
            long value = ((Number) playerRemaining).longValue();
            if (minRemaining > value) {
                minRemaining = value;
            }
        }
        return minRemaining;
    }

    // Tears down the current layout; returns how long to wait while players are released.
    public final long reset() {
        // Teardown order: bump the generation, stop grids, clocks, animators and posted tasks,
        // reset the container, pause the players, detach views and surfaces, clear the per-player
        // maps, remove all views, and finally post staggered releases. The player, view and output
        // lists are copied before being cleared, and the copies drive the later loops.
        FrameLayout container = this.container;
        generation += 1L;
        prepared = false;
        lastTimeMs = 0L;
        ArrayList grids = menuGrids;
        for (Object item : grids) {
            MenuGridView grid = (MenuGridView) item;
            grid.scrollToken += 1L;
            grid.resetScrollState();
        }
        grids.clear();
        bindings.clear();
        ArrayList clocks = clockRunnables;
        Handler handler = this.handler;
        for (Object item : clocks) {
            handler.removeCallbacks((Runnable) ((Pair) item).getSecond());
        }
        clocks.clear();
        ArrayList runningAnimators = animators;
        for (Object item : runningAnimators) {
            try {
                ((ValueAnimator) item).cancel();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        runningAnimators.clear();
        ArrayList motionTasks = this.motionRunnables;
        for (Object runnable : motionTasks) {
            handler.removeCallbacks((Runnable) runnable);
        }
        motionTasks.clear();
        ArrayList posted = this.pendingPosts;
        for (Object runnable : posted) {
            handler.removeCallbacks((Runnable) runnable);
        }
        posted.clear();
        ArrayList visibilityTasks = this.visibilityRunnables;
        for (Object runnable : visibilityTasks) {
            handler.removeCallbacks((Runnable) runnable);
        }
        visibilityTasks.clear();
        playerByView.clear();
        layerConfigs.clear();
        playerSurfaces.clear();
        deferredActions.clear();
        try {
            // Any running container animation is cancelled and the container's translation and
            // alpha are restored, so the next layout starts from a neutral container.
            container.animate().cancel();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        container.setTranslationX(0.0F);
        container.setTranslationY(0.0F);
        container.setAlpha(1.0F);
        ArrayList views = this.pendingViews;
        Iterable viewSnapshot = CollectionsKt.toList(views);
        ArrayList outputs = surfaceHolders;
        Iterable outputSnapshot = CollectionsKt.toList(outputs);
        ArrayList players = this.players;
        List playerSnapshot = CollectionsKt.toList(players);
        for (Object item : playerSnapshot) {
            ExoPlayer player = (ExoPlayer) item;
            try {
                player.setPlayWhenReady(false);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            try {
                player.pause();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        for (Object item : viewSnapshot) {
            PlayerView view = (PlayerView) item;
            try {
                view.setPlayer(null);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            view.setVisibility(4);
        }
        for (Object item : outputSnapshot) {
            TransparentVideoOutput output = (TransparentVideoOutput) item;
            try {
                output.player.clearVideoSurface();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            output.view.setVisibility(4);
            try {
                VideoTextureView surface = output.view;
                // The released flag makes this teardown happen at most once per surface. The
                // destroyed callback runs, both callbacks are then dropped, and the render thread
                // is stopped here only when the texture is no longer available.
                if (surface.released) {
                    continue;
                }
                surface.released = true;
                Function0 onDestroyed = surface.onVideoSurfaceDestroyed;
                if (onDestroyed != null) {
                    onDestroyed.invoke();
                }
                surface.onVideoSurfaceDestroyed = null;
                surface.onVideoSurfaceReady = null;
                if (!surface.isAvailable()) {
                    ChromaKeyThread renderer = surface.renderThread;
                    if (renderer != null) {
                        renderer.stop(false);
                    }
                    surface.renderThread = null;
                }
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        views.clear();
        outputs.clear();
        players.clear();
        // Per-player entries are removed by going through the copy, because the players list has
        // already been cleared.
        for (Object item : playerSnapshot) {
            ExoPlayer player = (ExoPlayer) item;
            playerStats.remove(player);
            playerEnabled.remove(player);
            playerOffsets.remove(player);
            playerLimits.remove(player);
            playerStartTimes.remove(player);
            playerCounters.remove(player);
            playerVisibleFlags.remove(player);
            playerErrors.remove(player);
            pendingPlayerState.remove(player);
        }
        container.removeAllViews();
        if (playerSnapshot.isEmpty()) {
            return 0L;
        }
        // Old players are released one after another, 70 ms apart.
        int position = 0;
        for (Object item : playerSnapshot) {
            ExoPlayer player = (ExoPlayer) item;
            // Each release is posted 40 ms plus 70 ms per position, so three players are released
            // at 40, 110 and 180 ms. The return value, 2 * 70 + 220 = 360 ms, is the delay start
            // waits before building the next layout.
            handler.postDelayed(new ShutdownRunnable(this, player, 9), position * 70L + 40L);
            position++;
        }
        int last = playerSnapshot.size() - 1;
        return (last >= 0 ? last : 0) * 70L + 220L;
    }

    /**
     * Fills a MenuGridView from a menu plus the element's binding and style JSON. Items are
     * filtered, sorted, and optionally limited by category and by a selection list. Every display
     * setting is then read from the binding, with style values or fixed defaults, clamped, scaled
     * by the content scale (or by scaleX for horizontal values), and passed in a single setItems
     * call. A null menu gives an empty grid with fixed defaults.
     */
    public final void renderMenuGrid(MenuGridView grid, MenuDef menu, JSONObject binding, JSONObject style,
            String soldOutLabel, float scale, float scaleX, boolean withImages, boolean fixedSize) {
        if (menu == null) {
            grid.setItems(CollectionsKt.emptyList(), -1, -1, 24.0F, false, soldOutLabel, false, 40.0F, 1, false, "Left", fixedSize,
                    "Arial", "Arial", 24.0F, 0, 0.0F, 0.0F, -1, -1, false, "Rows", false, 1, Color.rgb(255, 122, 0), -1,
                    96.0F, 2, false, true, 6.0F, 4.0F, 0.0F, 2.0F, 8.0F, "None", Color.rgb(239, 68, 68), "Text",
                    "SOLD OUT", null, Color.rgb(220, 38, 38), -1, -1, 0.0F, 8.0F, 55.0F, 78.0F, true, "Inline", null,
                    "Left", "Right", Color.rgb(34, 197, 94), Color.rgb(148, 163, 184), "BeforePrice",
                    Color.rgb(245, 158, 11), Color.rgb(17, 24, 39), -1, 0.0F, 8.0F, 55.0F, "Vertical", "Up", 0.0F);
            return;
        }
        ArrayList shown = new ArrayList<>();
        for (Object item : menu.items) {
            MenuItemDef menuItem = (MenuItemDef) item;
            // Only visible, active items are shown. They are ordered by SortComparator before
            // any filtering.
            if (menuItem.isVisible && menuItem.shouldRender) {
                shown.add(item);
            }
        }
        List items = CollectionsKt.sortedWith(shown, new SortComparator(4));
        String categoryId = optTrimmedString(binding, "categoryId");
        if (categoryId != null) {
            ArrayList inCategory = new ArrayList<>();
            for (Object item : items) {
                if (StringsKt.equals(((MenuItemDef) item).menuCategoryId, categoryId, true)) {
                    inCategory.add(item);
                }
            }
            items = inCategory;
        }
        // In Selected mode only items whose ids appear in selectedItemIds are kept, compared in
        // lower case. Entries that are blank or the word null are ignored, so an empty or missing
        // list shows nothing.
        if (StringsKt.equals(binding.optString("itemSelectionMode", "All"), "Selected", true)) {
            LinkedHashSet selectedIds = new LinkedHashSet<>();
            JSONArray selectedArray = binding.optJSONArray("selectedItemIds");
            Iterable candidates = items;
            if (selectedArray != null) {
                int length = selectedArray.length();
                for (int i = 0; i < length; i++) {
                    String selectedId = StringsKt.trim(selectedArray.optString(i)).toString();
                    if (selectedId.length() > 0 && !selectedId.equalsIgnoreCase("null")) {
                        selectedIds.add(selectedId.toLowerCase(Locale.US));
                    }
                }
            }
            ArrayList selected = new ArrayList<>();
            for (Object item : candidates) {
                String itemId = ((MenuItemDef) item).id;
                if (selectedIds.contains(itemId.toLowerCase(Locale.US))) {
                    selected.add(item);
                }
            }
            items = selected;
        }
        int textColor = parseColorOr(-1, style.optString("color", "#FFFFFF"));
        // Colors cascade: itemTextColor and priceColor default to the style color, and an
        // unreadable value falls back to the parsed style color, which is itself white when
        // unreadable.
        int itemTextColor = parseColorOr(textColor, binding.optString("itemTextColor", style.optString("color", "#FFFFFF")));
        int priceColor = parseColorOr(textColor, binding.optString("priceColor", style.optString("color", "#FFFFFF")));
        double itemFontSize = binding.optDouble("itemFontSizePx", style.optDouble("fontSize", 48.0));
        double scaleFactor = scale;
        float minTextSize = 8.0F * scale;
        float maxTextSize = scale * 300.0F;
        // Text sizes are clamped between 8 and 300 times the content scale. At scale 0.5, a 48 px
        // font gives 24 px and a 700 px font is cut to 150 px.
        float itemTextSize = RangesKt.coerceIn((float) (itemFontSize * scaleFactor), minTextSize, maxTextSize);
        float priceTextSize = RangesKt.coerceIn(
                (float) (binding.optDouble("priceFontSizePx", style.optDouble("fontSize", 48.0)) * scaleFactor),
                minTextSize, maxTextSize);
        boolean bold = style.optInt("fontWeight", 600) >= 600;
        boolean autoScroll = binding.optBoolean("autoScroll", false);
        // Scroll speed stays within 5..500 px per second. The pause is scrollPauseSeconds when
        // present, otherwise scrollPauseMs converted to seconds, kept within 0..10; scrollPauseMs
        // 2500 on its own gives 2.5.
        float scrollSpeed = RangesKt.coerceIn((float) binding.optDouble("scrollSpeedPxPerSecond", 40.0), 5.0F, 500.0F);
        String scrollDirection = binding.optString("scrollDirection", "Up");
        float scrollPause = RangesKt.coerceIn((float) binding.optDouble("scrollPauseSeconds",
                binding.optDouble("scrollPauseMs", 0.0) / 1000.0), 0.0F, 10.0F);
        int staticItemLimit = binding.optInt("staticItemLimit", 12);
        // staticItemLimit is never below 1.
        int itemLimit = staticItemLimit < 1 ? 1 : staticItemLimit;
        boolean showImages = withImages || binding.optBoolean("showImages", false);
        String imagePosition = binding.optString("imagePosition", "Left");
        String itemFontFamily = binding.optString("itemFontFamily", style.optString("fontFamily", "Arial"));
        if (StringsKt.isBlank(itemFontFamily)) {
            itemFontFamily = "Arial";
        }
        String configuredPriceFont = binding.optString("priceFontFamily", style.optString("fontFamily", "Arial"));
        String priceFontFamily = StringsKt.isBlank(configuredPriceFont) ? itemFontFamily : configuredPriceFont;
        // Here the fontWeight default is 400, so without fontWeight or itemFontBold the item font
        // is not bold, while bold above defaults to true.
        boolean itemFontBold = binding.optBoolean("itemFontBold", style.optInt("fontWeight", 400) >= 600);
        boolean priceFontBold = binding.optBoolean("priceFontBold", true);
        float itemSpacing = RangesKt.coerceIn((float) (binding.optDouble("itemSpacingPx", 6.0) * scaleFactor), 0.0F,
                scale * 150.0F);
        float rawVariantSpacing = (float) (binding.optDouble("variantSpacingPx", 4.0) * scaleFactor);
        float maxVariantSpacing = scale * 500.0F;
        float variantSpacing = RangesKt.coerceIn(rawVariantSpacing, 0.0F, maxVariantSpacing);
        // The top spacing may be negative, down to -500 times the scale.
        float variantTopSpacing = RangesKt.coerceIn((float) (binding.optDouble("variantTopSpacingPx", 0.0) * scaleFactor),
                -500.0F * scale, maxVariantSpacing);
        double rawVariantLeftOffset = binding.optDouble("variantLeftOffsetPx", 2.0);
        double horizontalScale = scaleX;
        float variantLeftOffset = RangesKt.coerceIn((float) (rawVariantLeftOffset * horizontalScale), 0.0F, scaleX * 300.0F);
        float columnGap = RangesKt.coerceIn((float) (horizontalScale * binding.optDouble("itemColumnGapPx", 8.0)), 0.0F,
                scaleX * 150.0F);
        // String options are reduced to known values, and anything unrecognised gets the default;
        // for example, a soldOutDisplayStyle of "Strike" becomes Text.
        String variantSeparator = StringsKt.equals(binding.optString("variantSeparator", "None"), "Slash", true) ? "Slash" : "None";
        String soldOutColorText = binding.optString("soldOutColor", "#EF4444");
        int soldOutColor = parseColorOr(Color.rgb(239, 68, 68), soldOutColorText);
        String soldOutDisplayStyle = StringsKt.equals(binding.optString("soldOutDisplayStyle", "Text"), "Badge", true) ? "Badge"
                : StringsKt.equals(binding.optString("soldOutDisplayStyle", "Text"), "TextAndBadge", true) ? "TextAndBadge" : "Text";
        String configuredBadgeText = binding.optString("soldOutBadgeText", "SOLD OUT");
        String soldOutBadgeText = StringsKt.isBlank(configuredBadgeText) ? "SOLD OUT" : configuredBadgeText;
        String soldOutBadgeAssetId = optTrimmedString(binding, "soldOutBadgeMediaAssetId");
        String soldOutBadgeBackgroundText = binding.optString("soldOutBadgeBackgroundColor", "#DC2626");
        int soldOutBadgeBackground = parseColorOr(Color.rgb(220, 38, 38), soldOutBadgeBackgroundText);
        int soldOutBadgeTextColor = parseColorOr(-1, binding.optString("soldOutBadgeTextColor", "#FFFFFF"));
        int soldOutBadgeBorderColor = parseColorOr(-1, binding.optString("soldOutBadgeBorderColor", "#FFFFFF"));
        float rawSoldOutBorder = (float) (binding.optDouble("soldOutBadgeBorderWidthPx", 0.0) * scaleFactor);
        float soldOutBadgeBorderWidth = rawSoldOutBorder < 0.0F ? 0.0F : rawSoldOutBorder;
        float rawSoldOutRadius = (float) (binding.optDouble("soldOutBadgeRadiusPx", 8.0) * scaleFactor);
        float soldOutBadgeRadius = rawSoldOutRadius < 0.0F ? 0.0F : rawSoldOutRadius;
        float soldOutBadgeFontScale = RangesKt.coerceIn((float) binding.optDouble("soldOutBadgeFontScalePercent", 55.0), 30.0F,
                180.0F);
        float soldOutOpacity = RangesKt.coerceIn((float) binding.optDouble("soldOutOpacityPercent", 78.0), 10.0F, 100.0F);
        boolean promotionShowBadge = binding.optBoolean("promotionShowBadge", true);
        String promotionPriceLayout = StringsKt.equals(binding.optString("promotionPriceLayout", "Inline"), "Stacked", true)
                ? "Stacked" : "Inline";
        String promotionBadgeAssetId = optTrimmedString(binding, "promotionBadgeMediaAssetId");
        String itemTextAlignment = StringsKt.equals(binding.optString("itemTextAlignment", "Left"), "Center", true) ? "Center"
                : StringsKt.equals(binding.optString("itemTextAlignment", "Left"), "Right", true) ? "Right" : "Left";
        String itemPricePosition = StringsKt.equals(binding.optString("itemPricePosition", "Right"), "BelowText", true)
                ? "BelowText" : "Right";
        // The flow is Horizontal when menuFlowDirection says Horizontal or the scroll direction is
        // Left or Right; otherwise it is Vertical.
        String flowDirection = !StringsKt.equals(binding.optString("menuFlowDirection", "Vertical"), "Horizontal", true)
                && !StringsKt.equals(binding.optString("scrollDirection", "Up"), "Left", true)
                && !StringsKt.equals(binding.optString("scrollDirection", "Up"), "Right", true) ? "Vertical" : "Horizontal";
        String salePriceColorText = binding.optString("promotionSalePriceColor", "#22C55E");
        int salePriceColor = parseColorOr(Color.rgb(34, 197, 94), salePriceColorText);
        String originalPriceColorText = binding.optString("promotionOriginalPriceColor", "#94A3B8");
        int originalPriceColor = parseColorOr(Color.rgb(148, 163, 184), originalPriceColorText);
        String promotionBadgePosition = StringsKt.equals(binding.optString("promotionBadgePosition", "BeforePrice"), "AfterName", true) ? "AfterName" : "BeforePrice";
        String promotionBadgeBackgroundText = binding.optString("promotionBadgeBackgroundColor", "#F59E0B");
        int promotionBadgeBackground = parseColorOr(Color.rgb(245, 158, 11), promotionBadgeBackgroundText);
        String promotionBadgeTextColorText = binding.optString("promotionBadgeTextColor", "#111827");
        int promotionBadgeTextColor = parseColorOr(Color.rgb(17, 24, 39), promotionBadgeTextColorText);
        int promotionBadgeBorderColor = parseColorOr(-1, binding.optString("promotionBadgeBorderColor", "#FFFFFF"));
        float rawPromotionBorder = (float) (binding.optDouble("promotionBadgeBorderWidthPx", 0.0) * scaleFactor);
        float promotionBadgeBorderWidth = rawPromotionBorder < 0.0F ? 0.0F : rawPromotionBorder;
        float rawPromotionRadius = (float) (binding.optDouble("promotionBadgeRadiusPx", 8.0) * scaleFactor);
        float promotionBadgeRadius = rawPromotionRadius < 0.0F ? 0.0F : rawPromotionRadius;
        float promotionBadgeFontScale = RangesKt.coerceIn((float) binding.optDouble("promotionBadgeFontScalePercent", 55.0),
                30.0F, 180.0F);
        int imageBorderColor = parseColorOr(-1, binding.optString("imageBorderColor", "#FFFFFF"));
        float rawImageBorder = (float) (binding.optDouble("imageBorderWidth", 0.0) * scaleFactor);
        float imageBorderWidth = rawImageBorder < 0.0F ? 0.0F : rawImageBorder;
        float rawImageRadius = (float) (binding.optDouble("imageBorderRadius", 10.0) * scaleFactor);
        float imageBorderRadius = rawImageRadius < 0.0F ? 0.0F : rawImageRadius;
        int variantTextColor = parseColorOr(itemTextColor,
                binding.optString("variantTextColor",
                binding.optString("itemTextColor", style.optString("color", "#FFFFFF"))));
        int variantPriceColor = parseColorOr(priceColor,
                binding.optString("variantPriceColor",
                binding.optString("priceColor", style.optString("color", "#FFFFFF"))));
        boolean showBasePriceWithVariants = binding.optBoolean("showBasePriceWithVariants", false);
        String variantLayoutStyle = StringsKt.equals(binding.optString("variantLayoutStyle", "Rows"), "Columns", true) ? "Columns"
                : "Rows";
        boolean numberItems = binding.optBoolean("numberItems", false);
        int numberStartAt = RangesKt.coerceIn(binding.optInt("numberStartAt", 1), 0, 9999);
        String numberCircleColorText = binding.optString("numberCircleColor", "#FF7A00");
        int numberCircleColor = parseColorOr(Color.rgb(255, 122, 0), numberCircleColorText);
        int numberTextColor = parseColorOr(-1, binding.optString("numberTextColor", "#FFFFFF"));
        // Image size is a percentage, kept within 30..600, of 96 px times the scale. Example: 115%
        // at scale 0.5 gives 1.15 * 48 = 55.2 px. The size is never below 1.
        float rawImageSize = RangesKt.coerceIn((float) binding.optDouble("imageSizePercent", 115.0), 30.0F, 600.0F) / 100.0F
                * (96.0F * scale);
        float imageSize = rawImageSize < 1.0F ? 1.0F : rawImageSize;
        int decimals = decimalPlaces;
        grid.setItems(items, itemTextColor, priceColor, itemTextSize, bold, soldOutLabel, autoScroll, scrollSpeed,
                itemLimit, showImages, imagePosition, fixedSize, itemFontFamily, priceFontFamily, priceTextSize,
                imageBorderColor, imageBorderWidth, imageBorderRadius, variantTextColor, variantPriceColor,
                showBasePriceWithVariants, variantLayoutStyle, numberItems, numberStartAt, numberCircleColor,
                numberTextColor, imageSize, decimals, itemFontBold, priceFontBold, itemSpacing, variantSpacing,
                variantTopSpacing, variantLeftOffset, columnGap, variantSeparator, soldOutColor, soldOutDisplayStyle,
                soldOutBadgeText, soldOutBadgeAssetId, soldOutBadgeBackground, soldOutBadgeTextColor,
                soldOutBadgeBorderColor, soldOutBadgeBorderWidth, soldOutBadgeRadius, soldOutBadgeFontScale,
                soldOutOpacity, promotionShowBadge, promotionPriceLayout, promotionBadgeAssetId, itemTextAlignment,
                itemPricePosition, salePriceColor, originalPriceColor, promotionBadgePosition, promotionBadgeBackground,
                promotionBadgeTextColor, promotionBadgeBorderColor, promotionBadgeBorderWidth, promotionBadgeRadius,
                promotionBadgeFontScale, flowDirection, scrollDirection, scrollPause);
    }

    /**
     * Formats with decimalPlaces digits (0 to 2) in the US locale, so the decimal separator is a
     * dot. A non-blank symbol is put in front; otherwise the currency code follows after a space.
     * Example: 4.5 gives $4.50 with symbol $, or 4.50 CAD without a symbol.
     */
    public final String formatPriceText(double amount, String currency, String symbol) {
        int decimals = RangesKt.coerceIn(decimalPlaces, 0, 2);
        String formatted = String.format(Locale.US, "%." + decimals + "f",
                Arrays.copyOf(new Object[]{Double.valueOf(amount)}, 1));
        if (symbol == null || StringsKt.isBlank(symbol)) {
            symbol = null;
        }
        if (symbol != null) {
            return symbol.concat(formatted);
        }
        return formatted + " " + currency;
    }

    /**
     * With keying on and a file present, decoding runs on TintedImageView.executor.
     * Otherwise a plain ImageView shows the file, or stays empty when there is none.
     */
    public final ImageView createImageView(LayoutElementDef element, JSONObject style) {
        String assetId = element.mediaAssetId;
        File file = assetId != null ? assetCache.findFileById(assetId) : null;
        ChromaConfig chroma = readChromaKey(element, true);
        String keyColor = chroma.keyColor;
        boolean enabled = chroma.enabled;
        if (enabled) {
            Log.i("Signage-ChromaKey",
                    "IMAGE enabled element=" + element.id + " asset=" + assetId + " color=" + keyColor + " threshold="
                    + chroma.threshold + " softness=" + chroma.softness + " " + chroma.source);
        }
        if (enabled && file != null) {
            int color = parseColor(keyColor);
            TintedImageView imageView = new TintedImageView(activity);
            String objectFit = style.optString("objectFit", "cover");
            imageView.setScaleType(scaleTypeFor(objectFit));
            // detachCount is incremented, and its new value is passed to the task as the load
            // generation for this decode.
            long loadGeneration = imageView.detachCount += 1L;
            TintBitmapTask task = new TintBitmapTask(imageView, file, color, chroma.threshold, chroma.softness,
                    loadGeneration);
            TintedImageView.executor.execute(task);
            return imageView;
        }
        ImageView view = new ImageView(activity);
        String objectFit = style.optString("objectFit", "cover");
        view.setScaleType(scaleTypeFor(objectFit));
        if (file != null) {
            view.setImageURI(Uri.fromFile(file));
        }
        return view;
    }

    /**
     * Rethrows any throwable, checked or not, without wrapping it, because the cast to T is erased
     * at runtime. The method never returns; the RuntimeException return type only lets callers
     * write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
