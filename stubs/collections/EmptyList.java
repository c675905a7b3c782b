// Stand-in for kotlin.collections.EmptyList.
package collections;

import java.util.List;

public final class EmptyList {
    @SuppressWarnings("rawtypes")
    public static final List INSTANCE = kotlin.collections.CollectionsKt.emptyList();
}
