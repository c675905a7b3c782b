// Stand-in for R8's name of kotlin.text.ScreenFloatValueRegEx (a = its Regex, whose nativePattern sits in .h).
package x1;

public final class d_2 {
    public static final r1.n_2 a = new r1.n_2();

    static {
        try {
            java.lang.reflect.Field value = Class.forName("kotlin.text.ScreenFloatValueRegEx").getField("value");
            value.setAccessible(true);
            a.h = ((kotlin.text.Regex) value.get(null)).toPattern();
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
