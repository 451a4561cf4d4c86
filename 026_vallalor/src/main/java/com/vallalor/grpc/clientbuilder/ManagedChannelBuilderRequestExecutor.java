package com.vallalor.grpc.clientbuilder;

import com.vallalor.grpc.channels.ChannelCache;

import io.grpc.Channel;
import io.grpc.ManagedChannelBuilder;

/**
 * Class implementing the logic for sending a request with the managed channel Builder cache.
 * This is the case where the user provides a managed channel builder for the gRPC call.
 * 
 * @param <ClientInterface> Target interface from the proxy.
 */
class ManagedChannelBuilderRequestExecutor<ClientInterface> extends AbstractRequestExecutor<ClientInterface>
{
	//
	// Inner classes
	//

	static class Builder<InterfaceType, ConcreteBuilder extends ManagedChannelBuilderRequestExecutor.Builder<InterfaceType, ConcreteBuilder>>
			extends AbstractRequestExecutor.Builder<InterfaceType, ConcreteBuilder>
	{
		/**
		 * Handed to the cache on every channel lookup. The cache uses it when it has to create a
		 * channel.
		 */
		private ManagedChannelBuilder<?>	m_channelBuilder;

		Builder(Class<InterfaceType> interfaceClass)
		{
			super(interfaceClass);
		}
		
		/**
		 * Not declared on IBuilder, so it is reachable only through this builder type. If it is
		 * never called, null is passed to the cache.
		 */
		ConcreteBuilder setChannelBuilder(ManagedChannelBuilder<?> channelBuilder)
		{
			m_channelBuilder = channelBuilder;
			return (ConcreteBuilder)this;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <ConcreteExecutor> ConcreteExecutor build() 
		{
			// Same unchecked cast as the default builder. The caller's target type must be
			// compatible with this executor.
			ManagedChannelBuilderRequestExecutor<InterfaceType> result = new ManagedChannelBuilderRequestExecutor<InterfaceType>(this);
			return (ConcreteExecutor)result;
		}
	}

	//
	// Abstract method implementations
	//
	
	protected ManagedChannelBuilderRequestExecutor(ManagedChannelBuilderRequestExecutor.Builder<ClientInterface, ?> builder)
	{
		super(builder);

		// Assigned after super() is safe because the base constructor only resolves the stub
		// method and never calls getChannel.
		m_channelBuilder = builder.m_channelBuilder;
	}

	@Override
	protected Channel getChannel(ChannelCache channelCache)
	{
		// Unlike the default executor, this passes the caller-supplied builder instead of a
		// boolean flag.
		String serviceName = getServiceName();

		// Specify a channel builder when creating a channel from the cache
		Channel channel = channelCache.getOrCreateChannel(serviceName, m_channelBuilder);
		// A null channel fails the request before any RPC is attempted.
		if(null == channel)
		{
			throw new IllegalStateException("ProxyClient was unable to find a gRPC channel to the service '" + 
											serviceName + "' as required by class '" + 
											getInterfaceClassName() + "'.");
		}
		
		return channel;
	}

	//
	// Private class members
	//

	private final ManagedChannelBuilder<?> m_channelBuilder;
}
