package com.vallalor.grpc.utils;

import java.util.Iterator;
import java.util.function.Function;

/**
 * An {@link Iterator} wrapper that transforms any thrown {@link RuntimeException} objects
 *
 * @param <E> The type returned by the iterator
 */
public class ExceptionTransformIterator<E> implements Iterator<E> {

    /**
     * Package-visible fields. The wrapped iterator is shared, not copied, so advancing it directly
     * also advances this view.
     */
    final Iterator<E> m_other;
    final Function<? super RuntimeException, ? extends RuntimeException> m_transform;

    /**
     * Produces a view of a given iterator that will perform the given {@link Function}
     * on a {@link RuntimeException} thrown by the wrapped iterator.
     *
     * @param other The {@link Iterator} to wrap with an exception applying view.
     * @param transform A {@link Function} that accepts any {@link RuntimeException} thrown by
     *                  the {@code other} iterator and returns a new {@link RuntimeException}
     *                  that should be thrown instead.
     */
    public ExceptionTransformIterator(Iterator<E> other,
            Function<? super RuntimeException, ? extends RuntimeException> transform) {
        m_other = other;
        m_transform = transform;
    }

    @Override
    public boolean hasNext() {
        try {
            return m_other.hasNext();
        } catch (RuntimeException status) {
            // The transform's result is thrown in place of the original. If the transform returns
            // null, throw raises NullPointerException.
            throw m_transform.apply(status);
        }
    }

    @Override
    public E next() {
        try {
            // The NoSuchElementException from an exhausted iterator is also a RuntimeException, so
            // it goes through the transform too.
            return m_other.next();
        } catch (RuntimeException status) {
            throw m_transform.apply(status);
        }
    }
}
