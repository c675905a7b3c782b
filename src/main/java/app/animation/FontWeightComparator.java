/*
 * Orders font files so that those whose names match the wanted weight come first. compare scores
 * each file by substrings of its name, then compares the second file's score against the first's,
 * which puts higher scores earlier in an ascending sort. The preferBold flag, fixed at
 * construction, decides which substrings earn the top score.
 */
package app.animation;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

import app.common.Hashing;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

public final class FontWeightComparator implements Comparator {
    public final boolean preferBold;

    public FontWeightComparator(boolean preferBold) {
        this.preferBold = preferBold;
    }

    /**
     * Example with preferBold true: compare("Roboto-Bold.ttf", "Roboto-Medium.ttf") gives
     * compareValues(2, 3), which is negative, so the bold file sorts first. Two files with equal
     * scores compare as 0, so the sort decides their relative order.
     */
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        String name = ((File) obj2).getName();
        String lowerName = Hashing.lowercase(Locale.US, "US", name, Locale.US, "toLowerCase(...)");
        boolean preferBold = this.preferBold;
        // Names matching the wanted weight score 3, "medium" for bold scores 2, the rest 1
        int score = 1;
        if (!preferBold || (!StringsKt.contains(lowerName, "bold", false) && !StringsKt.contains(lowerName, "black", false) && !StringsKt.contains(lowerName, "heavy", false))) {
            if (preferBold || (!StringsKt.contains(lowerName, "regular", false) && !StringsKt.contains(lowerName, "normal", false))) {
                if (preferBold && StringsKt.contains(lowerName, "medium", false)) {
                    score = 2;
                }
            } else {
                score = 3;
            }
        } else {
            score = 3;
        }
        File file = (File) obj;
        String otherName = file.getName();
        String otherLowerName = otherName.toLowerCase(Locale.US);
        // The nested ternary applies the same scoring to the first argument. Matching is
        // case-sensitive on the lower-cased name, so the searched substrings must stay lower case.
        return ComparisonsKt.compareValues(score, ((preferBold && (StringsKt.contains(otherLowerName, "bold", false) || StringsKt.contains(otherLowerName, "black", false) || StringsKt.contains(otherLowerName, "heavy", false))) || (!preferBold && (StringsKt.contains(otherLowerName, "regular", false) || StringsKt.contains(otherLowerName, "normal", false)))) ? 3 : (preferBold && StringsKt.contains(otherLowerName, "medium", false)) ? 2 : 1);
    }
}
