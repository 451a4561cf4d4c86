/*
 * Turns calls on an annotated interface into gRPC requests through a dynamic proxy. The
 * constructor binds each abstract interface method to a MethodCall holding a request generator, a
 * request executor and a response parser. It also decides once, for all methods, whether calls go
 * through a channel builder of this client's own or through the shared channel cache. On each
 * call, invoke looks up the binding, builds the request from the arguments, sends it, waits on a
 * Future if one comes back, maps status errors and parses the response. The binding map is filled
 * only in the constructor, so createProxy must come after construction.
 */
package com.vallalor.grpc.clientbuilder;

import com.google.common.base.Strings;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.channels.ManagedChannelFactory;
import com.vallalor.grpc.status.StatusClientFactory;

import io.grpc.ClientInterceptor;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The client behind an interface annotated with {@link GrpcRemotableService}: each abstract method of the interface
 * is bound to the stub method of the same name (or its {@link GrpcRemotableMethod#requestName()}), its arguments are
 * turned into the request message, the request is sent on the service's cached channel and the response is turned
 * into the method's return type. A failed call surfaces as the matching remote status exception.
 *
 * @param <ClientInterface> the annotated interface
 */
public class ProxyClient<ClientInterface> implements InvocationHandler {
    /**
     * Passed to StubFactory as the name of the static method on the service class that creates the
     * stub; in gRPC generated code, newBlockingStub makes a blocking stub.
     */
    private static final String STUB_FACTORY_METHOD = "newBlockingStub";

    /**
     * What a client is made from: its interface and, optionally, the service or host to call and the channel
     * settings. A host name and port, or any channel setting, gives the client a channel of its own.
     */
    public static class Parameters<ClientInterface> {
        private final Class<ClientInterface> m_clientInterfaceClass;
        private String m_serviceName;
        private String m_portName;
        private String m_hostName;
        private int m_portNumber;
        private String m_loadBalancingPolicy;
        /**
         * -1 means unset; needsOwnChannel compares against -1, so any other value, 0 included,
         * gives the client its own channel.
         */
        private long m_keepAliveTime = -1;
        private TimeUnit m_keepAliveTimeTimeUnit;
        /**
         * Same -1 sentinel as the keep-alive time.
         */
        private long m_keepAliveTimeout = -1;
        private TimeUnit m_keepAliveTimeoutTimeUnit;
        private int m_maxInboundMessageSize;
        private SslContext m_sslContext;
        private List<ClientInterceptor> m_clientInterceptors;
        private Duration m_deadlineDuration;
        /**
         * Starts true, so an executor closes on failure unless setCloseOnFailure(false) is called;
         * it is only handed to the executor builder.
         */
        private boolean m_closeOnFailure = true;
        private boolean m_closeOnDeadlineExceeded;

        public Parameters(Class<ClientInterface> clientInterfaceClass) {
            m_clientInterfaceClass = clientInterfaceClass;
        }

        public Class<ClientInterface> getClientInterfaceClass() { return m_clientInterfaceClass; }
        public String getServiceName() { return m_serviceName; }
        public void setServiceName(String serviceName) { m_serviceName = serviceName; }
        public String getPortName() { return m_portName; }
        public void setPortName(String portName) { m_portName = portName; }
        public String getHostName() { return m_hostName; }
        public void setHostName(String hostName) { m_hostName = hostName; }
        public int getPortNumber() { return m_portNumber; }
        public void setPortNumber(int portNumber) { m_portNumber = portNumber; }
        public String getLoadBalancingPolicy() { return m_loadBalancingPolicy; }
        public void setLoadBalancingPolicy(String loadBalancingPolicy) { m_loadBalancingPolicy = loadBalancingPolicy; }
        public long getKeepAliveTime() { return m_keepAliveTime; }
        public TimeUnit getKeepAliveTimeTimeUnit() { return m_keepAliveTimeTimeUnit; }
        public void setKeepAliveTime(long keepAliveTime, TimeUnit unit) { m_keepAliveTime = keepAliveTime; m_keepAliveTimeTimeUnit = unit; }
        public long getKeepAliveTimeout() { return m_keepAliveTimeout; }
        public TimeUnit getKeepAliveTimeoutTimeUnit() { return m_keepAliveTimeoutTimeUnit; }
        public void setKeepAliveTimeout(long keepAliveTimeout, TimeUnit unit) { m_keepAliveTimeout = keepAliveTimeout; m_keepAliveTimeoutTimeUnit = unit; }
        public int getMaxInboundMessageSize() { return m_maxInboundMessageSize; }
        public void setMaxInboundMessageSize(int maxInboundMessageSize) { m_maxInboundMessageSize = maxInboundMessageSize; }
        public SslContext getSSLContext() { return m_sslContext; }
        public void setSSLContext(SslContext sslContext) { m_sslContext = sslContext; }
        public List<ClientInterceptor> getClientInterceptors() { return m_clientInterceptors; }
        public void setClientInterceptors(List<ClientInterceptor> clientInterceptors) { m_clientInterceptors = clientInterceptors; }
        public Duration getDeadlineDuration() { return m_deadlineDuration; }
        public void setDeadlineDuration(Duration deadlineDuration) { m_deadlineDuration = deadlineDuration; }
        public boolean isCloseOnFailure() { return m_closeOnFailure; }
        public void setCloseOnFailure(boolean closeOnFailure) { m_closeOnFailure = closeOnFailure; }
        public boolean isCloseOnDeadlineExceeded() { return m_closeOnDeadlineExceeded; }
        public void setCloseOnDeadlineExceeded(boolean closeOnDeadlineExceeded) { m_closeOnDeadlineExceeded = closeOnDeadlineExceeded; }

        /**
         * Port number, service name, port name, deadline and the close flags are not checked, so
         * setting only those keeps the shared cache. An empty interceptor list still counts
         * because only null is tested, and a max inbound size of 0 does not count. Example: only
         * setDeadlineDuration gives false; adding setMaxInboundMessageSize(4) gives true.
         */
        boolean needsOwnChannel() {
            return !Strings.isNullOrEmpty(m_hostName) || null != m_sslContext || -1 != m_keepAliveTime
                || -1 != m_keepAliveTimeout || 0 < m_maxInboundMessageSize || null != m_clientInterceptors
                || !Strings.isNullOrEmpty(m_loadBalancingPolicy);
        }
    }

    /** One interface method bound to its stub call. */
    private static final class MethodCall {
        private final String m_name;
        private final IRequestGenerator m_requestGenerator;
        private final IRequestExecutor m_requestExecutor;
        private final IResponseParser m_responseParser;

        MethodCall(String name, IRequestGenerator requestGenerator, IRequestExecutor requestExecutor, IResponseParser responseParser) {
            m_name = name;
            m_requestGenerator = requestGenerator;
            m_requestExecutor = requestExecutor;
            m_responseParser = responseParser;
        }
    }

    /**
     * Exists only to carry a GrpcRemotableMethod with every attribute at its default, for
     * interface methods that have no annotation.
     */
    @GrpcRemotableMethod
    private static void defaultAnnotationHolder() {
    }

    private static final GrpcRemotableMethod DEFAULT_METHOD_ANNOTATION;

    static {
        try {
            // Read once when the class loads; if the lookup fails, ExceptionInInitializerError
            // makes the class unusable.
            DEFAULT_METHOD_ANNOTATION = ProxyClient.class.getDeclaredMethod("defaultAnnotationHolder").getAnnotation(GrpcRemotableMethod.class);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Class<ClientInterface> m_interfaceClass;
    /**
     * Keyed by the Method objects from getMethods, so an invoked method matches the key only for
     * methods that getMethods returned. Written only in the constructor and afterwards only read.
     */
    private final Map<Method, MethodCall> m_calls = new HashMap<>();
    private final StatusClientFactory m_statusClientFactory;

    /**
     * Fails fast with IllegalStateException when the class is null or not an interface, before any
     * annotation or stub lookup.
     */
    ProxyClient(Parameters<ClientInterface> parameters, ChannelCache channelCache, List<ClientInterceptor> clientInterceptors) {
        m_interfaceClass = parameters.getClientInterfaceClass();
        if (null == m_interfaceClass || !m_interfaceClass.isInterface()) {
            throw new IllegalStateException("ProxyClient needs an interface class, got '" + m_interfaceClass + "'");
        }
        // Its grpcServiceClass is what StubFactory uses to create stubs.
        GrpcRemotableService serviceAnnotation = ProxyClientHelpers.getRequiredGrpcServiceAnnotation(m_interfaceClass);
        m_statusClientFactory = new StatusClientFactory(m_interfaceClass.getSimpleName());

        StubFactory stubFactory = new StubFactory(m_interfaceClass, serviceAnnotation.grpcServiceClass(), STUB_FACTORY_METHOD);
        String serviceName = ProxyClientHelpers.getServiceName(parameters);
        // At most one builder per client, shared by every method's executor; null means all
        // methods go through the channel cache.
        ManagedChannelBuilder<?> channelBuilder = parameters.needsOwnChannel()
            ? new ManagedChannelFactory(parameters, clientInterceptors).createManagedChannelBuilder() : null;
        if (null == channelBuilder) {
            // The channel cache reads "service:port" as a service and its named port.
            String portName = ProxyClientHelpers.getPortName(parameters);
            // Only on the cache path: service "orders" with port name "grpc" becomes
            // "orders:grpc"; a null port name leaves "orders".
            if (null != portName) {
                serviceName = serviceName + ":" + portName;
            }
        }

        // getMethods also returns public methods inherited from superinterfaces, so those get
        // bindings too. Default methods run their own body in invoke, and static methods cannot
        // reach the proxy, so both are skipped.
        for (Method method : m_interfaceClass.getMethods()) {
            if (method.isDefault() || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            GrpcRemotableMethod annotation = method.getAnnotation(GrpcRemotableMethod.class);
            if (null == annotation) {
                annotation = DEFAULT_METHOD_ANNOTATION;
            }
            // An empty requestName falls back to the Java method name: an unannotated listOrders
            // binds to the stub method "listOrders".
            String requestName = annotation.requestName().isEmpty() ? method.getName() : annotation.requestName();
            // Each method gets its own executor, but they share the stub factory, channel cache
            // and channel builder. The executor is built first because its request class and stub
            // return type drive the choice of generator and parser.
            IRequestExecutor executor = createExecutor(stubFactory, channelCache, channelBuilder, requestName, serviceName, parameters);
            m_calls.put(method, new MethodCall(requestName,
                createRequestGenerator(method, annotation, executor.getRequestClass(), requestName),
                executor,
                createResponseParser(method, annotation, executor.getRequestMethodReturnType(), requestName)));
        }
    }

    @SuppressWarnings("unchecked")
    ClientInterface createProxy() {
        // The proxy is defined in the interface's class loader and sends every call to this
        // handler.
        return (ClientInterface) Proxy.newProxyInstance(m_interfaceClass.getClassLoader(), new Class<?>[] {m_interfaceClass}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A Proxy forwards only equals, hashCode and toString from Object, so the default branch
        // answers toString. Equality and hash follow the proxy's identity, not its bindings.
        if (Object.class == method.getDeclaringClass()) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "ProxyClient[" + m_interfaceClass.getName() + "]";
            }
        }
        // Runs the interface's own body on the proxy, so any abstract method it calls comes back
        // through invoke.
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        MethodCall call = m_calls.get(method);
        if (null == call) {
            throw new UnsupportedOperationException("ProxyClient has no request bound to " + method);
        }
        // Reflection passes null args for a method without parameters, and generators always
        // receive an array.
        Object request = call.m_requestGenerator.generate(null == args ? new Object[0] : args);
        Object response;
        try {
            response = call.m_requestExecutor.sendRequest(request);
            // An executor may hand back a Future; get blocks until it finishes, and an
            // InterruptedException from it propagates unchanged.
            if (response instanceof Future) {
                response = ((Future<?>) response).get();
            }
        } catch (ExecutionException e) {
            throw e.getCause() instanceof StatusRuntimeException
                ? m_statusClientFactory.getTableauException((StatusRuntimeException) e.getCause(), call.m_name) : e.getCause();
        } catch (StatusRuntimeException e) {
            // Status errors thrown directly by a blocking stub are mapped the same way as those
            // from a Future.
            throw m_statusClientFactory.getTableauException(e, call.m_name);
        }
        return call.m_responseParser.parse(response);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private IRequestExecutor createExecutor(StubFactory stubFactory, ChannelCache channelCache, ManagedChannelBuilder<?> channelBuilder,
                                            String requestName, String serviceName, Parameters<ClientInterface> parameters) {
        // Builder type follows the constructor's channel choice; the setters below are common to
        // both kinds.
        AbstractRequestExecutor.Builder builder;
        if (null != channelBuilder) {
            builder = new ManagedChannelBuilderRequestExecutor.Builder(m_interfaceClass).setChannelBuilder(channelBuilder);
        } else {
            builder = new DefaultRequestExecutor.Builder(m_interfaceClass);
        }
        // The channel cache is set even when a channel builder is set. Deadline and close flags
        // come from the same Parameters for every method.
        builder.setStubFactory(stubFactory)
            .setChannelCache(channelCache)
            .setMethodName(requestName)
            .setDeadlineDuration(parameters.getDeadlineDuration())
            .setCloseOnFailure(parameters.isCloseOnFailure())
            .setCloseOnDeadlineExceeded(parameters.isCloseOnDeadlineExceeded())
            .setServiceName(serviceName);
        return (IRequestExecutor) builder.build();
    }

    /**
     * The first applicable strategy wins, in this order: a converter named in the annotation,
     * parameter annotations, a converter found on the interface, then the default.
     */
    private IRequestGenerator createRequestGenerator(Method method, GrpcRemotableMethod annotation, Class<?> requestClass, String requestName) {
        if (RequestGeneratorFromConverterFunction.isApplicable(annotation)) {
            return new RequestGeneratorFromConverterFunction(m_interfaceClass, method, annotation, requestClass, requestName);
        }
        if (RequestGeneratorFromParamAnnotations.isApplicable(method, annotation)) {
            return new RequestGeneratorFromParamAnnotations(m_interfaceClass, method, annotation, requestClass, requestName);
        }
        if (RequestGeneratorFromMatchingConverterFunction.isApplicable(m_interfaceClass, method, requestClass)) {
            return new RequestGeneratorFromMatchingConverterFunction(m_interfaceClass, method, requestClass, requestName);
        }
        return new RequestGeneratorDefault(m_interfaceClass, method, annotation, requestName);
    }

    /**
     * Same precedence as the request side, with a constructor-based parser between the
     * annotation's converter and a matching converter on the interface; otherwise the default.
     */
    private IResponseParser createResponseParser(Method method, GrpcRemotableMethod annotation, Class<?> grpcReturnType, String requestName) {
        if (ResponseParserFromConverterFunction.isApplicable(annotation)) {
            return new ResponseParserFromConverterFunction(m_interfaceClass, method.getReturnType(), annotation, grpcReturnType, requestName);
        }
        if (ResponseParserFromConstructor.isApplicable(annotation)) {
            return new ResponseParserFromConstructor(annotation);
        }
        if (ResponseParserFromMatchingConverterFunction.isApplicable(m_interfaceClass, method)) {
            return new ResponseParserFromMatchingConverterFunction(m_interfaceClass, method, method.getReturnType(), grpcReturnType, requestName);
        }
        return new ResponseParserDefault();
    }
}
