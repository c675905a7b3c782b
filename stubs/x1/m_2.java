// Stand-in for R8's name of kotlin.text.StringsKt (the __StringsJVMKt part).
package x1;

import kotlin.text.StringsKt;

public final class m_2 {
    /** equals(other, ignoreCase = true), null-safe */
    public static boolean k0(String first, String second) {
        return StringsKt.equals(first, second, true);
    }

    /** replace */
    public static String m0(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    /** startsWith */
    public static boolean o0(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
