package com.vallalor.grpc.interceptors.status;

import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.StatusException;

import io.grpc.ForwardingServerCallListener;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.StatusRuntimeException;

/**
 * Interceptor to safely intercept grpc status exceptions and send proper trailers to the
 * client
 */
public class StatusExceptionServerInterceptor implements ServerInterceptor {
    final StatusServerFactory m_statusServerFactory;

    public StatusExceptionServerInterceptor(String serviceName) {
        m_statusServerFactory = new StatusServerFactory(serviceName);
    }

    /**
     * Wraps the call and handler to ensure that we return a non null
     * exception to the client
     *
     * @param call The server call being handled
     * @param headers Initial metdata sent to server
     * @param next The processing chain for remainder of handlers
     * @param <ReqT> Type of the request
     * @param <RespT> Type of the response
     * @return The listener to receive server call updates and such
     */
    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers, ServerCallHandler<ReqT, RespT> next) {
        // startCall runs before the wrapper exists, so a StatusException thrown from it is not
        // caught here.
        ServerCall.Listener<ReqT> listener = next.startCall(call, headers);
        return new ForwardingServerCallListener.SimpleForwardingServerCallListener<ReqT>(listener) {
            @Override
            public void onMessage(ReqT message) {
                // Only StatusException is converted into a closed call; any other exception
                // propagates to gRPC unchanged.
                try {
                    super.onMessage(message);
                } catch (StatusException e) {
                    closeWithException(e);
                }
            }

            @Override
            public void onHalfClose() {
                try {
                    super.onHalfClose();
                } catch (StatusException e) {
                    closeWithException(e);
                }
            }

            @Override
            public void onCancel() {
                try {
                    super.onCancel();
                } catch (StatusException e) {
                    closeWithException(e);
                }
            }

            @Override
            public void onComplete() {
                try {
                    super.onComplete();
                } catch (StatusException e) {
                    closeWithException(e);
                }
            }

            @Override
            public void onReady() {
                try {
                    super.onReady();
                } catch (StatusException e) {
                    closeWithException(e);
                }
            }

            /**
             * Helper method to close the call with an exception
             * @param e A status exception
             */
            private void closeWithException(StatusException e) {
                // The full method name is passed to the factory, which builds the status and
                // trailers sent to the client.
                String methodName = call.getMethodDescriptor().getFullMethodName();
                StatusRuntimeException t = m_statusServerFactory.getProtoException(methodName, e);

                Metadata metadata = t.getTrailers();
                // ServerCall.close requires non-null trailers, so an exception carrying none is
                // closed with empty metadata.
                if (metadata == null) {
                    metadata = new Metadata();
                }
                call.close(t.getStatus(), metadata);
            }
        };
    }
}
