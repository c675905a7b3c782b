// Stand-in for kotlin.text.StringsKt.
package text;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringUtils {
    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static List<String> split(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** substringAfterLast('.', missing), the '.' delimiter pruned by R8 */
    public static String substringAfterLast(String text, String missingDelimiterValue) {
        return StringsKt.substringAfterLast(text, '.', missingDelimiterValue);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
