/*
 * Read-only list view over two lists end to end, reading from the first and then the second
 * without copying either.
 */
package com.vallalor.loom.plugin.schema;

import java.util.AbstractList;
import java.util.List;

class ConcatenatedList<T> extends AbstractList<T> {
    private final List<T> first;
    private final List<T> second;

    public ConcatenatedList(List<T> first, List<T> second) {
        this.second = second;
        this.first = first;
    }

    @Override
    public T get(int index) {
        // Checked here because a negative index would otherwise reach first.get, and an index past
        // the end would reach second with a misleading offset.
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException();
        }

        if (index < first.size()) {
            return first.get(index);
        } else {
            // With first of size 3, index 4 reads second.get(1).
            int indexInSecond = index - first.size();
            return second.get(indexInSecond);
        }
    }

    @Override
    public int size() {
        return first.size() + second.size();
    }
}
