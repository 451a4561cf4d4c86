package com.vallalor.grpc.methods;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.vallalor.grpc.status.StatusClientFactory;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.grpc.utils.ByteStringIterators;

import io.grpc.StatusRuntimeException;
import io.grpc.stub.AbstractStub;

import java.util.Iterator;
import java.util.function.Function;

/**
 * A base class for factories for calling gRPC methods which will automatically transform server StatusRuntimeException
 * errors into client versions.
 * <p>
 * The recommend way to add this functionality is:
 * <br>{@code ErrorHandlingStubGrpcMethodFactory errorHandlerFactory = new ErrorHandlingStubGrpcMethodFactory(namedGrpcFactory);}
 * <br>{@code GrpcMethodFunction<IReq, IRes> grpcMethod = errorHandlerFactory.createMethod(m_serviceName, createAsyncStub(), SvcAsyncStub::methodName);}
 */
public class ErrorHandlingStubGrpcMethodFactory extends StubGrpcMethodFactory {
    /**
     * When null, the inherited StubGrpcMethodFactory behaviour builds the underlying callers.
     * Otherwise this factory builds them and error handling is added on top.
     */
    private final StubGrpcMethodFactory m_stubFactory;

    /**
     * Creates a factory with the default StubGrpcMethodFactory
     */
    public ErrorHandlingStubGrpcMethodFactory() {
        // Null selects the base class implementation in each superCreateMethod overload.
        this(null);
    }

    /**
     * Creates a factory with a specified StubGrpcMethodFactory
     * @param stubFactory The StubGrpcMethodFactory to use instead of the default
     */
    public ErrorHandlingStubGrpcMethodFactory(StubGrpcMethodFactory stubFactory) {
        m_stubFactory = stubFactory;
    }

    /**
     * Creates a gRPC method function caller with the underlying factory and will add error handling.
     *
     * @param method The method which will be called
     * @param serviceName The name of the gRPC service which is being called.
     * @param stub The stub which is associated with the gRPC service and method.
     * @param <S> The type of the gRPC service's stub.
     * @param <TReq> The type of the method's request parameter.
     * @param <TRes> The type of the method's return response.
     * @return A function caller
     */
    @Override
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodFunction<TReq, TRes> createMethod(
            String serviceName, S stub, IStubGrpcMethodFunction<S, TReq, TRes> method) {
        // The wrapped caller is also the name source for error messages. Its method name is read
        // lazily, so it can be resolved after a call has gone through the stub.
        var superMethod = superCreateMethod(serviceName, stub, method);
        // The handler looks up the service and method name each time an error occurs, not now.
        // With the default factory the method name is only known once a call has gone through the
        // stub.
        var exceptionHandler = createExceptionHandler(superMethod);

        // This catches errors thrown synchronously by the call itself. Errors that surface later,
        // inside a future or while iterating, are handled by the response transform below.
        return new GrpcMethodFunction<TReq, TRes>(superMethod, request -> {
            try {
                return superMethod.call(request);
            } catch (StatusRuntimeException sre) {
                throw exceptionHandler.apply(sre);
            }
        }).withResponseTransform(response -> {
            // Futures.catching only intercepts a failure whose cause is a StatusRuntimeException.
            // The fallback always throws, so the returned future fails with the converted
            // exception. Other failures pass through unchanged. The direct executor runs the
            // conversion on the thread that completes the future. The cast is unchecked because
            // TRes is erased; the future's value type is unchanged.
            if (response instanceof ListenableFuture<?> listenableResponse) {
                return (TRes) Futures.catching(
                    listenableResponse,
                    StatusRuntimeException.class,
                    error -> {
                        throw exceptionHandler.apply(error);
                    },
                    MoreExecutors.directExecutor()
                );
            } else if (response instanceof Iterator<?> iterator) {
                // Iterator responses can throw StatusRuntimeException while being consumed, after
                // call() has returned. The iterator is therefore wrapped so those errors go
                // through the same handler.
                return (TRes) ByteStringIterators.transformIteratorException(iterator, StatusRuntimeException.class, exceptionHandler);
            } else {
                // Any other response type is returned as is. Its errors can only have come from
                // the synchronous call.
                return response;
            }
        });
    }

    /**
     * Calls super.createMethod rather than this.createMethod. Calling the overriding version here
     * would recurse back into this class.
     */
    private <S extends AbstractStub<S>, TReq, TRes> GrpcMethodFunction<TReq, TRes> superCreateMethod(
            String serviceName, S stub, IStubGrpcMethodFunction<S, TReq, TRes> method) {
        if (null == m_stubFactory) {
            return super.createMethod(serviceName, stub, method);
        }

        return m_stubFactory.createMethod(serviceName, stub, method);
    }

    /**
     * Creates a gRPC response streaming method caller using the underlying factory with added error handling.
     *
     * @param method The method which will be called
     * @param serviceName The name of the gRPC service which is being called.
     * @param stub The stub which is associated with the gRPC service and method.
     * @param <S> The type of the gRPC service's stub.
     * @param <TReq> The type of the method's request parameter.
     * @param <TRes> The type of the method's return response.
     * @return A streaming method caller
     */
    @Override
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodStreamingResponse<TReq, TRes> createMethod(
            String serviceName, S stub, IStubGrpcMethodStreamResponse<S, TReq, TRes> method) {
        var superMethod = superCreateMethod(serviceName, stub, method);
        // Errors delivered to the caller's response observer through onError are converted. Any
        // throwable that is not a StatusRuntimeException is left to runIfInputIsInstanceOf.
        return superMethod.withResponseErrorTransform(createThrowableHandler(superMethod));
    }

    private <S extends AbstractStub<S>, TReq, TRes> GrpcMethodStreamingResponse<TReq, TRes> superCreateMethod(
            String serviceName, S stub, IStubGrpcMethodStreamResponse<S, TReq, TRes> method) {
        if (null == m_stubFactory) {
            return super.createMethod(serviceName, stub, method);
        }

        return m_stubFactory.createMethod(serviceName, stub, method);
    }

    /**
     * Creates a gRPC bidi streaming method caller using the underlying factory with added error handling.
     *
     * @param method The method which will be called
     * @param serviceName The name of the gRPC service which is being called.
     * @param stub The stub which is associated with the gRPC service and method.
     * @param <S> The type of the gRPC service's stub.
     * @param <TReq> The type of the method's request parameter.
     * @param <TRes> The type of the method's return response.
     * @return A bidi streaming method caller
     */
    @Override
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodBidi<TReq, TRes> createMethod(
            String serviceName, S stub, IStubGrpcMethodBidi<S, TReq, TRes> method) {
        var superMethod = superCreateMethod(serviceName, stub, method);

        // Two directions are handled. Errors the caller passes to onError on the returned request
        // stream are mapped with StatusServerFactory before reaching the stub. Errors arriving on
        // the response stream are converted to client exceptions.
        return superMethod
            .withRequestErrorTransform(t -> new StatusServerFactory(serviceName).getProtoException(null, t))
            .withResponseErrorTransform(createThrowableHandler(superMethod));
    }

    private <S extends AbstractStub<S>, TReq, TRes> GrpcMethodBidi<TReq, TRes> superCreateMethod(
            String serviceName, S stub, IStubGrpcMethodBidi<S, TReq, TRes> method) {
        if (null == m_stubFactory) {
            return super.createMethod(serviceName, stub, method);
        }

        return m_stubFactory.createMethod(serviceName, stub, method);
    }

    // Helper methods to transform server gRPC errors into client versions

    private static Function<StatusRuntimeException, RuntimeException> createExceptionHandler(NamedGrpcMethod namedMethod) {
        // A new StatusClientFactory is created for every error. The operation name is null if no
        // call has yet gone through the stub.
        return status -> {
            StatusClientFactory statusClientFactory = new StatusClientFactory(namedMethod.getServiceName());
            String operationName = namedMethod.getJavaMethodName();
            return statusClientFactory.getTableauException(status, operationName);
        };
    }

    /**
     * Only StatusRuntimeException inputs are passed to the exception handler.
     */
    private static Function<Throwable, ? extends Throwable> createThrowableHandler(NamedGrpcMethod namedMethod) {
        return ByteStringIterators.runIfInputIsInstanceOf(StatusRuntimeException.class, createExceptionHandler(namedMethod));
    }
}
