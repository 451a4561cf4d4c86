package com.vallalor.grpc.methods;

import com.google.common.base.Strings;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.methods.configuration.IRequestDeadlineConfiguration;
import com.vallalor.grpc.status.StatusAttributeKey;
import com.vallalor.grpc.utils.Deadlines;
import com.vallalor.microservices.status.service.ServiceUnavailableException;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ClientInterceptors;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.stub.AbstractStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles creating {@link GrpcMethodFunction} style actions from a GRPC stub style action using a {@link ChannelCache}
 * to retrieve the channel to make the call on.
 * <p>
 * This factory automatically wraps provided methods with exception handling logic. Currently, this means mapping
 * exceptions into {@link StatusRuntimeException}s with appropriate trailers.
 * <p>
 * This method can be provided with a {@link ChannelCache} to load the appropriate channel to call against.
 */
public class ChannelCacheGrpcMethodFactory extends ChannelGrpcMethodFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelCacheGrpcMethodFactory.class);

    private final ChannelCache m_channelCache;
    private final IRequestDeadlineConfiguration m_deadlineMapper;
    private final boolean m_shouldCloseChannelOnFailure;

    /**
     * Creates a {@link ChannelCacheGrpcMethodFactory}
     *
     * @param channelCache   The {@link ChannelCache} to get a channel from when creating a method.
     * @param deadlineMapper The {@link IRequestDeadlineConfiguration} to get what the deadline for the request should
     *                       be. It is updated on a per-method basis during creation.
     */
    ChannelCacheGrpcMethodFactory(ChannelCache channelCache, IRequestDeadlineConfiguration deadlineMapper) {
        // By default, a call that reports the service as unavailable closes its channel.
        this(channelCache, deadlineMapper, true);
    }

    /**
     * Creates a {@link ChannelCacheGrpcMethodFactory}
     *
     * @param channelCache   The {@link ChannelCache} to get a channel from when creating a method.
     * @param deadlineMapper The {@link IRequestDeadlineConfiguration} to get what the deadline for the request should
     *                       be. It is updated on a per-method basis during creation.
     * @param shouldCloseChannelOnFailure whether the channel is closed when a call reports it as unavailable
     */
    public ChannelCacheGrpcMethodFactory(
            ChannelCache channelCache,
            IRequestDeadlineConfiguration deadlineMapper,
            boolean shouldCloseChannelOnFailure) {
        this.m_channelCache = channelCache;
        this.m_deadlineMapper = deadlineMapper;
        this.m_shouldCloseChannelOnFailure = shouldCloseChannelOnFailure;
    }

    /**
     * This runs from the superclass constructor before this class's fields are assigned, so it
     * must not read m_channelCache or the other fields.
     */
    @Override
    protected StubGrpcMethodFactory getDefaultStubGrpcMethodFactory() {
        return new ErrorHandlingStubGrpcMethodFactory();
    }

    /**
     * Creates a {@link IStubGrpcMethodFunction} from a {@link IStubGrpcMethodFunction} using the service name to load
     * a {@link Channel} from the {@link ChannelCache}.
     *
     * @param serviceName The name of the service
     * @param stubCreator A function that creates the stub of type S from a channel
     * @param method      A {@link IStubGrpcMethodFunction} to be converted into a
     *                    {@link IForwardingGrpcMethodFunction}
     * @param <S>         The output type of the method to convert
     * @param <TReq>      The request type
     * @param <TRes>      The response type
     * @return A {@link IForwardingGrpcMethodFunction} that will call the {@code method} using the {@link Channel} stored
     * within the {@link ChannelCache}
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodFunction<TReq, TRes> createMethod(
            String serviceName,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodFunction<S, TReq, TRes> method) {
        // The channel is looked up once, here; the stub created from it keeps using that channel
        // for every later call.
        Channel serviceChannel = m_channelCache.getNativeChannel(serviceName);
        return createMethod(serviceName, serviceChannel, stubCreator, method);
    }

    /**
     * Creates a {@link IStubGrpcMethodStreamResponse} from a {@link IStubGrpcMethodStreamResponse} using the service
     * name to load a {@link Channel} from the {@link ChannelCache}.
     *
     * @param serviceName The name of the service
     * @param stubCreator A function that creates the stub of type S from a channel
     * @param method      A {@link IStubGrpcMethodStreamResponse} to be converted into a
     *                    {@link IForwardingGrpcMethodStreamResponse}
     * @param <S>         The output type of the method to convert
     * @param <TReq>      The request type
     * @param <TRes>      The response type
     * @return A {@link IForwardingGrpcMethodStreamResponse} that will call the {@code method} using the {@link Channel}
     * stored within the {@link ChannelCache}
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodStreamingResponse<TReq, TRes> createMethod(
            String serviceName,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodStreamResponse<S, TReq, TRes> method) {
        Channel serviceChannel = m_channelCache.getNativeChannel(serviceName);
        return createMethod(serviceName, serviceChannel, stubCreator, method);
    }

    /**
     * Creates a {@link IStubGrpcMethodBidi} from a {@link IStubGrpcMethodBidi} using the service name to load a
     * {@link Channel} from the {@link ChannelCache}.
     *
     * @param serviceName The name of the service
     * @param stubCreator A function that creates the stub of type S from a channel
     * @param method      A {@link IStubGrpcMethodBidi} to be converted into a {@link IForwardingGrpcMethodBidi}
     * @param <S>         The output type of the method to convert
     * @param <TReq>      The request type
     * @param <TRes>      The response type
     * @return A {@link IForwardingGrpcMethodBidi} that will call the {@code method} using the {@link Channel} stored
     * within the {@link ChannelCache}
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodBidi<TReq, TRes> createMethod(
            String serviceName,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodBidi<S, TReq, TRes> method) {
        Channel serviceChannel = m_channelCache.getNativeChannel(serviceName);
        return createMethod(serviceName, serviceChannel, stubCreator, method);
    }

    /**
     * Creates a {@link IStubGrpcMethodFunction} from a {@link IStubGrpcMethodFunction} using the service name to load
     * a
     * non-proxied {@link Channel} from the {@link ChannelCache}.
     *
     * @param serviceName The name of the service
     * @param stubCreator A function that creates the stub of type S from a channel
     * @param method      A {@link IStubGrpcMethodFunction} to be converted into a
     *                    {@link IForwardingGrpcMethodFunction}
     * @param <S>         The output type of the method to convert
     * @param <TReq>      The request type
     * @param <TRes>      The response type
     * @return A {@link IForwardingGrpcMethodFunction} that will call the {@code method} using the {@link Channel} stored
     * within the {@link ChannelCache}
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodFunction<TReq, TRes> createStickyMethod(
            String serviceName,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodFunction<S, TReq, TRes> method) {
        // Without going through the proxy
        Channel serviceChannel = m_channelCache.getOrCreateChannel(serviceName, false);
        // As in createMethod, the channel is fixed when the method is built, not looked up per
        // call.
        return createMethod(serviceName, serviceChannel, stubCreator, method);
    }

    /**
     * Creates a {@link IStubGrpcMethodStreamResponse} from a {@link IStubGrpcMethodStreamResponse} using the service
     * name to load a non-proxied {@link Channel} from the {@link ChannelCache}.
     *
     * @param serviceName The name of the service
     * @param stubCreator A function that creates the stub of type S from a channel
     * @param method      A {@link IStubGrpcMethodStreamResponse} to be converted into a
     *                    {@link IForwardingGrpcMethodStreamResponse}
     * @param <S>         The output type of the method to convert
     * @param <TReq>      The request type
     * @param <TRes>      The response type
     * @return A {@link IForwardingGrpcMethodStreamResponse} that will call the {@code method} using the {@link Channel}
     * stored within the {@link ChannelCache}
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodStreamingResponse<TReq, TRes> createStickyMethod(
            String serviceName,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodStreamResponse<S, TReq, TRes> method) {
        // Without going through the proxy
        Channel serviceChannel = m_channelCache.getOrCreateChannel(serviceName, false);
        // As in createMethod, the channel is fixed when the method is built, not looked up per
        // call.
        return createMethod(serviceName, serviceChannel, stubCreator, method);
    }

    /**
     * Creates a {@link IStubGrpcMethodBidi} from a {@link IStubGrpcMethodBidi} using the service name to load a
     * non-proxied {@link Channel} from the {@link ChannelCache}.
     *
     * @param serviceName The name of the service
     * @param stubCreator A function that creates the stub of type S from a channel
     * @param method      A {@link IStubGrpcMethodBidi} to be converted into a {@link IForwardingGrpcMethodBidi}
     * @param <S>         The output type of the method to convert
     * @param <TReq>      The request type
     * @param <TRes>      The response type
     * @return A {@link IForwardingGrpcMethodBidi} that will call the {@code method} using the {@link Channel} stored
     * within the {@link ChannelCache}
     */
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodBidi<TReq, TRes> createStickyMethod(
            String serviceName,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodBidi<S, TReq, TRes> method) {
        // Without going through the proxy
        Channel serviceChannel = m_channelCache.getOrCreateChannel(serviceName, false);
        // As in createMethod, the channel is fixed when the method is built, not looked up per
        // call.
        return createMethod(serviceName, serviceChannel, stubCreator, method);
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
    @Override
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodFunction<TReq, TRes> createMethod(
            String serviceName,
            Channel serviceChannel,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodFunction<S, TReq, TRes> method) {

        // Each created method gets its own interceptor chain around the shared channel; the
        // channel itself is not modified.
        Channel channelWithInterceptors = addChannelInterceptors(serviceName, serviceChannel);

        return super.createMethod(serviceName, channelWithInterceptors, stubCreator, method);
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
    @Override
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodStreamingResponse<TReq, TRes> createMethod(
            String serviceName,
            Channel serviceChannel,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodStreamResponse<S, TReq, TRes> method) {

        // Each created method gets its own interceptor chain around the shared channel; the
        // channel itself is not modified.
        Channel channelWithInterceptors = addChannelInterceptors(serviceName, serviceChannel);

        return super.createMethod(serviceName, channelWithInterceptors, stubCreator, method);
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
    @Override
    public <S extends AbstractStub<S>, TReq, TRes> GrpcMethodBidi<TReq, TRes> createMethod(
            String serviceName,
            Channel serviceChannel,
            IStubProvider<S> stubCreator,
            IStubGrpcMethodBidi<S, TReq, TRes> method) {

        // Each created method gets its own interceptor chain around the shared channel; the
        // channel itself is not modified.
        Channel channelWithInterceptors = addChannelInterceptors(serviceName, serviceChannel);

        return super.createMethod(serviceName, channelWithInterceptors, stubCreator, method);
    }

    /**
     * Adds client interceptors to the {@link Channel} to allow for closing the {@link Channel}
     * and managing deadlines
     *
     * @param serviceName    Name of the service associated with the {@link Channel}
     * @param serviceChannel A {@link Channel} to intercept
     * @return An intercepted {@link Channel}
     */
    private Channel addChannelInterceptors(String serviceName, Channel serviceChannel) {
        // ClientInterceptors.intercept calls the last interceptor in the list first. The deadline
        // is therefore set before the close interceptor runs. Because the close interceptor is
        // added first, its next channel is the cached channel itself, which is what it later asks
        // the cache to close. Reordering would hand the cache a wrapper channel instead.
        List<ClientInterceptor> interceptors = new ArrayList<>();
        if (m_shouldCloseChannelOnFailure) {
            // With the flag off, UNAVAILABLE results leave the cached channel open.
            interceptors.add(new CloseChannelOnUnavailableClientInterceptor(serviceName, m_channelCache));
        }
        // The deadline interceptor is always added, whatever the close-on-failure setting.
        interceptors.add(new ConfiguredMethodDeadlineInterceptor(serviceName, m_deadlineMapper));

        return ClientInterceptors.intercept(serviceChannel, interceptors);
    }

    /**
     * Applies the configured deadline to calls that have none
     */
    private static final class ConfiguredMethodDeadlineInterceptor implements ClientInterceptor {

        private final String m_serviceName;
        private final IRequestDeadlineConfiguration m_deadlineMapper;

        private ConfiguredMethodDeadlineInterceptor(String serviceName, IRequestDeadlineConfiguration deadlineMapper) {
            m_serviceName = serviceName;
            m_deadlineMapper = deadlineMapper;
        }

        /**
         * Adds appropriate deadlines to the call options
         *
         * @param method      the method to call
         * @param callOptions the options for this outbound call
         * @param next        the {@link Channel} with which to create this call
         * @param <ReqT>      the type of the request proto
         * @param <RespT>     the type of the response proto
         * @return A call with a Deadline set
         */
        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
                MethodDescriptor<ReqT, RespT> method,
                CallOptions callOptions,
                Channel next) {

            // A deadline the caller set explicitly is kept; the configured one applies only when
            // none exists.
            if (callOptions.getDeadline() != null) {
                return next.newCall(method, callOptions);
            }

            String methodName = NamedGrpcMethod.extractMethodName(method.getFullMethodName());
            Duration timeout = m_deadlineMapper.getDeadlineDurationForMethod(m_serviceName, methodName);

            // The configured duration becomes a deadline at call creation, so time spent before
            // start() counts against it.
            return next.newCall(method, callOptions.withDeadline(Deadlines.afterDuration(timeout)));
        }
    }

    /**
     * Closes a {@link Channel} on an UNAVAILABLE {@link Status}.
     */
    private static final class CloseChannelOnUnavailableClientInterceptor implements ClientInterceptor {

        private static final Logger LOGGER =
                LoggerFactory.getLogger(CloseChannelOnUnavailableClientInterceptor.class);

        private final String m_serviceName;
        private final ChannelCache m_channelCache;

        /**
         * Applies a {@link CloseChannelOnUnavailableClientInterceptor} to a channel
         *
         * @param serviceName  Name of service associated with {@link Channel}
         * @param channelCache A {@link ChannelCache}
         * @param channel      A {@link Channel}
         * @return {@code channel} with {@link CloseChannelOnUnavailableClientInterceptor} applied
         */
        public static Channel applyToChannel(
                String serviceName,
                ChannelCache channelCache,
                Channel channel) {
            // This wraps a channel with only this interceptor and no deadline handling.
            ClientInterceptor closeOnUnavailableInterceptor =
                    new CloseChannelOnUnavailableClientInterceptor(serviceName, channelCache);

            return ClientInterceptors.intercept(
                    channel,
                    closeOnUnavailableInterceptor);
        }

        /**
         * Use helper static methods
         *
         * @param serviceName  The name of the service associated
         * @param channelCache The ChannelCache which contains the channel we wish to close
         */
        private CloseChannelOnUnavailableClientInterceptor(
                String serviceName,
                ChannelCache channelCache) {

            m_serviceName = serviceName;
            m_channelCache = channelCache;
        }

        /**
         * Wraps the call so that its final status is inspected when it closes.
         *
         * @param method      the method to call
         * @param callOptions the options for this outbound call
         * @param next        the {@link Channel} with which to create this call
         * @param <ReqT>      the type of the request proto
         * @param <RespT>     the type of the response proto
         * @return A call which will close the channel if we receive an UNAVAILABLE status
         */
        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
                MethodDescriptor<ReqT, RespT> method,
                CallOptions callOptions,
                Channel next) {

            // Intercept the payload so we intercept the status at the end of the call

            return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
                /**
                 * Let start continue but add a listener to intercept the Status
                 * @param responseListener Used to listen for when the call responds
                 * @param headers Initial Call Metadata
                 */
                @Override
                public void start(Listener<RespT> responseListener, Metadata headers) {
                    // next is the channel this interceptor was applied to, and closeChannel passes
                    // it to the cache. This holds only while addChannelInterceptors adds this
                    // interceptor first.
                    super.start(createSimpleForwardingClientCallListener(responseListener, next), headers);
                }
            };
        }

        /**
         * Creates a {@link ForwardingClientCallListener.SimpleForwardingClientCallListener} that closes the
         * {@link Channel} associated with this {@link CloseChannelOnUnavailableClientInterceptor} if the
         * {@link Status} is UNAVAILABLE at {@link ClientCall.Listener#onClose(Status, Metadata)}.
         *
         * @param responseListener The {@link ClientCall.Listener} to listen for the end of the {@link ClientCall}
         *                         and close the {@link Channel} if the {@link Status} of the call is UNAVAILABLE.
         * @param channelToClose   A channel for closing
         * @param <T>              The type of responses from the {@link ClientCall}
         * @return {@link ForwardingClientCallListener.SimpleForwardingClientCallListener} that closes the
         * {@link Channel} associated with this {@link CloseChannelOnUnavailableClientInterceptor} if the
         * {@link Status} is UNAVAILABLE at close
         */
        private <T> ForwardingClientCallListener.SimpleForwardingClientCallListener<T>
        createSimpleForwardingClientCallListener(
                ClientCall.Listener<T> responseListener,
                Channel channelToClose) {

            // Only onClose is intercepted; all other callbacks reach the caller's listener
            // unchanged.
            return new ForwardingClientCallListener.SimpleForwardingClientCallListener<T>(responseListener) {
                /**
                 * Whenever the {@link ClientCall.Listener} closes, it closes its associated {@link Channel}
                 * if the {@link Status} is UNAVAILABLE, or INTERNAL caused by a
                 * {@link ServiceUnavailableException}.
                 *
                 * @param status   The final {@link Status} of the call
                 * @param trailers The trailers associated with the call, including any error source
                 *                 or error details that the calling service returns.
                 */
                @Override
                public void onClose(Status status, Metadata trailers) {
                    // INTERNAL also counts when its cause is a ServiceUnavailableException. gRPC
                    // does not send status causes over the wire, so this case arises only from
                    // locally produced statuses.
                    if (status.getCode().equals(Status.Code.UNAVAILABLE) ||
                            (status.getCode().equals(Status.Code.INTERNAL) &&
                                    status.getCause() instanceof ServiceUnavailableException)) {
                        // The channel is closed before the application listener sees the close, so
                        // a retry from that listener does not reuse the closed channel.
                        closeChannel(trailers, channelToClose);
                    }
                    // Forwarding happens for every status, whether or not the channel was closed.
                    super.onClose(status, trailers);
                }
            };
        }

        /**
         * Closes the {@link Channel} associated with this {@link CloseChannelOnUnavailableClientInterceptor}
         */
        private void closeChannel(Metadata trailers, Channel channel) {
            // Now that we have the trailers check to see if the UNAVAILABLE is direct or comes
            // from some transitive/downstream service. If it is a transitive 'unavailable' appearing in
            // the response, then we want to keep the channel open.
            if (trailers != null) {
                // The SERVICE_NAME trailer names the service that produced the status, which may
                // differ from the one this channel reaches.
                String calledServiceName = trailers.get(StatusAttributeKey.SERVICE_NAME);

                // A missing or empty name, or one equal to this channel's service, is treated as a
                // direct failure and falls through to closing. Null trailers do the same.
                if (!Strings.isNullOrEmpty(calledServiceName) && !calledServiceName.equals(this.m_serviceName)) {
                    // The UNAVAILABLE status was reported by a downstream service
                    if (LOGGER.isDebugEnabled()) {
                        // The operation name is read only when debug logging will use it.
                        String operationName = trailers.get(StatusAttributeKey.OPERATION_NAME);
                        LOGGER.debug("UNAVAILABLE Status from {} for {} is transitive to the {} service called",
                                calledServiceName, operationName, this.m_serviceName);
                    }
                    return;
                }
            }

            LOGGER.info("Closing unavailable channel for '{}' through authority '{}'",
                    this.m_serviceName, channel.authority());
            // Both the service name and the channel are passed to the cache, which decides how
            // that cached entry is closed.
            this.m_channelCache.closeChannel(this.m_serviceName, channel);
        }
    }
}
