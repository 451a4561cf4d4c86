package com.vallalor.grpc.utils;

import io.grpc.stub.StreamObserver;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <p>A {@link StreamObserver} that can be iterated over the results.
 *
 * <h5>Example usage</h5>
 * <pre>{@code
 * public Iterator<REQ> requestValues() {
 *    var observer = new BlockingIterableStreamObserver<REQ>();
 *
 *    asynchronousClient.someApiCall(req, observer);
 *
 *    return ByteStringIterators.transformIteratorException(
 *              observer.iterator(),
 *              BlockingStreamObserverIteratorException.class,
 *              // Throw just the root cause for any runtime exceptions passed through the observer
 *              BlockingStreamObserverIteratorException::getCauseIfRuntimeException);
 * }
 * }</pre>
 *
 * <p>Values, errors and the completion marker are placed on a {@link BlockingQueue}; the
 * {@link BlockingStreamObserverIterator} blocks on that queue until the next entry arrives.
 *
 * @param <T> the type to receive from the channel
 */
public class BlockingIterableStreamObserver<T> implements StreamObserver<T>,
        Iterable<T> {
    /**
     * Unbounded, so onNext, onError and onCompleted never block the thread that delivers them. It
     * holds values, Throwables and the completion marker side by side, hence Object.
     */
    private final BlockingQueue<Object> m_blockingQueue = new LinkedBlockingQueue<>();
    /**
     * A private sentinel compared by identity, so no received value can be mistaken for
     * completion.
     */
    private final Object m_completeFlag = new Object();
    /**
     * iterator() returns this one instance every time, so the results can be consumed only once
     * across all callers.
     */
    private final BlockingStreamObserverIterator<T> m_iterator =
            new BlockingStreamObserverIterator<>(m_blockingQueue, m_completeFlag);

    //
    // StreamObserver interface
    //

    @Override
    public void onNext(T value) {
        // BlockingQueue rejects null, so a null value throws NullPointerException here instead of
        // being queued.
        m_blockingQueue.add(value);
    }

    @Override
    public void onError(Throwable t) {
        m_blockingQueue.add(t);
    }

    @Override
    public void onCompleted() {
        m_blockingQueue.add(m_completeFlag);
    }

    @Override
    public Iterator<T> iterator() {
        return m_iterator;
    }

    /**
     * An {@link Iterator} over the values received by a {@link BlockingIterableStreamObserver}.
     *
     * @see com.vallalor.grpc.utils.BlockingIterableStreamObserver
     *
     * @param <T> The type of the message
     */
    public static final class BlockingStreamObserverIterator<T> implements Iterator<T>
    {
        private Object m_next;
        private final BlockingQueue<Object> m_blockingQueue;
        private final Object m_completeFlag;

        private BlockingStreamObserverIterator(BlockingQueue<Object> blockingQueue,
                Object completeFlag) {
            m_blockingQueue = blockingQueue;
            m_completeFlag = completeFlag;
        }

        @Override
        public boolean hasNext() {
            // m_next holds the entry already taken, so repeated hasNext calls take at most one
            // entry from the queue.
            if (null == m_next) {
                m_next = waitForNext();
            }

            // The error stays in m_next, so every later hasNext or next throws again instead of
            // blocking.
            if (m_next instanceof Throwable){
                throw new BlockingStreamObserverIteratorException((Throwable) m_next);
            }

            // The marker also stays in m_next, so hasNext keeps returning false after completion.
            return m_next != m_completeFlag;
        }

        @Override
        public T next() {
            if(!hasNext()) {
                throw new NoSuchElementException();
            }
            @SuppressWarnings("unchecked")
            T prevNext = (T) m_next;
            // Clearing lets the following hasNext take a fresh entry.
            m_next = null;
            return prevNext;
        }

        private Object waitForNext() {
            try {
                return m_blockingQueue.take();
            } catch (InterruptedException e) {
                // The interruption is treated as a stream error: hasNext wraps and throws it, then
                // keeps throwing it.
                return e;
            }
        }
    }

    /**
     * An {@link RuntimeException} thrown by the {@link BlockingStreamObserverIterator} iterator.
     * These exceptions wrap the exceptions passed through the {@link StreamObserver} passed into
     * the method call.
     *
     * <p>Use {@link ByteStringIterators#transformIteratorException} to change the actual exception
     * thrown from {@link BlockingStreamObserverIterator#next()}
     */
    public static final class BlockingStreamObserverIteratorException extends RuntimeException {
        private BlockingStreamObserverIteratorException(Throwable error) {
            super(error);
        }

        /**
         * Only runtime causes are unwrapped. Any other cause stays wrapped so that it can still be
         * thrown unchecked.
         */
        public static RuntimeException getCauseIfRuntimeException(
                BlockingStreamObserverIteratorException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException) {
                return (RuntimeException) cause;
            }
            return exception;
        }
    }
}
