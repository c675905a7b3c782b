/*
 * compare ignores id and casts both sides to PriceDef; Integer.compare orders ascending without
 * overflow, and an equal sortOrder gives 0.
 */
package app.model;

import java.util.Comparator;

/** Orders a menu item's prices by their sortOrder (id 1, the only one used). */
public final class PriceSortComparator implements Comparator<Object> {
    public final int id;

    public PriceSortComparator(int id) {
        this.id = id;
    }

    @Override
    public int compare(Object left, Object right) {
        return Integer.compare(((PriceDef) left).sortOrder, ((PriceDef) right).sortOrder);
    }
}
