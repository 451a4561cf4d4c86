/*
 * Read-only view that shows chosen positions of an inner list, element i being
 * inner.get(pointers[i]); pointers {0, 2} over [a, b, c] give [a, c], and an index beyond the
 * pointer array throws ArrayIndexOutOfBoundsException.
 */
package com.vallalor.loom.plugin.schema;

import java.util.AbstractList;
import java.util.List;

class MaskedList<T> extends AbstractList<T> {
    private final int[] pointers;
    private final List<T> inner;

    public MaskedList(List<T> inner, int[] pointers) {
        this.inner = inner;
        this.pointers = pointers;
    }

    @Override
    public T get(int index) {
        return inner.get(pointers[index]);
    }

    @Override
    public int size() {
        return pointers.length;
    }
}
