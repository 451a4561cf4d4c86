package com.vallalor.grpc.clientbuilder;

import com.vallalor.grpc.channels.ChannelCache;

import io.grpc.Channel;

/**
 * Class implementing the logic for sending a request with the default cache.
 * 
 * @param <ClientInterface> Target interface from the proxy.
 */
class DefaultRequestExecutor<ClientInterface> extends AbstractRequestExecutor<ClientInterface>
{
	//
	// Inner classes
	//

	static class Builder<InterfaceType, ConcreteBuilder extends DefaultRequestExecutor.Builder<InterfaceType, ConcreteBuilder>>
			extends AbstractRequestExecutor.Builder<InterfaceType, ConcreteBuilder>
	{
		Builder(Class<InterfaceType> interfaceClass)
		{
			super(interfaceClass);
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public <ConcreteExecutor> ConcreteExecutor build() 
		{
			// The unchecked cast is not verified here. A caller assigning the result to an
			// incompatible type gets ClassCastException at that assignment.
			DefaultRequestExecutor<InterfaceType> result = new DefaultRequestExecutor<InterfaceType>(this);
			return (ConcreteExecutor)result;
		}
	}

	//
	// Abstract class methods
	//

	protected DefaultRequestExecutor(DefaultRequestExecutor.Builder<ClientInterface, ?> builder)
	{
		super(builder);
	}
	
	/**
	 * Called for every attempt and by closeChannelFromCache, so the returned channel may differ
	 * between calls.
	 */
	@Override
	protected Channel getChannel(ChannelCache channelCache)
	{
		String serviceName = getServiceName();

		// Get or create a channel to the specified service from the cache
		Channel channel = channelCache.getOrCreateChannel(serviceName, false);
		// A null channel fails the request before any RPC is attempted.
		if(null == channel)
		{
			throw new IllegalStateException("ProxyClient was unable to find a gRPC channel to the service '" + 
											serviceName + "' as required by class '" + 
											getInterfaceClassName() + "'.");
		}
			
		return channel;
	}
}
