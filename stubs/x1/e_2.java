// Stand-in for R8's name of kotlin.text.StringsKt (the __StringsKt part).
package x1;

import kotlin.text.StringsKt;

public final class e_2 {
    /** removeSuffix */
    public static String A0(String text, String suffix) {
        return StringsKt.removeSuffix(text, suffix);
    }

    /** substringBefore(delimiter), missing delimiter gives the whole string */
    public static String D0(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }

    /** take, with R8's parameter order */
    public static String E0(int n, String text) {
        return StringsKt.take(text, n);
    }

    /** trim */
    public static CharSequence F0(String text) {
        return StringsKt.trim(text);
    }

    /** contains */
    public static boolean p0(String text, String other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    /** lastIndex */
    public static int r0(String text) {
        return StringsKt.getLastIndex(text);
    }

    /** isBlank */
    public static boolean w0(String text) {
        return StringsKt.isBlank(text);
    }
}
