// Stand-in for R8's name of kotlin.text.MatcherMatchResult (I = getGroupValues).
package A0;

import java.util.regex.Matcher;

public final class z_2 {
    private final Matcher matcher;

    public z_2(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
    }

    public x1.c_2 I() {
        return new x1.c_2(matcher);
    }
}
