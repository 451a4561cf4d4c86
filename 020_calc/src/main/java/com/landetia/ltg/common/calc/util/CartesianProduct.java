/*
 * Yields a new list for each combination by counting the index array like an odometer. next copies
 * the current combination and then advances: the last index is incremented, and when it reaches
 * its list's size it resets to 0 and carries into the index before it. A carry out of the first
 * index ends the iteration.
 */
package com.landetia.ltg.common.calc.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over every combination taking one element from each list, the last list varying
 * fastest. Any empty list gives no combination.
 */
public final class CartesianProduct<T> implements Iterator<List<T>> {

    private final List<? extends List<T>> lists;

    private final int[] indices;

    private boolean hasNext;

    private CartesianProduct(List<? extends List<T>> lists) {
        this.lists = lists;
        this.indices = new int[lists.size()];
        // With no lists at all, noneMatch is true, so one empty combination is returned before the
        // iteration ends.
        this.hasNext = lists.stream().noneMatch(List::isEmpty);
    }

    public static <T> CartesianProduct<T> of(List<? extends List<T>> lists) {
        return new CartesianProduct<>(lists);
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public List<T> next() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        final List<T> combination = new ArrayList<>(lists.size());
        for (int i = 0; i < indices.length; i++) {
            combination.add(lists.get(i).get(indices[i]));
        }
        int i = indices.length - 1;
        while (i >= 0 && ++indices[i] == lists.get(i).size()) {
            indices[i--] = 0;
        }
        hasNext = i >= 0;
        return combination;
    }
}
