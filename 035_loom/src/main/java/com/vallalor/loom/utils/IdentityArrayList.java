/*
 * Extends ArrayList so that contains and indexOf compare elements with == instead of equals.
 * lastIndexOf, remove(Object), containsAll, removeAll and retainAll each throw
 * NotImplementedException instead of using the inherited behaviour.
 */
package com.vallalor.loom.utils;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.NotImplementedException;

/**
 * An array-backed list that tests an object's contents by its identity, not its equality.
 */
public final class IdentityArrayList<T> extends ArrayList<T> {
    @Override
    public boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    /**
     * Scans from the front and returns the first index holding the very same reference, so an
     * equal but distinct object gives -1.
     */
    @Override
    public int indexOf(Object obj) {
        for (int i = 0; i < size(); i++)
            if (obj == get(i))
                return i;

        return -1;
    }

    @Override
    public int lastIndexOf(Object obj) {
        throw new NotImplementedException("Not implemented yet");
    }

    @Override
    public boolean remove(Object obj) {
        throw new NotImplementedException("Not implemented yet");
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        throw new NotImplementedException("Not implemented yet");
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw new NotImplementedException("Not implemented yet");
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new NotImplementedException("Not implemented yet");
    }
}
