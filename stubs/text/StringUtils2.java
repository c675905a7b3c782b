// Stand-in for kotlin.text.StringsKt.equals(String?, String?, ignoreCase = true).
package text;

public final class StringUtils2 {
    public static boolean sameValue(String first, String second) {
        return kotlin.text.StringsKt.equals(first, second, true);
    }
}
