package com.vallalor.grpc.methods;

import io.grpc.Channel;
import io.grpc.stub.AbstractStub;

/**
 * Handles creating {@link GrpcMethodFunction} style actions from a GRPC stub style action.
 * <p>
 * Stubs are created on the given channel and the methods are built by a {@link StubGrpcMethodFactory}.
 */
public class ChannelGrpcMethodFactory {
    private final StubGrpcMethodFactory m_stubGrpcMethodFactory;

    /**
     * Creates a {@link ChannelGrpcMethodFactory}
     */
    public ChannelGrpcMethodFactory() {
        // Null selects the factory from getDefaultStubGrpcMethodFactory.
        this(null);
    }

    /**
     * Creates a {@link ChannelGrpcMethodFactory}
     *
     * @param stubGrpcMethodFactory A StubGrpcMethodFactory for creating methods. Null defaults to
     *                              {@link ChannelGrpcMethodFactory#getDefaultStubGrpcMethodFactory}
     */
    public ChannelGrpcMethodFactory(StubGrpcMethodFactory stubGrpcMethodFactory) {
        // getDefaultStubGrpcMethodFactory is overridable and called from this constructor. A
        // subclass override therefore runs before the subclass's own fields are assigned and must
        // not depend on them.
        m_stubGrpcMethodFactory = null == stubGrpcMethodFactory ?
                getDefaultStubGrpcMethodFactory() : stubGrpcMethodFactory;
    }

    /**
     * Retrieves a {@link StubGrpcMethodFactory} as a default for this {@link ChannelGrpcMethodFactory}, used when
     * {@code null} is passed to the constructor.
     *
     * @return A {@link StubGrpcMethodFactory} used as a default for this {@link ChannelGrpcMethodFactory}.
     */
    protected StubGrpcMethodFactory getDefaultStubGrpcMethodFactory() {
        return new StubGrpcMethodFactory();
    }

    /**
     * Creates a {@link IForwardingGrpcMethodFunction} from an {@link IStubGrpcMethodFunction}
     *
     * @param serviceName    The service name of the service being called
     * @param serviceChannel The service channel to make the call on
     * @param stubCreator    Function for creating a stub on given service channel
     * @param method         The {@link IStubGrpcMethodFunction} to transform
     * @param <S>            The output type of the method to convert
     * @param <TReq>         The request type
     * @param <TRes>         The response type
     * @return The {@link IForwardingGrpcMethodFunction} that correctly handles exceptions
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodFunction<TReq, TRes> createMethod(
            String serviceName,
            Channel serviceChannel,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodFunction<S, TReq, TRes> method) {
        // stubCreator runs once per createMethod, so each created method holds its own stub bound
        // to serviceChannel.
        S stub = stubCreator.apply(serviceChannel);
        return m_stubGrpcMethodFactory.createMethod(serviceName, stub, method);
    }

    /**
     * Creates a {@link IForwardingGrpcMethodStreamResponse} from an {@link IStubGrpcMethodStreamResponse}
     *
     * @param serviceName    The service name of the service being called
     * @param serviceChannel The service channel to make the call on
     * @param stubCreator    Function for creating a stub on given service channel
     * @param method         The {@link IStubGrpcMethodStreamResponse} to transform
     * @param <S>            The output type of the method to convert
     * @param <TReq>         The request type
     * @param <TRes>         The response type
     * @return The {@link IForwardingGrpcMethodStreamResponse} that correctly handles exceptions
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodStreamingResponse<TReq, TRes> createMethod(
            String serviceName,
            Channel serviceChannel,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodStreamResponse<S, TReq, TRes> method) {
        // stubCreator runs once per createMethod, so each created method holds its own stub bound
        // to serviceChannel.
        S stub = stubCreator.apply(serviceChannel);
        return m_stubGrpcMethodFactory.createMethod(serviceName, stub, method);
    }

    /**
     * Creates a {@link IForwardingGrpcMethodBidi} from an {@link IStubGrpcMethodBidi}
     *
     * @param serviceName    The service name of the service being called
     * @param serviceChannel The service channel to make the call on
     * @param stubCreator    Function for creating a stub on given service channel
     * @param method         The {@link IStubGrpcMethodBidi} to transform
     * @param <S>            The output type of the method to convert
     * @param <TReq>         The request type
     * @param <TRes>         The response type
     * @return The {@link IForwardingGrpcMethodBidi} that correctly handles exceptions
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodBidi<TReq, TRes> createMethod(
            String serviceName,
            Channel serviceChannel,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodBidi<S, TReq, TRes> method) {
        // stubCreator runs once per createMethod, so each created method holds its own stub bound
        // to serviceChannel.
        S stub = stubCreator.apply(serviceChannel);
        return m_stubGrpcMethodFactory.createMethod(serviceName, stub, method);
    }
}
