package com.vallalor.grpc.clientbuilder;

import com.google.common.base.Strings;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.status.StatusAttributeKey;
import com.vallalor.microservices.status.service.ServiceUnavailableException;

import io.grpc.Channel;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.AbstractStub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class implementing the logic for all request executors. Implemented by concrete classes for each
 * way of getting a channel from the cache.
 * 
 * @param <ClientInterface> Target interface from the proxy.
 */
abstract class AbstractRequestExecutor<ClientInterface> implements IRequestExecutor
{
	//
	// Inner classes
	//

	abstract static class Builder<InterfaceType, ConcreteBuilder extends Builder<InterfaceType, ConcreteBuilder>> implements IRequestExecutor
																								.IBuilder<ConcreteBuilder>
	{
		private final Class<InterfaceType>	m_interfaceClass;
		private StubFactory					m_stubFactory;
		private ChannelCache				m_channelCache;
		private String						m_requestMethodName;
		private Duration					m_deadlineDuration;
		private boolean						m_closeChannelOnFailure;
		private boolean						m_closeChannelOnDeadlineExceeded;
		private String						m_serviceName;

		@Override
		public ConcreteBuilder setStubFactory(StubFactory stubFactory) { m_stubFactory = stubFactory; return (ConcreteBuilder)this; }
		@Override
		public ConcreteBuilder setChannelCache(ChannelCache channelCache) { m_channelCache = channelCache; return (ConcreteBuilder)this; }
		@Override
		public ConcreteBuilder setMethodName(String methodName) { m_requestMethodName = methodName; return (ConcreteBuilder)this; }
		@Override
		public ConcreteBuilder setDeadlineDuration(Duration duration) { m_deadlineDuration = duration; return (ConcreteBuilder)this; }
		@Override
		public ConcreteBuilder setCloseOnFailure(boolean shouldCloseOnFailure) { m_closeChannelOnFailure = shouldCloseOnFailure;  return (ConcreteBuilder)this; }
		@Override
		public ConcreteBuilder setCloseOnDeadlineExceeded(boolean closeOnDeadlineExceeded) { m_closeChannelOnDeadlineExceeded = closeOnDeadlineExceeded;  return (ConcreteBuilder)this; }
		@Override
		public ConcreteBuilder setServiceName(String serviceName) { m_serviceName = serviceName;  return (ConcreteBuilder)this; }

		protected Builder(Class<InterfaceType> interfaceClass)
		{
			m_interfaceClass = interfaceClass;
		}
	}

	//
	// IRequestExecutor methods
	//

	@Override
	public Class<?> getRequestClass()
	{
		// findRequestMethod admits only methods with exactly one parameter, so index 0 is always
		// present and is the request message type.
		return m_requestMethod.getParameterTypes()[0];
	}

	@Override
	public Class<?> getRequestMethodReturnType()
	{
		// Stub methods returning a Future report their type argument instead, e.g.
		// Future<HelloReply> yields HelloReply; other return types are reported as they are.
		if (!Future.class.isAssignableFrom(m_requestMethod.getReturnType()))
		{
			return m_requestMethod.getReturnType();
		}
		else
		{
			return ((Class<?>) ((ParameterizedType) m_requestMethod.getGenericReturnType()).getActualTypeArguments()[0]);
		}
	}

	@Override
	public Object sendRequest(Object request) throws Throwable
	{
		// The first attempt uses the configured deadline and allows a single retry.
		return sendRequest(request, true, m_deadlineDuration);
	}

	//
	// Private methods
	//

	private Object sendRequest(Object request, boolean retry, Duration deadlineDuration) throws Throwable
	{
		// Runs at most twice. A retry happens only after a failure that closed the channel, and it
		// clears the retry flag, so the next failure is thrown.
		while(true)
		{
			// A new stub is built on every pass so that a retry picks up a channel from the cache
			// after the failed one was closed.
			AbstractStub<?> stub = getGrpcStub(m_channelCache, deadlineDuration);
			try
			{
				return m_requestMethod.invoke(stub, request);
			}
			catch (InvocationTargetException ite)
			{
				// Close the channel if needed
				Throwable cause = ite.getTargetException();
				// DEADLINE_EXCEEDED may still close the channel when close-on-deadline is set, but
				// it is never retried because the caller's time budget is already spent.
				boolean deadlineUnavailable = cause instanceof StatusRuntimeException && ((StatusRuntimeException)cause).getStatus().getCode().equals(Status.Code.DEADLINE_EXCEEDED);
				boolean channelWasClosed = closeChannelIfUnavailable(stub.getChannel(), cause) && !deadlineUnavailable;

				// Do we need to retry the request.
				if(retry && channelWasClosed)
				{
					LOGGER.info("RPC-retry after reopening gRPC-channel.");

					// Retry with more lenient settings
					deadlineDuration = Duration.ofMinutes(2);
					retry = false;
				}
				else
				{
					// The reflection wrapper is dropped so callers see the RPC's own exception,
					// e.g. StatusRuntimeException. Other reflection errors propagate from invoke
					// unchanged.
					throw cause;
				}
			}
		}
	}

	//
	// AbstractRequestExecutor methods
	//
	
	// Creates the executor from the builder settings.
	protected AbstractRequestExecutor(Builder<ClientInterface, ?> builder)
	{
		Class<ClientInterface> interfaceClass = builder.m_interfaceClass;
		// Checked before any other setting is read, so a builder without an interface class fails
		// here.
		if(null == interfaceClass)
		{
			throw new IllegalStateException("ProxyClient was built with no interface class defined");
		}

		m_interfaceClass = interfaceClass;
		m_stubFactory = builder.m_stubFactory;
		m_channelCache = builder.m_channelCache;
		// A missing or ambiguous stub method fails at construction rather than on the first
		// request.
		m_requestMethod = findRequestMethod(interfaceClass, builder.m_stubFactory, builder.m_requestMethodName);
		m_deadlineDuration = builder.m_deadlineDuration;
		m_closeChannelOnFailure = builder.m_closeChannelOnFailure;
		m_closeChannelOnDeadlineExceeded = builder.m_closeChannelOnDeadlineExceeded;
		m_serviceName = builder.m_serviceName;
	}
	
	protected String getServiceName()
	{
		return m_serviceName;
	}

	protected String getInterfaceClassName()
	{
		return m_interfaceClass.getName();
	}

	protected abstract Channel getChannel(ChannelCache channelCache);

	/**
	 * Acts on whatever channel the cache returns for this service now, which is not necessarily
	 * the one that produced the status.
	 */
	protected void closeChannelFromCache(ChannelCache channelCache, Throwable status)
	{
		closeChannelIfUnavailable(getChannel(channelCache), status);
	}

	//
	// Private class members
	//

	private static final Logger								LOGGER			= LoggerFactory
																					.getLogger(AbstractRequestExecutor.class);
	private final Class<ClientInterface>					m_interfaceClass;
	private final StubFactory m_stubFactory;
	private final ChannelCache								m_channelCache;
	private final Method	 								m_requestMethod;
	/** Max duration before triggering a time-out. Null => no time-out. */
	private final Duration									m_deadlineDuration;
	/** Whether the channel is closed when the server is found unavailable */
	private final boolean									m_closeChannelOnFailure;
	/** Whether DEADLINE_EXCEEDED should be considered as UNAVAILABLE */
	private final boolean									m_closeChannelOnDeadlineExceeded;
	/** service to send a request to */
	private final String									m_serviceName;

	//
	// Private methods
	//

	/**
	 * Find the method that will be directly invoked to call the request.  
	 * @param clazz Interface class, used for error messages.
	 * @param stubFactory Factory providing the stub class to search.
	 * @param requestName Request name.
	 * @return Method controlling the Request.
	 */
	private Method findRequestMethod(Class<ClientInterface> clazz, StubFactory stubFactory, String requestName)
	{
		Class<?> stubClass = stubFactory.getStubClass();
		
		// Exactly one public method with this name and one parameter must exist. Overloads with
		// other parameter counts are ignored.
		List<Method> methods = Stream.of(stubClass.getMethods())
										.filter(method -> requestName.equals(method.getName()))
										.filter(method -> 1 == method.getParameterCount())
										.collect(Collectors.toList());
		
		if(methods.isEmpty())
		{
			throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + 
					"', but failed to find the request method '" + requestName + 
					"' on the service stub.");
		}
		else if(1 != methods.size())
		{
			throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + 
					"', but found multiple request methods '" + requestName + 
					"' on the service stub.");
		}
		
		return methods.get(0);
	}

	/**
	 * Gets the stub for invoking the actual request
	 * @param channelCache ChannelCache.
	 * @param deadlineDuration Time-out duration or null for no time-out. 
	 * @return created stub
	 */
	private AbstractStub<?> getGrpcStub(ChannelCache channelCache, Duration deadlineDuration)
	{
		// Channel to communicate to. This may change between calls
		Channel channel = getChannel(channelCache);

		// Construct the stub needed to actually send the request.
		AbstractStub<?> stub = m_stubFactory.create(channel);
		if(null != deadlineDuration)
		{
			// Precision below a millisecond is dropped. The deadline starts counting here, just
			// before the call is invoked.
			stub = stub.withDeadlineAfter(deadlineDuration.toMillis(), TimeUnit.MILLISECONDS);
		}

		return stub;
	}
	
	/**
	 * Checks if the status code is an error that prevents communicating with a server though this channel
	 * If it is the case, close the channel to make sure it will not be used anymore
	 * @param channel The gRPC channel that returned the status.
	 * @param status Exception with the status code to evaluate.
	 * @return True if the channel was closed/removed from the cache, false otherwise
	 */
	private boolean closeChannelIfUnavailable(Channel channel, Throwable status)
	{
		// Only a StatusRuntimeException with close-on-failure enabled can close a channel.
		// Anything else returns false and is never retried.
		boolean channelCloseNeeded = false;
		// If this is an exception, close the channel if UNAVAILABLE
		if(m_closeChannelOnFailure && (status instanceof StatusRuntimeException))
		{
			StatusRuntimeException sre = (StatusRuntimeException) status;

			// Inspect the status and, for INTERNAL, the wrapped cause
			Status.Code statusCode = sre.getStatus().getCode();
			
			boolean isUnavailable = (statusCode == Status.Code.UNAVAILABLE);
			boolean isInternal = (statusCode == Status.Code.INTERNAL);

			// Check if the wrapped cause is a ServiceUnavailableException
			if(isInternal)
			{
				Throwable inner = sre.getCause();
				if(inner instanceof ServiceUnavailableException)
				{
					isUnavailable = true;
				}
			}
			else if(m_closeChannelOnDeadlineExceeded && statusCode == Status.Code.DEADLINE_EXCEEDED)
			{
				LOGGER.info("Treat DEADLINE_EXCEEDED as UNAVAILABLE.");
				isUnavailable = true;
			}

			if(isUnavailable)
			{
				StatusRuntimeException grpcException = (StatusRuntimeException)status;
				Metadata trailers = grpcException.getTrailers();
				if(null != trailers)
				{
					String calledServiceName = trailers.get(StatusAttributeKey.SERVICE_NAME);
					// A service name in the trailers that differs from ours means a downstream
					// service was unavailable. It is only logged, and the channel is closed
					// anyway.
					if(!Strings.isNullOrEmpty(calledServiceName) && !calledServiceName.equals(m_serviceName))
					{
						// Log some debug information. Logging is not enabled by default for performance reasons.
						if (LOGGER.isDebugEnabled())
						{
							String operationName = trailers.get(StatusAttributeKey.OPERATION_NAME);
							LOGGER.debug("UNAVAILABLE Status from {} for {} is transitive to the {} service called",
									calledServiceName, operationName, m_serviceName);
						}
					}
				}

				// Log the channel that failed
				LOGGER.info("Closing unavailable channel for '{}' through authority '{}'",
						m_serviceName, channel.authority());
				
				// Closed whether or not trailers were present. Returning true lets sendRequest
				// retry on a new channel.
				m_channelCache.closeChannel(m_serviceName, channel);
				channelCloseNeeded = true;
			}
		}
		return channelCloseNeeded;
	}
}
