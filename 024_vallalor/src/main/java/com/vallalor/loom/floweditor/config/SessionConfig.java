/*
 * Wires the flow editor's session layer: a FlowEditSessionService, the store it keeps sessions in,
 * a timeout cleaner, the SessionInfoProvider, and servlet filters that map requests onto sessions.
 * Properties pick the variants: maestro.flow_edit_session.source picks the wsid or drafts service
 * and its matching filter, maestro.floweditor.sessionStorage picks the store and cleaner, and
 * maestro.authentication.multi_tenancy picks the provider. Every store is exposed under the public
 * qualifier, which the service and cleaner beans inject. The nested configurations are inner
 * classes, so they read the outer class's injected settings through their enclosing instance.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.cache.EntityCache;
import com.vallalor.loom.cache.MaterializationCache;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.config.IProductConfig;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.services.drafts.DraftResourceManager;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.floweditor.services.fileUpload.FileUploadService;
import com.vallalor.loom.floweditor.session.DraftToFlowEditSessionMapper;
import com.vallalor.loom.floweditor.session.FlowEditSessionPersistentStoreWithCache;
import com.vallalor.loom.floweditor.session.FlowEditSessionService;
import com.vallalor.loom.floweditor.session.FlowEditSessionStore;
import com.vallalor.loom.floweditor.session.FlowEditSessionStoreInMemory;
import com.vallalor.loom.floweditor.session.FlowEditSessionStoreInPostgres;
import com.vallalor.loom.floweditor.session.FlowEditSessionStoreInRedis;
import com.vallalor.loom.floweditor.session.FlowEditSessionTimeoutCleaner;
import com.vallalor.loom.floweditor.session.FlowEditSessionTimeoutCleanerPostgres;
import com.vallalor.loom.floweditor.session.TelemetryFilter;
import com.vallalor.loom.floweditor.session.TempFileProviderInitFilter;
import com.vallalor.loom.floweditor.session.WorkgroupToFlowEditSessionMapper;
import com.vallalor.loom.floweditor.session.repository.dao.FlowEditSessionDao;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.rest.api.configuration.MockSessionInfoProvider;
import com.vallalor.loom.rest.api.configuration.SessionInfoProvider;
import com.vallalor.loom.rest.api.configuration.WebEditSessionInfoProvider;
import com.vallalor.loom.rest.services.IQuerySessionService;
import com.vallalor.loom.rest.spring.PostFirstRequestInitializer;
import com.vallalor.loom.security.ServerContext;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;

import jakarta.servlet.Filter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * The component scan adds com.vallalor.siteisolation, the package of the ISingleSiteQueryHandler
 * type that both service beans inject.
 */
@Configuration("FlowEditorSessionConfig")
@Conditional(FlowEditorMode.class)
@ComponentScan(basePackages = {
        "com.vallalor.siteisolation",
})
public class SessionConfig {
    // The default of 1800 seconds is 30 minutes; every cleaner receives it as the expiry period.
    @Value("${maestro.sessionmanagement.expirePeriodInSeconds:1800}")
    private long sessionExpirePeriodInSeconds;

    @Value("${maestro.sessionmanagement.reaperScheduleInSeconds:1800}") // 30 mins
    private long sessionReaperScheduleInSeconds;

    @Value("${maestro.sessionmanagement.sessionCleanupPeriodInSeconds:21600}") // 6hr
    private long sessionCleanupPeriodInSeconds;

    @Value("${service.temp.dir:}")
    private String flowEditorServiceTempDir;

    // Default 4; passed to both Redis store beans and the Postgres store, but not to the in-memory
    // store.
    @Value("${maestro.sessionmanagement.maxConcurrentSessionPerUser:4}")
    private int maxConcurrentSessionPerUser;

    // Redis database index for session data, default 1, used by both Redis store beans.
    @Value("${redis.database.flow_editor:1}")
    private int redisDatabase;

    // There is no default, so the property must be set, and Spring binds its text to a
    // SessionStorage constant by name. It therefore has to be IN_MEMORY, REDIS or POSTGRES, the
    // same strings the nested configurations compare against.
    @Value("${maestro.floweditor.sessionStorage}")
    private SessionStorage sessionStorage;

    // Keyed to source wsid; builds the service without a DraftResourceManager.
    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.flow_edit_session.source",
        expected = "wsid"
        )
    public FlowEditSessionService getWsidBasedFlowEditSessionService(
            @Qualifier("public") FlowEditSessionStore flowEditSessionStore,
            SessionInfoProvider sessionInfoProvider,
            MaterializationCache materializationCache,
            EntityCache entityCache,
            DraftsService draftsService,
            FileUploadService fileUploadService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            IQuerySessionService querySessionService,
            PostFirstRequestInitializer postFirstRequestInitializer) {

        return new FlowEditSessionService(flowEditSessionStore,
                sessionInfoProvider,
                materializationCache,
                entityCache,
                draftsService,
                fileUploadService,
                singleSiteQueryHandler,
                querySessionService,
                postFirstRequestInitializer);
    }

    // Keyed to source drafts. The only difference from the wsid bean is the extra
    // DraftResourceManager argument, which selects another FlowEditSessionService constructor.
    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.flow_edit_session.source",
        expected = "drafts"
        )
    public FlowEditSessionService getDraftBasedFlowEditSessionService(
            @Qualifier("public") FlowEditSessionStore flowEditSessionStore,
            SessionInfoProvider sessionInfoProvider,
            MaterializationCache materializationCache,
            EntityCache entityCache,
            DraftsService draftsService,
            DraftResourceManager draftResourceManager,
            FileUploadService fileUploadService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            IQuerySessionService querySessionService,
            PostFirstRequestInitializer postFirstRequestInitializer

    ) {

        FlowEditSessionService flowEditSessionService = new FlowEditSessionService(flowEditSessionStore,
                sessionInfoProvider,
                materializationCache,
                entityCache,
                draftsService,
                draftResourceManager,
                fileUploadService,
                singleSiteQueryHandler,
                querySessionService,
                postFirstRequestInitializer
        );

        return flowEditSessionService;
    }

    // Pairs with the wsid service: the WorkgroupToFlowEditSessionMapper filter wraps the same
    // FlowEditSessionService bean.
    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.flow_edit_session.source",
        expected = "wsid"
        )
    public FilterRegistrationBean getWsidBasedFlowEditSessionFilter(FlowEditSessionService flowEditSessionService) {
        Filter filter = new WorkgroupToFlowEditSessionMapper(flowEditSessionService);
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(filter);
        // Integer.MAX_VALUE is the lowest precedence, so this filter runs after registrations with
        // smaller order values. The telemetry and temp-file filters share the same value, so this
        // number does not order them against each other.
        registration.setOrder(Integer.MAX_VALUE);
        return registration;
    }

    // Drafts counterpart of the filter above, wrapping DraftToFlowEditSessionMapper around the
    // service.
    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.flow_edit_session.source",
        expected = "drafts"
        )
    public FilterRegistrationBean getDraftBasedFlowEditSessionFilter(FlowEditSessionService flowEditSessionService) {
        Filter filter = new DraftToFlowEditSessionMapper(flowEditSessionService);
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(filter);
        registration.setOrder(Integer.MAX_VALUE);
        return registration;
    }

    @Bean
    public NativeApiSingleton getNativeApiSingleton(FlowEditSessionService flowEditSessionService) {
        // Set the processor to make sure as Native API executes, sessions associated with user
        // remains active.
        NativeApiSingleton.setIRefreshSessionOnInstance(session -> flowEditSessionService.refreshSession(session));
        // The callback goes in through a static setter before any instance exists, so it applies
        // to NativeApiSingleton as a whole and captures this service. Taking the service as a
        // parameter makes Spring create it first.
        return new NativeApiSingleton();
    }

    // Registered with no property condition, so it is present in every source and storage mode.
    @Bean
    public FilterRegistrationBean getTelemetryFilter(SessionInfoProvider sessionInfoProvider) {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new TelemetryFilter(sessionInfoProvider));
        registration.setOrder(Integer.MAX_VALUE);
        return registration;
    }

    // Keyed to maestro.sos_temp_file_provider = true; the filter is given the injected
    // FlowRegistryHelper.
    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.sos_temp_file_provider",
        expected = "true"
    )
    public FilterRegistrationBean getTempFileProviderInitFilter(FlowRegistryHelper flowRegistryHelper) {
        Filter filter = new TempFileProviderInitFilter(flowRegistryHelper);
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(filter);
        registration.setOrder(Integer.MAX_VALUE);
        return registration;
    }

    // For POSTGRES storage the cleaner is a FlowEditSessionTimeoutCleanerPostgres, returned
    // through the FlowEditSessionTimeoutCleaner type.
    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.floweditor.sessionStorage", expected = "POSTGRES")
    public class FlowEditSessionReaperPostgresConfig {
        @Bean
        public FlowEditSessionTimeoutCleaner getFlowEditSessionReaper(
                FlowEditSessionService flowEditSessionService,
                @Qualifier("public") FlowEditSessionStore flowEditSessionStore) {
            // The three periods are passed in order as reaper schedule, expiry and cleanup, all in
            // seconds; with the defaults these are 1800, 1800 and 21600.
            return new FlowEditSessionTimeoutCleanerPostgres(flowEditSessionService,
                    flowEditSessionStore,
                    sessionReaperScheduleInSeconds,
                    sessionExpirePeriodInSeconds,
                    sessionCleanupPeriodInSeconds
            );
        }
    }

    // REDIS and IN_MEMORY both build the base FlowEditSessionTimeoutCleaner with identical
    // arguments; only the store injected under public differs.
    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.floweditor.sessionStorage", expected = "REDIS")
    public class FlowEditSessionReaperRedisConfig {
        @Bean
        public FlowEditSessionTimeoutCleaner getFlowEditSessionReaper(
                FlowEditSessionService flowEditSessionService,
                @Qualifier("public") FlowEditSessionStore flowEditSessionStore) {
            return new FlowEditSessionTimeoutCleaner(flowEditSessionService,
                    flowEditSessionStore,
                    sessionReaperScheduleInSeconds,
                    sessionExpirePeriodInSeconds,
                    sessionCleanupPeriodInSeconds
            );
        }
    }


    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.floweditor.sessionStorage", expected = "IN_MEMORY")
    public class FlowEditSessionReaperInMemoryConfig {
        @Bean
        public FlowEditSessionTimeoutCleaner getFlowEditSessionReaper(
                FlowEditSessionService flowEditSessionService,
                @Qualifier("public") FlowEditSessionStore flowEditSessionStore) {
            return new FlowEditSessionTimeoutCleaner(flowEditSessionService,
                    flowEditSessionStore,
                    sessionReaperScheduleInSeconds,
                    sessionExpirePeriodInSeconds,
                    sessionCleanupPeriodInSeconds
            );
        }
    }

    // Single-store setup for REDIS: the Redis store itself is the public store, capped per user by
    // maxConcurrentSessionPerUser.
    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.floweditor.sessionStorage", expected = "REDIS")
    public class FlowEditSessionStoreInRedisConfig {

        @Bean
        @Qualifier("public")
        public FlowEditSessionStore getFlowEditSessionStore(@Autowired JedisPoolWithLogging jedisPool) {
            return new FlowEditSessionStoreInRedis(jedisPool, redisDatabase, maxConcurrentSessionPerUser);
        }

    }

    // The in-memory store takes no pool, database index or per-user cap.
    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.floweditor.sessionStorage", expected = "IN_MEMORY")
    public class FlowEditSessionStoreInMemoryConfig {

        @Bean
        @Qualifier("public")
        public FlowEditSessionStore getFlowEditSessionStore() {
            return new FlowEditSessionStoreInMemory();
        }

    }

    // The constant names must match the expected strings in the nested configurations, because the
    // same property is bound here and compared there.
    public enum SessionStorage {
        IN_MEMORY,
        REDIS,
        POSTGRES
    }

    // For POSTGRES three FlowEditSessionStore beans exist: redis, postgres and the public
    // composite built from the other two.
    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.floweditor.sessionStorage", expected = "POSTGRES")
    public class FlowEditSessionStoreInPostgresConfig {

        @Bean
        @Qualifier("public")
        @Primary
        public FlowEditSessionStore getFlowEditSessionStore(
                @Qualifier("redis") @Autowired FlowEditSessionStore cache,
                @Qualifier("postgres") @Autowired FlowEditSessionStore persistentStore) {
            // The Redis store is passed first, as the cache, and the Postgres store second, as the
            // persistent layer.
            return new FlowEditSessionPersistentStoreWithCache(cache, persistentStore);
        }

        @Bean
        @Qualifier("redis")
        public FlowEditSessionStore getFlowEditSessionStoreRedis(@Autowired JedisPoolWithLogging jedisPool) {
            // Built the same way as the REDIS-mode store, but exposed under the redis qualifier so
            // the composite can inject it.
            return new FlowEditSessionStoreInRedis(jedisPool, redisDatabase, maxConcurrentSessionPerUser);
        }
        @Bean
        @Qualifier("postgres")
        public FlowEditSessionStore getFlowEditSessionStorePostgres(@Autowired FlowEditSessionDao flowEditSessionDao) {
            // Backed by the injected FlowEditSessionDao and the same per-user cap as the Redis
            // store.
            return new FlowEditSessionStoreInPostgres(flowEditSessionDao, maxConcurrentSessionPerUser);
        }

    }

    // For multi_tenancy on, the provider gets the app and server contexts plus a
    // VizportalWebClientApiClient built from IProductConfig. VizportalConfig keys its adaptor
    // factory on the same property.
    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.authentication.multi_tenancy", expected = "on")
    public class MultiTenantSessionConfig {
        @Bean
        public SessionInfoProvider getSessionInfoProvider(
                PrepAppContext appContext,
                ServerContext serverContext,
                IProductConfig productConfig) {
            return new WebEditSessionInfoProvider(appContext,
                    serverContext,
                    new VizportalWebClientApiClient(productConfig)
            );
        }
    }

    // For multi_tenancy mock, a MockSessionInfoProvider is built with no dependencies.
    @Configuration
    @ConditionalOnApplicationProperty(value = "maestro.authentication.multi_tenancy", expected = "mock")
    public class MockSessionConfig {
        @Bean
        public SessionInfoProvider getMockSessionInfoProvider() {
            return new MockSessionInfoProvider();
        }
    }
}
