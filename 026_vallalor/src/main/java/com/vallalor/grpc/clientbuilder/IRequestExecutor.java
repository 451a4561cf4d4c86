/*
 * Contract for an executor that sends one request object through a stub method, paired with a
 * self-typed builder that configures it before build.
 */
package com.vallalor.grpc.clientbuilder;

import com.vallalor.grpc.channels.ChannelCache;

import java.time.Duration;

interface IRequestExecutor
{
	//
	// Interface methods
	//
	
	Class<?> getRequestClass();
	Class<?> getRequestMethodReturnType();
	Object sendRequest(Object request) throws Throwable;
	
	/**
	 * The recursive bound lets each setter return the concrete builder, so subclass-only setters
	 * can follow inherited ones in one chain.
	 */
	interface IBuilder<ConcreteBuilder extends IBuilder<ConcreteBuilder>>
	{
		ConcreteBuilder setStubFactory(StubFactory stubFactory);
		ConcreteBuilder setChannelCache(ChannelCache channelCache);
		ConcreteBuilder setMethodName(String methodName);
		ConcreteBuilder setDeadlineDuration(Duration deadlineDuration);
		ConcreteBuilder setCloseOnFailure(boolean closeOnFailure);
		ConcreteBuilder setCloseOnDeadlineExceeded(boolean closeOnDeadlineExceeded);
		ConcreteBuilder setServiceName(String serviceName);
		<ConcreteExecutor> ConcreteExecutor build();
	}
}
