package com.vallalor.grpc.utils;

import io.grpc.stub.CallStreamObserver;
import io.grpc.stub.ClientCallStreamObserver;
import io.grpc.stub.ClientResponseObserver;
import io.grpc.stub.StreamObserver;

import java.util.Iterator;
import java.util.function.Function;

/**
 * A class that collects a set of {@link StreamObserver} related utilities
 */
public final class StreamObservers {
    private StreamObservers() {}

    /**
     * Drains on the calling thread without consulting isReady, so the whole iterable is pushed
     * regardless of flow control.
     */
    public static <T> void copy(Iterable<T> iterable,
            StreamObserver<T> stream){
        copy(iterable.iterator(), stream);
    }

    public static <T> void copy(Iterator<T> iterator,
            StreamObserver<T> stream){
        try {
            // Any Throwable, including Errors and failures thrown by onNext or onCompleted
            // themselves, is sent to onError. If onCompleted throws, onError is still called after
            // it.
            iterator.forEachRemaining(stream::onNext);
            stream.onCompleted();
        } catch (Throwable t) {
            stream.onError(t);
        }
    }

    /**
     * Creates a StreamObserver that delegates to the given {@code stream} but intercepts any errors
     * sent to {@link StreamObserver#onError(Throwable)} that are passed to {@code transform} first.
     *
     * @param stream The StreamObserver to pass through to.
     * @param transform The function that is applied to errors when {@link
     *     StreamObserver#onError(Throwable)} is called on the returned stream.
     * @return The StreamObserver that receives messages intended on being provided to the given
     *     {@code stream}, after the {@code transform} is applied to any errors sent to {@link
     *     StreamObserver#onError(Throwable)}.
     * @param <T> The Type parameter of the given {@code stream}.
     */
    public static <T> CallStreamObserver<T> transformError(CallStreamObserver<T> stream,
            Function<? super Throwable, ? extends Throwable> transform) {
        // Flow-control methods of the result work only when stream is a CallStreamObserver.
        // Otherwise they throw UnsupportedOperationException.
        return new PassthroughStreamObserver<>(stream) {
            @Override
            public void onError(Throwable t) {
                // A Throwable thrown by transform propagates to the caller, and stream.onError is
                // then not called.
                stream.onError(transform.apply(t));
            }
        };
    }

    /**
     * A {@link StreamObserver} version of {@link StreamObservers#transformError}
     *
     * @see StreamObservers#transformError(CallStreamObserver, Function)
     */
    public static <T> StreamObserver<T> transformError(StreamObserver<T> stream,
            Function<? super Throwable, ? extends Throwable> transform) {
        return new PassthroughStreamObserver<>(stream) {
            @Override
            public void onError(Throwable t) {
                stream.onError(transform.apply(t));
            }
        };
    }

    private static boolean isPassthroughCallStreamObserver(StreamObserver streamObserver) {
        return streamObserver instanceof PassthroughStreamObserver
                && ((PassthroughStreamObserver) streamObserver).isCallStreamObserver();
    }

    /**
     * Creates a StreamObserver that delegates to the given {@code stream} but intercepts any single
     * elements sent to {@link StreamObserver#onNext(Object)} that are passed to {@code transform}
     * first.
     *
     * @param stream The StreamObserver to pass through to.
     * @param transform The function that is applied to elements when {@link
     *     StreamObserver#onNext(Object)} is called on the returned stream.
     * @return The StreamObserver that receives messages intended on being provided to the given
     *     stream, after the {@code transform} is applied to any elements sent to {@link
     *     StreamObserver#onNext(Object)}.
     * @param <T> The Type parameter of the input objects that are transformed to the given stream
     *     parameter type.
     * @param <R> The Type parameter of the given {@code stream}.
     */
    @SuppressWarnings("unchecked")
    public static <T, R> StreamObserver<T> transform(StreamObserver<R> stream,
            Function<T, R> transform) {
        // The delegate's element type differs; onNext converts before passing on.
        return new PassthroughStreamObserver<T>((StreamObserver<T>) (StreamObserver<?>) stream) {
            // An exception from transform propagates to the caller of onNext and is not routed to
            // stream.onError.
            @Override
            public void onNext(T next) {
                stream.onNext(transform.apply(next));
            }
        };
    }

    /**
     * Creates a StreamObserver that delegates to the given {@code stream} but intercepts any single
     * elements sent to {@link StreamObserver#onNext(Object)} that are passed to {@code transform}
     * first.
     *
     * @param stream The StreamObserver to pass through to.
     * @param transform The function that is applied to elements when {@link
     *     StreamObserver#onNext(Object)} is called on the returned stream.
     * @return The StreamObserver that receives messages intended on being provided to the given
     *     stream, after the {@code transform} is applied to any elements sent to {@link
     *     StreamObserver#onNext(Object)}.
     * @param <T> The Type parameter of the input objects that are transformed to the given stream
     *     parameter type.
     * @param <R> The Type parameter of the given {@code stream}.
     */
    @SuppressWarnings("unchecked")
    public static <T, R> CallStreamObserver<T> transform(CallStreamObserver<R> stream,
            Function<T, R> transform) {
        // The delegate's element type differs; onNext converts before passing on.
        return new PassthroughStreamObserver<T>((StreamObserver<T>) (StreamObserver<?>) stream) {
            // Only the static type of stream differs from the StreamObserver overload. Flow
            // control still depends on the runtime instanceof check in the constructor.
            @Override
            public void onNext(T next) {
                stream.onNext(transform.apply(next));
            }
        };
    }

    /**
     * Extends CallStreamObserver so it can be returned where one is required. Implements
     * ClientResponseObserver so that gRPC's beforeStart reaches the wrapped observer.
     */
    private abstract static class PassthroughStreamObserver<T>
            extends CallStreamObserver<T>
            implements ClientResponseObserver<Object, T> {
        protected final StreamObserver<T> m_streamObserver;
        protected final CallStreamObserver<T> m_callStreamObserver;

        @SuppressWarnings("unchecked")
        private PassthroughStreamObserver(StreamObserver<T> streamObserver) {
            m_streamObserver = streamObserver;
            // Null marks a plain delegate. Every flow-control method checks for this and throws
            // instead of delegating.
            if (streamObserver instanceof CallStreamObserver ) {
                m_callStreamObserver = (CallStreamObserver<T>) streamObserver;
            }
            else {
                m_callStreamObserver = null;
            }
        }

        @Override
        public void onNext(T value) {
            m_streamObserver.onNext(value);
        }

        @Override
        public void onError(Throwable t) {
            m_streamObserver.onError(t);
        }

        @Override
        public void onCompleted() {
            m_streamObserver.onCompleted();
        }

        public boolean isCallStreamObserver() {
            return m_callStreamObserver != null;
        }

        @Override
        public boolean isReady() {
            // Throws rather than reporting a readiness value, since a plain delegate has no
            // readiness to report.
            if (!isCallStreamObserver()) {
                throw new UnsupportedOperationException("Does not pass through to a CallStreamObserver");
            }
            return m_callStreamObserver.isReady();
        }

        @Override
        public void setOnReadyHandler(Runnable onReadyHandler) {
            if(!isCallStreamObserver()) {
                throw new UnsupportedOperationException("Does not pass through to a CallStreamObserver");
            }
            m_callStreamObserver.setOnReadyHandler(onReadyHandler);
        }

        @Override
        public void disableAutoInboundFlowControl() {
            if(!isCallStreamObserver()) {
                throw new UnsupportedOperationException("Does not pass through to a CallStreamObserver");
            }
            m_callStreamObserver.disableAutoInboundFlowControl();
        }

        @Override
        public void request(int count) {
            if(!isCallStreamObserver()) {
                throw new UnsupportedOperationException("Does not pass through to a CallStreamObserver");
            }
            m_callStreamObserver.request(count);
        }

        @Override
        public void setMessageCompression(boolean enable) {
            if(!isCallStreamObserver()) {
                throw new UnsupportedOperationException("Does not pass through to a CallStreamObserver");
            }
            m_callStreamObserver.setMessageCompression(enable);
        }

        @Override
        public void beforeStart(ClientCallStreamObserver<Object> requestStream) {
            // beforeStart is forwarded only to a delegate that is a ClientResponseObserver. For
            // any other delegate it does nothing.
            if(m_streamObserver instanceof ClientResponseObserver<?,?>) {
                @SuppressWarnings("unchecked")
                ClientResponseObserver<Object, ?> stream = (ClientResponseObserver<Object, ?>) m_streamObserver;
                stream.beforeStart(requestStream);
            }
        }
    }
}
