// Stand-in for R8's name of kotlin.text.MatcherMatchResult's groupValues list (a missing group reads as "").
package x1;

import java.util.AbstractList;
import java.util.regex.MatchResult;

public final class c_2 extends AbstractList<String> {
    private final MatchResult match;

    public c_2(MatchResult match) {
        this.match = match;
    }

    @Override
    public String get(int index) {
        String group = match.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return match.groupCount() + 1;
    }
}
