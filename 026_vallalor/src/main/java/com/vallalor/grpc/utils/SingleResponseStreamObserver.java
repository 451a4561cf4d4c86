package com.vallalor.grpc.utils;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

import io.grpc.stub.ClientCallStreamObserver;
import io.grpc.stub.ClientResponseObserver;

import jakarta.annotation.Nullable;

/**
 * A {@link io.grpc.stub.StreamObserver} that receives and keeps track of a single response
 *
 * @param <T> the type that represents a response received from the observer
 */
public class SingleResponseStreamObserver<T> implements ClientResponseObserver<Object, T> {

    private final StreamObserverFuture<T> m_futureResponse = new StreamObserverFuture<>();
    private boolean m_receivedResponse = false;
    private T m_responseValue = null;

    //
    // Observer interface
    //

    @Override
    public void onNext(T value) {
        // Only the first value is kept. A second value fails the future at once, and the later
        // onCompleted set() then has no effect because the future is already done.
        if (!m_receivedResponse) {
            m_receivedResponse = true;
            // A null first value still counts as received, so completion yields a null result
            // rather than an error.
            m_responseValue = value;
        }
        else {
            Exception e = new IllegalStateException(
                    "The response has already been set. Only one response is expected"
            );
            m_futureResponse.setException(e);
        }
    }

    @Override
    public void onError(Throwable t) {
        // Ignored if the future has already been completed.
        m_futureResponse.setException(t);
    }

    @Override
    public void onCompleted() {
        if (m_receivedResponse) {
            m_futureResponse.set(m_responseValue);
        }
        else {
            m_futureResponse.setException
                    (new IllegalStateException("Did not receive a response."));
        }
    }

    public ListenableFuture<T> getResponse() {
        return m_futureResponse;
    }

    @Override
    public void beforeStart(ClientCallStreamObserver requestStream) {
        // Kept so that cancelling the future can cancel the gRPC call.
        m_futureResponse.setClientObserver(requestStream);
    }

    /**
     * The {@link ListenableFuture} that represents the response result of the observer.
     * @param <T> the type that represents a response received from the observer
     */
    public static final class StreamObserverFuture<T> extends AbstractFuture<T> {
        private ClientCallStreamObserver<?> m_clientObserver;

        private void setClientObserver(ClientCallStreamObserver<?> responseObserver) {
            m_clientObserver = responseObserver;
        }

        /**
         * Sends a cancellation to the call that is providing the response
         * being asynchronously completed by this {@link ListenableFuture}
         *
         * @see java.util.concurrent.Future#cancel(boolean)
         * @see AbstractFuture#interruptTask()
         */
        public void interruptTask() {
            if (null != m_clientObserver) {
                m_clientObserver.cancel("SingleResponseStreamObserver was cancelled", null);
            }
        }

        /**
         * Declared here so the outer class, in this package, can call the protected AbstractFuture
         * methods.
         */
        @Override
        protected boolean set(@Nullable T resp) {
            return super.set(resp);
        }

        @Override
        protected boolean setException(Throwable throwable) {
            return super.setException(throwable);
        }
    }
}
