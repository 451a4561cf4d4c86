package com.vallalor.grpc.discovery;

import jakarta.annotation.Nonnull;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;
import org.springframework.boot.context.event.ApplicationContextInitializedEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Component;

/**
 * The ServiceDiscoveryProvider provides an entry-point for getting services
 * managed by the static private ApplicationContext known as ATOMIC_CONTEXT.
 *
 * @deprecated Instead use Spring's dependency injection to inject dependencies
 * wherever needed.  To get started, autowire this Spring Bean via
 *
 * <pre>
 * &#64;Autowired
 * private IServiceDiscovery m_discovery;
 * </pre>
 *
 * Because this ApplicationContext is always the <strong>top-level context</strong>, it will
 * likely create many instances of Spring Beans that should <b>not</b> be classloaded until
 * later after some custom caching might be hooked in via a new Spring child Context.
 * <b>This prematurely classloads things that should be later put into a child context.</b>
 */
@Deprecated
@Component
public final class ServiceDiscoveryProvider
    implements ApplicationContextAware, ApplicationListener<ApplicationContextInitializedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDiscoveryProvider.class);

    /**
     * This is static, so every instance and every context shares one slot, and the most recent set
     * wins.
     */
    private static final AtomicReference<ApplicationContext> ATOMIC_CONTEXT =
        new AtomicReference<ApplicationContext>();

    // Route java.util.logging output through SLF4J
    static {
        // The root handlers are removed before the bridge is installed, so java.util.logging
        // records are not also printed by the default console handler. This runs once, when the
        // class is loaded.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();
    }

    /**
     * Hides the implicit public constructor.
     */
    private ServiceDiscoveryProvider() {
    }

    /**
     * @return the IServiceDiscovery bean from the current ApplicationContext.
     */
    @Deprecated
    public static IServiceDiscovery getServiceDiscovery() {
        return getBean(IServiceDiscovery.class);
    }

    /**
     * @return the Spring Framework property resolver
     */
    @Deprecated
    public static PropertyResolver getPropertyResolver() {
        return getBean(PropertyResolver.class);
    }

    /**
     * @param beanClass for which the Spring Framework will lookup and return the single instance.
     * @return the Spring Bean instance for the beanClass
     */
    @Deprecated
    private static <T> T getBean(Class<T> beanClass) {
        // This throws NullPointerException if called before any context has been set.
        return ATOMIC_CONTEXT.get().getBean(beanClass);
    }

    /**
     * Helper to check for null values with ApplicationContexts
     * @param c1 the first context
     * @param c2 a second context
     * @return true if c1 and c2 are non-null and pointer-wise equal
     */
    private static boolean isSameNonNullContext(ApplicationContext c1, ApplicationContext c2) {
        return null != c1 && c1 == c2;
    }

    /**
     * This sets the new context for the Provider, from which all
     * beans are looked up.
     *
     * @param newContext the new context to set
     */
    @Override
    public void setApplicationContext(@Nonnull ApplicationContext newContext) {

        LOGGER.info(" New_Context_to_be : {}", newContext);

        // This read is only for logging. Under concurrent calls it may differ from the value
        // getAndSet actually replaces.
        ApplicationContext currentCtxToBeChanged = ATOMIC_CONTEXT.get();
        LOGGER.info(" current_Context_to_be_changed : {}", currentCtxToBeChanged);

        // getAndSet returns exactly the context this call replaced, which keeps the relationship
        // checks below consistent.
        ApplicationContext oldContext = ATOMIC_CONTEXT.getAndSet(newContext);

        LOGGER.info(" old_Context : {}", oldContext);

        ApplicationContext newContextAvailable = ATOMIC_CONTEXT.get();
        LOGGER.info(" New_Context : {}", newContextAvailable);
        LOGGER.info(" ServiceDiscoveryProvider_Object : {}", this);

        // Re-setting the same context logs nothing further.
        if (null == oldContext) {
            LOGGER.info("ApplicationContext initialized");
        } else if (oldContext != newContext) {
            // These checks only log. The new context is already installed whatever the
            // relationship turns out to be.
            ApplicationContext newParent = newContext.getParent();
            ApplicationContext oldParent = oldContext.getParent();
            if (isSameNonNullContext(newParent, oldParent)) {
                LOGGER.debug("ApplicationContext changed to sibling");
            } else if (isSameNonNullContext(newContext, oldParent)) {
                LOGGER.debug("ApplicationContext changed to parent");
            } else if (isSameNonNullContext(oldContext, newParent)) {
                LOGGER.debug("ApplicationContext changed to child");
            } else {
                LOGGER.warn("ApplicationContext changed to unrelated context, possible Bean leak. " +
                            "Run this application in a separate Java VM.");
            }
        }
    }

    /**
     * Callback whenever the Spring Boot application context is initialized; the context
     * of the event becomes the Provider's context.
     */
    @Override
    public void onApplicationEvent(ApplicationContextInitializedEvent event) {
        LOGGER.warn("onApplicationEvent called with {}.", event.getApplicationContext());
        // The event's context replaces whatever setApplicationContext last stored, because both
        // paths share the same slot.
        setApplicationContext(event.getApplicationContext());
    }
}
