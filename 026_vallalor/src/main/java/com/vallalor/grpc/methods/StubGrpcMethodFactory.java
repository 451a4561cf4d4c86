package com.vallalor.grpc.methods;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.MethodDescriptor;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.StreamObserver;

/**
 * The default factory converts a stub into a named method for calling the gRPC.
 */
public class StubGrpcMethodFactory {
    /**
     * Creates a gRPC method function caller with the default factory
     *
     * @param method The method which will be called
     * @param serviceName The name of the gRPC service which is being called.
     * @param stub The stub which is associated with the gRPC service and method.
     * @param <S> The type of the gRPC service's stub.
     * @param <TReq> The type of the method's request parameter.
     * @param <TRes> The type of the method's return response.
     * @return A function caller
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodFunction<TReq, TRes> createMethod(
            String serviceName, S stub, IStubGrpcMethodFunction<S, TReq, TRes> method) {
        // Each created method gets its own named stub and interceptor, so the recorded descriptor
        // belongs to this method alone.
        NamedGrpcMethodStub<S> preparedStub = new NamedGrpcMethodStub<>(serviceName, stub);
        return new GrpcMethodFunction<>(preparedStub, req -> {
            // The intercepted stub must be used. Calling the original stub would bypass the
            // interceptor and leave the method name null.
            S namedStub = preparedStub.getNamedStub();
            return method.apply(namedStub, req);
        });
    }

    /**
     * Creates a gRPC response streaming method caller using the default factory.
     *
     * @param method The method which will be called
     * @param serviceName The name of the gRPC service which is being called.
     * @param stub The stub which is associated with the gRPC service and method.
     * @param <S> The type of the gRPC service's stub.
     * @param <TReq> The type of the method's request parameter.
     * @param <TRes> The type of the method's return response.
     * @return A streaming method caller
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodStreamingResponse<TReq, TRes> createMethod(
            String serviceName, S stub, IStubGrpcMethodStreamResponse<S, TReq, TRes> method) {
        NamedGrpcMethodStub<S> namedRequestStub = new NamedGrpcMethodStub<>(serviceName, stub);
        return new GrpcMethodStreamingResponse<>(namedRequestStub, (request, responses) -> {
            method.apply(namedRequestStub.getNamedStub(), request, responses);
        });
    }

    /**
     * Creates a gRPC bidi streaming method caller using the default factory.
     *
     * @param method The method which will be called
     * @param serviceName The name of the gRPC service which is being called.
     * @param stub The stub which is associated with the gRPC service and method.
     * @param <S> The type of the gRPC service's stub.
     * @param <TReq> The type of the method's request parameter.
     * @param <TRes> The type of the method's return response.
     * @return A bidi streaming method caller
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodBidi<TReq, TRes> createMethod(
            String serviceName, S stub, IStubGrpcMethodBidi<S, TReq, TRes> method) {
        NamedGrpcMethodStub<S> namedStub = new NamedGrpcMethodStub<>(serviceName, stub);
        return new GrpcMethodBidi<>(namedStub, responses -> {
            S interceptedStub = namedStub.getNamedStub();
            return method.apply(interceptedStub, responses);
        });
    }

    // Stub manipulation
    private static final class MethodDescriptorInterceptor implements ClientInterceptor {
        /**
         * Records the descriptor of the most recent call made through the stub. It is null until
         * the first call.
         */
        private MethodDescriptor<?, ?> m_lastCalledMethodDescriptor;

        public MethodDescriptor<?, ?> getMethodDescriptor() {
            return m_lastCalledMethodDescriptor;
        }

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                                   CallOptions callOptions, Channel next) {
            // Recorded before the call is forwarded. The call itself passes through unchanged.
            m_lastCalledMethodDescriptor = method;
            return next.newCall(method, callOptions);
        }
    }

    /**
     * Resolves its full method name from the descriptor recorded by its own interceptor rather
     * than from a provider.
     */
    private static final class NamedGrpcMethodStub<S extends AbstractStub<S>> extends NamedGrpcMethod {
        private final S m_namedStub;
        private final MethodDescriptorInterceptor m_methodDescriptorInterceptor = new MethodDescriptorInterceptor();

        private NamedGrpcMethodStub(String serviceName, S stub) {
            // No provider is given because getFullMethodName is overridden below.
            super(serviceName, null);
            // withInterceptors returns a new stub, so the caller's stub is left without this
            // interceptor.
            m_namedStub = stub.withInterceptors(m_methodDescriptorInterceptor);
        }

        public S getNamedStub() {
            return m_namedStub;
        }

        @Override
        public String getFullMethodName() {
            // Null until a call has gone through the named stub.
            if (null == m_methodDescriptorInterceptor.getMethodDescriptor()) {
                return null;
            }
            return m_methodDescriptorInterceptor.getMethodDescriptor().getFullMethodName();
        }
    }
}
