/*
 * Turns a font family name and a bold flag into a Typeface through a chain of fallbacks. First it
 * tries bundled asset fonts, then the list of font files, then system families. aliasMap, built
 * once from the known display names, decides which families get asset and file lookups. fontFiles
 * is computed once, the first time the file search needs it. Every result goes into a static cache
 * shared across threads, so each family and weight pair is resolved once per process.
 */
package app.animation;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public abstract class FontResolver {
    /**
     * The key is the lowercased family plus whether bold, for example "open sans|false". Entries
     * are never removed.
     */
    public static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();
    /**
     * Maps lowercase names to display names, for example "open sans" to "Open Sans". Only families
     * found here get asset-file and font-file lookups.
     */
    public static final LinkedHashMap aliasMap;
    public static final Lazy fontFiles;

    /**
     * Expects a lowercase name, because the cases are lowercase. An unlisted name such as "Lora"
     * in its original case falls through to "sans-serif".
     */
    public static String toGenericFamily(String family) {
        switch (family) {
            case "monospace":
            case "courier new":
                return "monospace";
            case "serif":
            case "georgia":
            case "times new roman":
            case "abril fatface":
            case "cinzel":
            case "cormorant garamond":
            case "dm serif display":
            case "lora":
            case "playfair display":
            case "alfa slab one":
            case "system serif":
                return "serif";
            case "trebuchet ms":
            case "bebas neue":
            case "roboto condensed":
            case "oswald":
            case "saira condensed":
            case "teko":
            case "anton":
            case "rajdhani":
            case "fjalla one":
            case "archivo narrow":
                return "sans-serif-condensed";
            case "impact":
            case "orbitron":
            case "league spartan":
                return "sans-serif-black";
            case "sans-serif":
            case "system sans":
            case "arial":
            case "verdana":
            case "inter":
            case "lato":
            case "montserrat":
            case "open sans":
            case "source sans 3":
            case "nunito":
            case "exo 2":
            case "manrope":
            case "marck script":
            case "nunito sans":
            case "dancing script":
            case "libre franklin":
            case "permanent marker":
            case "poppins":
            case "rubik":
            case "great vibes":
            case "knewave":
            case "amatic sc":
            case "bangers":
            case "cabin sketch":
            case "caveat brush":
            case "dm sans":
            case "kanit":
            case "pacifico":
            case "rock salt":
            case "sacramento":
            case "work sans":
                return "sans-serif";
            default:
                return "sans-serif";
        }
    }

    // Tries bundled asset fonts first, then the font files list, then system families; results are cached per family and weight.
    public static Typeface loadTypeface(Context context, String family, boolean isBold) {
        Typeface tf;
        List p1List;
        // Null or blank input becomes "Arial". For example, "  " resolves as "arial".
        if (family == null) {
            family = "";
        }
        String name = StringsKt.trim(family).toString();
        if (StringsKt.isBlank(name)) {
            name = "Arial";
        }
        String lower = name.toLowerCase(Locale.US);
        // "impact" is always requested in bold
        int style;
        if (!isBold && !lower.equals("impact")) {
            style = 0;
        } else {
            style = 1;
        }
        // The style, not the bold flag, goes into the key. "impact" therefore maps to
        // "impact|true" whether or not bold was asked for.
        String cacheKey = lower + "|" + (style != 0);
        ConcurrentHashMap<String, Typeface> concurrentHashMap = typefaceCache;
        Typeface cached = concurrentHashMap.get(cacheKey);
        if (cached == null) {
            String assetDir = (String) aliasMap.get(lower);
            List emptyList = CollectionsKt.emptyList();
            List nameCandidates;
            if (assetDir != null) {
                // For "Open Sans", the candidates are "Open Sans", "OpenSans", "Open-Sans",
                // "Open_Sans", "open sans" and "opensans". Duplicates are dropped, so "Lato"
                // yields only "Lato" and "lato".
                String stripped = Pattern.compile("[^A-Za-z0-9]").matcher(assetDir).replaceAll("");
                nameCandidates = CollectionsKt.distinct(CollectionsKt.listOf(new String[]{assetDir, stripped, StringsKt.replace(assetDir, " ", "-", false), StringsKt.replace(assetDir, " ", "_", false), assetDir.toLowerCase(Locale.US), stripped.toLowerCase(Locale.US)}));
            } else {
                if (!(lower.equals("system sans") || lower.equals("system serif")) && !lower.equals("monospace") && !lower.equals("sans-serif")) {
                    lower.equals("serif");
                }
                // Families not in aliasMap have no bundled-asset candidates, so the asset loop
                // below does nothing for them.
                nameCandidates = emptyList;
            }

            // Bold tries bold suffixes first, then "" and "-Regular". A regular file can therefore
            // serve a bold request, with Typeface.create applying the bold style.
            List<String> weightSuffixes = style != 0
                ? CollectionsKt.listOf(new String[]{"-Bold", " Bold", "_Bold", "-bold", "", "-Regular"})
                : CollectionsKt.listOf(new String[]{"", "-Regular", " Regular", "_Regular", "-regular"});
            List<String> fileExtensions = CollectionsKt.listOf(new String[]{"ttf", "otf"});

            tf = null;
            // Loop order is name candidate, then weight suffix, then extension. The first asset
            // that loads ends all three loops, so "fonts/Open Sans-Bold.ttf" is tried first for
            // bold Open Sans.
            candidates:
            for (Object candidate : nameCandidates) {
                String nameCandidate = (String) candidate;
                for (String weightSuffix : weightSuffixes) {
                    for (String ext : fileExtensions) {
                        StringBuilder bundledName = new StringBuilder();
                        bundledName.append("fonts/");
                        bundledName.append(nameCandidate);
                        bundledName.append(weightSuffix);
                        bundledName.append('.');
                        bundledName.append(ext);
                        String assetPath = bundledName.toString();
                        try {
                            // createFromAsset throws for a missing path; the exception is
                            // swallowed and the next combination is tried.
                            tf = Typeface.create(Typeface.createFromAsset(context.getAssets(), assetPath), style);
                            break candidates;
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }

            if (tf == null) {
                String aliasName = (String) aliasMap.get(lower);
                if (aliasName != null) {
                    // "DM Serif Display" becomes "dmserifdisplay", plus "dmserif" from the suffix
                    // rule. "Source Sans 3" becomes "sourcesans3" plus "sourcesans".
                    String normalizedName = normalizeFontName(aliasName);
                    List lookupNameList = CollectionsKt.createListBuilder(10);
                    lookupNameList.add(normalizedName);
                    if (normalizedName.endsWith("display")) {
                        lookupNameList.add(StringsKt.removeSuffix(normalizedName, "display"));
                    }
                    if (normalizedName.endsWith("3")) {
                        int lastIndex = normalizedName.length() - 1;
                        lookupNameList.add(StringsKt.take(normalizedName, lastIndex < 0 ? 0 : lastIndex));
                    }
                    Iterable lookupNamesResult = CollectionsKt.distinct(CollectionsKt.build(lookupNameList));
                    ArrayList longNames = new ArrayList();
                    for (Object lookupName : lookupNamesResult) {
                        // Lookup names shorter than 4 characters are dropped. "Exo 2" normalises
                        // to "exo2", exactly 4 characters, and is kept.
                        if (((String) lookupName).length() >= 4) {
                            longNames.add(lookupName);
                        }
                    }
                    p1List = longNames;
                } else {
                    p1List = emptyList;
                }

                if (!p1List.isEmpty()) {
                    List fontFileList = (List) fontFiles.getValue();
                    ArrayList scoredFiles = new ArrayList();
                    for (Object element : fontFileList) {
                        File fontFile = (File) element;
                        String fileName = fontFile.getName();
                        // Everything from the last dot onward is cut off before matching. For
                        // example, "OpenSans-Bold.ttf" becomes "opensansbold", which contains
                        // "opensans". A file is added once even if several lookup names match it.
                        int lastIndexOf = fileName.lastIndexOf(".", StringsKt.getLastIndex(fileName));
                        if (lastIndexOf != -1) {
                            fileName = fileName.substring(0, lastIndexOf);
                        }
                        String fontNameNormalized = normalizeFontName(fileName);
                        for (Object lookupName : p1List) {
                            if (StringsKt.contains(fontNameNormalized, (String) lookupName, false)) {
                                scoredFiles.add(fontFile);
                                break;
                            }
                        }
                    }

                    if (!scoredFiles.isEmpty()) {
                        // Matching files are ordered by FontWeightComparator for the requested
                        // weight, and only the first is loaded. A load failure leaves tf null and
                        // the search moves on to system families.
                        File bestFile = (File) CollectionsKt.firstOrNull(CollectionsKt.sortedWith(scoredFiles, new FontWeightComparator(style != 0)));
                        if (bestFile != null) {
                            try {
                                tf = Typeface.create(Typeface.createFromFile(bestFile), style);
                            } catch (Throwable e) {
                                tf = null;
                            }
                        } else {
                            tf = null;
                        }
                    } else {
                        tf = null;
                    }
                } else {
                    tf = null;
                }

                if (tf == null) {
                    // Generic names skip the system-name probe and go straight to their Android
                    // generic family. For example, "system serif" becomes "serif".
                    if (SetsKt.setOf(new String[]{"sans-serif", "serif", "monospace",
                            "system sans", "system serif"}).contains(lower)) {
                        tf = Typeface.create(toGenericFamily(lower), style);
                    } else {
                        try {
                            tf = Typeface.create(name, style);
                            // Android returns the default typeface for an unknown family name, so
                            // a result equal to the default for this style counts as a miss.
                            if (tf == null || tf.equals(Typeface.defaultFromStyle(style))) {
                                tf = null;
                            }
                        } catch (Throwable e) {
                            tf = null;
                        }
                    }

                    if (tf == null) {
                        // As a last resort the generic family for the name is used, then DEFAULT
                        // or DEFAULT_BOLD if even that is null.
                        tf = Typeface.create(toGenericFamily(lower), style);
                        if (tf == null) {
                            if (style != 0) {
                                tf = Typeface.DEFAULT_BOLD;
                            } else {
                                tf = Typeface.DEFAULT;
                            }
                        }
                    }
                }
            }

            // If another thread cached this key first, its Typeface is returned instead. Every
            // caller then shares one instance per key.
            cached = concurrentHashMap.putIfAbsent(cacheKey, tf);
            if (cached == null) {
                cached = tf;
            }
        }
        Intrinsics.checkNotNullExpressionValue(cached, "getOrPut(...)");
        return cached;
    }

    /**
     * Lowercases and removes everything except letters and digits. For example, "Source Sans 3"
     * becomes "sourcesans3". Used on both alias names and file names so they compare alike.
     */
    public static String normalizeFontName(String str) {
        String lowerCase = str.toLowerCase(Locale.US);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String replaceAll = Pattern.compile("[^a-z0-9]").matcher(lowerCase).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        return replaceAll;
    }

    static {
        List<String> commonFonts = CollectionsKt.listOf(
                new String[]{"Arial", "Verdana", "Trebuchet MS", "Georgia", "Times New Roman", "Courier New", "Impact",
                        "Anton", "Archivo Narrow", "Abril Fatface", "Alfa Slab One", "Bebas Neue", "Bangers",
                        "Cabin Sketch", "Cinzel", "Cormorant Garamond", "DM Serif Display", "Exo 2", "Great Vibes",
                        "Inter", "Knewave", "Lato", "League Spartan", "Libre Franklin", "Lora", "Manrope",
                        "Marck Script", "Montserrat", "Nunito", "Nunito Sans", "Open Sans", "Orbitron", "Oswald",
                        "Pacifico", "Permanent Marker", "Playfair Display", "Poppins", "Rajdhani", "Roboto Condensed",
                        "Rock Salt", "Sacramento", "Source Sans 3", "Work Sans", "Saira Condensed", "Amatic SC", "Teko",
                        "Caveat Brush", "Rubik", "Fjalla One", "Kanit", "Dancing Script", "DM Sans"});
        // The capacity is sized for the list but never below 16.
        int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(commonFonts, 10));
        int capacity = 16;
        if (mapCapacity >= capacity) {
            capacity = mapCapacity;
        }
        LinkedHashMap<String, String> fontsByLowerName = new LinkedHashMap(capacity);
        Iterator fontIterator = commonFonts.iterator();
        while (fontIterator.hasNext()) {
            String font = (String) fontIterator.next();
            // Locale.US keeps the lowercase keys independent of the device locale, matching the
            // lowercasing in loadTypeface.
            fontsByLowerName.put(font.toLowerCase(Locale.US), font);
        }
        aliasMap = fontsByLowerName;
        // Lazy, so the font file list is built only when a lookup first reaches the file search.
        fontFiles = LazyKt.lazy(SystemFontLister.INSTANCE);
    }
}
