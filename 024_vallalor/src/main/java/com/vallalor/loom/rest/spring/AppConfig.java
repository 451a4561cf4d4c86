/*
 * Reads the service's configuration properties into fields and builds from them the beans of the
 * flow processing service: caches, status maps, compilers, query runners, flow services and the
 * Minerva gRPC client. The externalStorage setting chooses between in-memory and Redis
 * implementations for the entity cache, the materialization cache and the status map, and each
 * Redis variant uses the same pool qualifier and database index. Several bean methods call other
 * bean methods directly, and Spring's configuration proxy turns those calls into lookups of the
 * existing singletons. After injection, instanceInitOnce copies flags into static holders.
 * getMinervaClient then builds a parameter map from the fields and the environment and connects to
 * Minerva, retrying on failure.
 */
package com.vallalor.loom.rest.spring;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.flow.IFlowService;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.interceptors.authentication.SecurityHelper;
import com.vallalor.loom.ServiceFactory;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.analyzers.api.runtime.AnalysisQueryExecutor;
import com.vallalor.loom.analyzers.spring.config.LoomLangAppConfig;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.cache.CacheFactory;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.cache.EntityCache;
import com.vallalor.loom.cache.EntityCacheInMemory;
import com.vallalor.loom.cache.EntityCacheInRedis;
import com.vallalor.loom.cache.MaterializationCache;
import com.vallalor.loom.cache.MaterializationCacheInMemory;
import com.vallalor.loom.cache.MaterializationCacheInRedis;
import com.vallalor.loom.cache.policy.LruCachePolicy;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.HyperRepository;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.MaestroRepository;
import com.vallalor.loom.common.OsUtils;
import com.vallalor.loom.common.connections.KeyPairAuthResolver;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.common.spring.config.MaestroCommonAppConfig;
import com.vallalor.loom.common.telemetry.LoomTelemetryConfig;
import com.vallalor.loom.connection.HyperConnection;
import com.vallalor.loom.crma.service.CrmAnalyticsIntegrationService;
import com.vallalor.loom.crma.service.impl.CrmAnalyticsIntegrationServiceImpl;
import com.vallalor.loom.dataCloud.services.DataCloudIntergrationService;
import com.vallalor.loom.dataCloud.services.impl.DataCloudIntegrationServiceImpl;
import com.vallalor.loom.dataserver.DataServerAdapter;
import com.vallalor.loom.evaluators.aql.AqlQueryExecutor;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.floweditor.services.drafts.IFlowDraftServiceGrpc;
import com.vallalor.loom.gallery.service.GalleryConnectorService;
import com.vallalor.loom.gallery.service.impl.GalleryConnectorServiceImpl;
import com.vallalor.loom.grpc.IAuthorizationService;
import com.vallalor.loom.grpc.IGroupServiceGrpc;
import com.vallalor.loom.grpc.IProjectService;
import com.vallalor.loom.grpc.ISiteService;
import com.vallalor.loom.grpc.ISiteSettingServiceGrpc;
import com.vallalor.loom.grpc.SiteSettingsServiceGrpc;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.backend.HyperTempDbProvider;
import com.vallalor.loom.lang.backend.RemoteHyperTempDbProvider;
import com.vallalor.loom.lang.backend.TempDbProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.InstanceBasedNodeCompilerFactory;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerRegistry;
import com.vallalor.loom.nativeapi.ConnectivityFeatureFlags;
import com.vallalor.loom.nativeapi.LoomNativeEnvironment;
import com.vallalor.loom.nodeCache.InputNodeCache;
import com.vallalor.loom.nodeCache.InputNodeCacheService;
import com.vallalor.loom.rest.ThreadPoolConfig;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.aspects.ExtendMaestroMdcAspect;
import com.vallalor.loom.rest.authentication.IAuthenticationService;
import com.vallalor.loom.rest.impl.DesktopIntegrationService;
import com.vallalor.loom.rest.impl.FlowAttachmentStatusService;
import com.vallalor.loom.rest.impl.LicensingContext;
import com.vallalor.loom.rest.impl.LocaleService;
import com.vallalor.loom.rest.impl.MemoryMonitorService;
import com.vallalor.loom.rest.impl.PerfRecordingServiceImpl;
import com.vallalor.loom.rest.impl.QuerySessionService;
import com.vallalor.loom.rest.resources.InputUnionResource;
import com.vallalor.loom.rest.runtime.StatusMap;
import com.vallalor.loom.rest.runtime.StatusMapInMemory;
import com.vallalor.loom.rest.runtime.StatusMapInRedis;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.rest.services.FlowExecutorService;
import com.vallalor.loom.rest.services.FlowOperationService;
import com.vallalor.loom.rest.services.IDesktopIntegrationService;
import com.vallalor.loom.rest.services.ILocaleService;
import com.vallalor.loom.rest.services.IOAuthService;
import com.vallalor.loom.rest.services.IQuerySessionService;
import com.vallalor.loom.rest.services.MruFlowService;
import com.vallalor.loom.rest.services.PerfRecordingService;
import com.vallalor.loom.rest.services.StatusService;
import com.vallalor.loom.rest.services.TelemetryService;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.loom.runtime.AqlRunnerFactory;
import com.vallalor.loom.runtime.AqlRunnerImpl;
import com.vallalor.loom.runtime.AqlRunnerProvider;
import com.vallalor.loom.runtime.Evaluator;
import com.vallalor.loom.runtime.ScalingThreadPoolExecutorAsync;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.semanticservice.MaestroSemanticServiceFactory;
import com.vallalor.loom.vizportal.DatasourcePublisher;
import com.vallalor.maestro.vizportal.TableauServerAuthUtil;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.spring.config.TableauServerAppConfig;
import com.vallalor.maestro.common.HttpClientUtils;
import com.vallalor.minerva.grpc.MinervaClient;
import com.vallalor.minerva.lifecycle.MinervaStartupParams;
import com.elverel.cepp.javasdk.recorders.CeppEventLoggingRecorder;
import com.elverel.cepp.javasdk.recorders.CeppEventLoggingRecorderConfig;
import com.elverel.cepp.javasdk.recorders.ICeppEventRecorder;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.system.ApplicationPid;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableAspectJAutoProxy
@Import({LoomLangAppConfig.class, TableauServerAppConfig.class, MaestroCommonAppConfig.class})
@EnableConfigurationProperties({MaestroAppConfigurationProperties.class})
public class AppConfig {
    // Compared case-insensitively with processType to recognise the flow editor process. That
    // match disables the input union resource, makes isFlowEditor true and, together with SaaS,
    // makes the Hyper connection transient.
    public static final String FLOWEDITOR_PROCESS_TYPE_STR = "floweditor";
    // Qualifier under which repositoryPath() publishes the decoded repository Path, so injection
    // points can ask for that bean by this key.
    public static final String REPOSITORY_PATH_KEY = "REPOSITORY_PATH";
    private static final Logger logger = LoggerFactory.getLogger(AppConfig.class);
    // Together with RETRY_DELAY_MS this bounds connectMinervaClient. Ten failing attempts sleep
    // only between attempts, which gives 9 × 30000 ms = 270 s of waiting before the
    // ExecutionException is thrown.
    private static final int MAX_RETRIES = 10;
    private static final long RETRY_DELAY_MS = 30000L;
    private static final String TAB_TCP_LOCALHOST_URL = "tab.tcp://localhost:%s";
    // Message for the default branches of the storage switches; the %s receives the
    // externalStorage value that was not matched.
    private final String invalidExternalStorageMsg = "externalStorage flag value '%s' is not valid";
    private static final String DEFAULT_WORKING_DIR = ".";
    // Generated once when the class is loaded and sent to Minerva as
    // minerva.service_authentication.token. The value therefore stays the same for the life of the
    // JVM and changes on every restart.
    private static final String AUTHENTICATION_TOKEN = UUID.randomUUID().toString();
    // Also copied into HttpClientUtils at startup and into the Minerva parameters in both the
    // spawn and the connect branch, so one setting governs the JVM's HTTP clients and Minerva
    // alike.
    @Value("${security.client.encrypted_channel_required:false}")
    private boolean encryptedChannelRequired;
    @Value("${security.client.tls_hostname_validation:true}")
    private boolean tlsHostnameValidation;
    @Value("${security.client.prepengine.encrypted_channel_disabled:false}")
    private boolean prepengineEncryptedChannelDisabled;
    @Value("${security.client.flowminerva.encrypted_channel_disabled:false}")
    private boolean flowminervaEncryptedChannelDisabled;
    // Together with isColumboEnabled this decides getGRPCServiceName: per-service names are
    // returned only when this is true and Columbo is false.
    @Value("${ServiceDiscoveryFromConfiguration.enabled:false}")
    private boolean isServiceDiscoverConfigEnabled;
    @Value("${features.Columbo:false}")
    private boolean isColumboEnabled;
    @Value("${features.BridgeInHyperforce:false}")
    private boolean isBridgeInHyperforce;
    @Value("${service.registry.directory:}")
    private String serviceRegistryDir;
    @Value("${loom.repositorypath:}")
    private String repositoryPath;
    // This property and the cache settings below have no default, so each must be defined for the
    // context to start. They size and schedule the LruCachePolicy of the in-memory materialization
    // cache.
    @Value("${maestro.enable_cache_eviction}")
    private boolean enableCacheEviction;
    @Value("${maestro.cache_size_limit}")
    private long cacheSizeLimit;

    @Value("${maestro.cache_eviction_schedule_delay_in_ms}")
    private long cacheEvictionScheduleDelayInMs;
    @Value("${maestro.cache_eviction_schedule_period_in_ms}")
    private long cacheEvictionSchedulePeriodInMs;
    @Value("${maestro.enable_cache_entry_tombstone}")
    private boolean enableCacheEntryTombstone;
    // Given to StatusMapInMemory both for the orchestrator and for IN_MEMORY storage; the Redis
    // status map is built without it.
    @Value("${maestro.stale_time}")
    private long staleTime;

    // Passed to both getStatusService and getFlowAttachmentStatusService, so the two services
    // apply the same row limit.
    @Value("${maestro.row_limit}")
    private long rowLimit;

    @Value("${maestro.flow_orchestrator_polling_status_period_ms}")
    private int orchestratorPollingStatusPeriod;

    @Value("${maestro.flow_orchestrator_core_pool_size}")
    private int orchestratorCorePoolSize;

    @Value("${maestro.flow_orchestrator_max_pool_size}")
    private int orchestratorMaxPoolSize;

    @Value("${maestro.flow_orchestrator_waiting_queue_size}")
    private int orchestratorWaitingQueueSize;

    @Value("${maestro.attachment_generation.flow_orchestrator_core_pool_size}")
    private int attachmentGenerationOrchestratorCorePoolSize;

    @Value("${maestro.require_authenticated_user_for_flow_run_user}")
    private boolean requireAuthenticatedUserForFlowRunUser;

    // Marks the orchestrator process. It disables VizportalAdaptor, forces an in-memory status
    // map, makes isFlowOrchestrator and isServer true, and is passed to DatasourcePublisher and
    // TableauServerAuthUtil.
    @Value("${maestro.register_flow_orchestration_beans}")
    private boolean registerFlowOrchestrationBeans;

    @Value("${maestro.data_role_cache.enabled:true}")
    private boolean dataRoleCacheEnabled;

    @Value("${maestro.publish_datasource_retry_times:3}")
    private int publishDatasourceRetryTimes;

    @Value("${purge_directories.frequency_s}")
    private long purgeTempDirectoryFrequencyInSecond;

    @Value("${purge_directories.expiry_s}")
    private long purgeTempDirectoryExpirationInSecond;

    @Value("${maestro.log_flow_operation_timings}")
    private boolean logFlowOperationTimings;

    // Any non-empty value turns useRemoteHyper on. The temp database provider then becomes the
    // remote one, and a spawned Minerva is pointed at Hyper on localhost at this port instead of
    // spawning its own Hyper.
    @Value("${hyper.port:}")
    private String hyperPort;
    @Value("${hyper.connection.init_user:}")
    private String hyperUser;
    @Value("${hyper.connection.init_password:}")
    private String hyperPassword;

    @Value("${maestro.server_bin_path:}")
    private String serverBinPath;

    @Value("${native_api.protocolserver.exe_path:}")
    private String protocolServerExePath;

    @Value("${ext.service_version:}")
    private String flowProcessorVersion;

    @Value("${service.crashdump.dir:}")
    private String crashdumpPath;

    @Value("${service.crashdump.temp.dir:}")
    private String crashdumpTempPath;

    // Empty by default. generateMinervaStartupParams treats an empty value as the desktop case,
    // and the value floweditor in any letter case marks the flow editor process.
    @Value("${process_type:}")
    private String processType;

    @Value("${flowprocessor.log.dir:}")
    private String flowprocessorLogDir;

    @Value("${flowprocessor.repository.dir:}")
    private String repositoryDir;

    @Value("${checklicense.app:}")
    private String checkLicenseApp;

    @Value("${licensing.file:}")
    private String licensingFile;

    @Value("${licensing.app.lmreread:}")
    private String licensingAppLmreread;

    @Value("${native_api.logid:}")
    private String nativeApiLogId;

    @Value("${flowprocessor.native_api.log.detail:}")
    private String nativeApiLogDetail;

    @Value("${flowprocessor.native_api.log.level:}")
    private String nativeApiLogLevel;

    // Kept as strings because they are only copied verbatim into Minerva's startup parameters.
    @Value("${maestro.tabminerva.log.rotate:true}")
    private String logRotate;

    @Value("${maestro.tabminerva.log.rotate_interval:86400}")
    private String logRotateInterval;

    @Value("${maestro.tabminerva.max_inbound_message_size:33554432}")
    private int grpcMaxInboundMessageSize;

    @Value("${minerva.GRPC_ARG_KEEPALIVE_TIME_MS:300000}")
    private int queryServiceKeepAliveTimeMs;

    @Value("${minerva.GRPC_ARG_KEEPALIVE_TIMEOUT_MS:900000}")
    private int queryServiceKeepAliveTimeOutMs;

    @Value("${minerva.use_grpc_helper_auth:false}")
    private boolean useGrpcHelperAuth;

    @Value("${server.ssl.key-store-password:}")
    private String keystorePassword;

    @Value("${server.ssl.native-key-store:}")
    private String nativeKeyStore;

    @Value("${server.ssl.native-root-certificate:}")
    private String nativeRootCertificate;

    @Value("${server.ssl.key-strength:2048}")
    private int encryptionKeyStrength;

    // Held as text and parsed with Integer.parseInt only when Minerva is spawned, so a non-numeric
    // value fails at that point with NumberFormatException.
    @Value("${flowprocessor_0.tabminerva.port:0}")
    private String tabMinervaPort;

    @Value("${flowprocessor.tabminerva.disableencryption:false}")
    private boolean tabMinervaDisableEncryption;

    @Value("${flowprocessor.tabminerva.retrystartup:10}")
    private int maxTabMinervaStartupRetries;

    // Controls event recording, QuerySessionService, the saas.enabled parameter sent to Minerva
    // and, with the flow editor process type, the transient Hyper connection.
    @Value("${saas.enabled:false}")
    private boolean isSaas;

    @Value("${flowprocessor.webdatasources.dir:}")
    private String webDatasourcesDir;

    @Value("${service.app.mode:}")
    private String serviceAppMode;

    @Value("${native_api.check_interval_seconds:}")
    private String srmCheckIntervalSeconds;

    @Value("${native_api.resource_manager_port:}")
    private String srmPort;

    @Value("${native_api.cpu_limit_enabled:true}")
    private boolean srmCpuLimitEnabled;

    @Value("${native_api.cpu_limit_percentage:}")
    private String srmCpuLimitPercentage;

    @Value("${native_api.cpu_limit_max_duration_minutes:}")
    private String srmCpuLimitMaxDurationMinutes;

    @Value("${native_api.cpu_limit_write_mini_dump:true}")
    private boolean srmCpuLimitWriteMiniDump;

    @Value("${native_api.memory_limit_enabled:true}")
    private boolean srmMemoryLimitEnabled;

    @Value("${native_api.memory_limit_per_process_gb:}")
    private String srmMemoryLimitPerProcessGb;

    @Value("${native_api.memory_limit_all_processes_gb:}")
    private String srmMemoryLimitAllProcessesGb;

    @Value("${native_api.memory_limit_write_mini_dump:false}")
    private boolean srmMemoryLimitWriteMiniDump;

    @Value("${native_api.memory_limit_enable_full_dump:false}")
    private boolean srmMemoryLimitEnableFullDump;

    @Value("${native_api.logging_multiple:}")
    private String srmLoggingMultiple;

    @Value("${native_api.initial_delay_seconds:}")
    private String srmInitialDelaySeconds;

    @Value("${native_api.local_domain.dir:}")
    private String localDomainDir;

    // Used only when startTabMinerva is false, together with externalTabMinervaHost, to reach an
    // already running Minerva. The host is also sent as minerva.service_name.
    @Value("${flowminerva.port:-1}")
    private int externalTabMinervaPort;
    @Value("${flowminerva.host:localhost}")
    private String externalTabMinervaHost;

    // Chooses between the two branches of generateMinervaStartupParams: true spawns Minerva
    // locally with the full parameter set, false connects to externalTabMinervaHost and
    // externalTabMinervaPort.
    @Value("${maestro.start_prep_service:true}")
    private boolean startTabMinerva;

    // Spring binds the text to an enum constant by name, so only IN_MEMORY and REDIS bind. The
    // value selects the entity cache, materialization cache, status map and input node cache
    // implementations.
    @Value("${maestro.floweditor.externalStorage:IN_MEMORY}")
    private ExternalStorage externalStorage;

    // Redis database index shared by every Redis-backed cache and map created here and by the
    // input node cache.
    @Value("${redis.database.flow_editor:1}")
    private int redisDatabase;

    // This switch and the three after it can be overridden at run time, through checkParameter, by
    // an environment variable or property of the same camel-case name. useLogicalQueryProtobuf has
    // no such override.
    @Value("${maestro.query.useJaxbSerialization:false}")
    private boolean useJaxbSerialization;

    @Value("${maestro.query.useCompression:false}")
    private boolean useQueryCompression;

    @Value("${maestro.query.useLogicalQueryProtobuf:true}")
    private boolean useLogicalQueryProtobuf;

    @Value("${maestro.query.retrySerializationOnFailure:true}")
    private boolean retrySerializationOnFailure;

    @Value("${maestro.query.collectSerializationMetrics:false}")
    private boolean collectSerializationMetrics;

    @Value("${maestro.floweditor.psUpdatesHwm:false}")
    private boolean psUpdatesHwm;

    @Value("${java.io.tmpdir:}")
    private String serviceTempDir;

    @Value("${flowprocessor.output.database_allowed:true}")
    private boolean writeToDatabaseAllowed;

    @Value("${maestro.output.write_to_mssql_using_runas:false}")
    private boolean writeToMsSqlUsingRunAsEnabled;

    // Reads the same saas.enabled key as isSaas, so the two fields always hold the same value;
    // isWriteToMsSqlUsingRunAsEnabled reads this one.
    @Value("${saas.enabled:false}")
    private boolean isTableauCloud;

    @Value("${native_api.datasource_runas_principal:}")
    private String dataSourceRunAsPrincipal;

    @Value("${native_api.datasource_runas_keytab_path:}")
    private String dataSourceRunAsKeytabPath;

    @Value("${features.RunAsAuthLinux:false}")
    private boolean runAsAuthLinux;

    @Value("${internal.replaceConductorFilesWithSymlinks:false}")
    private boolean replaceFilesWithSymlinks;

    @Value("${maestro.multi_session_validation.enabled:false}")
    private boolean isMultiSessionValidationEnabled;

    @Value("${maestro.sessionmanagement.enabled:false}")
    private boolean isSessionManagementEnabled;

    @Value("${maestro.tabminerva.log.truncate_size_mb:128}")
    private String logTruncateSizeMB;

    @Value("${maestro.materializationCache.heartBeatIntervalInMs:1000}")
    private int materializationCacheHeartBeatIntervalInMs;

    @Value("${maestro.materializationCache.heartBeatRetry:100}")
    private int materializationCacheHeartBeatRetry;

    @Value("${maestro.materializationCache.heartBeatExpirationInMs:600000}")
    private int materializationCacheHeartBeatExpirationInMs;

    // Wrapper types with empty defaults, so an unset property reaches ThreadPoolConfig as null.
    // getAsyncPool then reads the values through its OrDefault accessors.
    @Value("${maestro.coreThreadCount:}")
    private Integer coreThreadCount;

    @Value("${maestro.maxThreadCount:}")
    private Integer maxThreadCount;

    @Value("${maestro.coreThreadKeepAliveInMs:}")
    private Long coreThreadKeepAliveInMs;

    // Bound on the work queue handed to ScalingThreadPoolExecutorAsync; unlike the thread counts
    // it always has a value, 8192 unless configured.
    @Value("${maestro.maxThreadPoolQueue:8192}")
    private int maxThreadPoolQueue;

    @Value("${maestro.maxQueryThreadCount:}")
    private Integer maxQueryThreadCount;

    @Value("${maestro.cacheServerWaitInMinutes:20}")
    private int cacheServerWaitInMinutes;

    @Value("${features.MaestroFlowEditingServerV1:false}")
    private boolean maestroFlowEditingServerV1;

    @Value("${AllowGrpcSecretOff:false}")
    private boolean allowGrpcSecretOff;

    @Value("${maestro.minerva.get_latest_access_token.enabled:false}")
    private boolean getLatestAccessTokenEnabled;

    @Value("${maestro.documentservice.publish_flow_extract_keychain:false}")
    private boolean publishFlowExtractKeychain;

    @Value("${maestro.perfrecording.enable:false}")
    private boolean enableMaestroPerfRecording;

    @Value("${maestro.vizportal.publishing.port:80}")
    private int publishPort;

    @Value("${maestro.isHyperforceEnvironment:false}")
    private boolean isHyperforceEnvironment;

    // Filled in by the getConnectionService bean method and returned by the no-argument getter,
    // which yields null until Spring has created that bean.
    ConnectionService connectionService;

    @Autowired
    private Environment env;

    @Autowired
    private MaestroAppConfigurationProperties appConfigurationProperties;

    // Optional, so it stays null when no pool bean with this qualifier exists. instanceInitOnce
    // passes it to InputNodeCache regardless, together with a flag saying whether Redis storage is
    // selected.
    @Autowired(required = false)
    @Qualifier("jedisPoolWithLoggingAndTTL")
    private JedisPoolWithLogging jedisPoolWithLogging;

    @Value("${native_api.use_jdbc:}")
    private String useJdbc;

    @Value("${native_api.jdbc_server_debug:false}")
    private boolean jdbcServerDebug;

    @Value("${maestro.memory_monitor.enable_native_memory_collection:false}")
    private boolean enableNativeMemoryCollection;

    @Value("${maestro.memory_monitor.enable_heap_dump_collection:false}")
    private boolean enableHeapDumpCollection;

    // Parsed through a SpEL call to Float.parseFloat. The property has no default, and a
    // non-numeric value fails the injection.
    @Value("#{T(Float).parseFloat('${maestro.memory_monitor.memory_threshold_percent}')}")
    private float memoryThresholdPercent;

    // Declared static so Spring can create this post-processor before the configuration instance,
    // whose @Value placeholders it resolves.
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    // Runs once after the fields are injected and copies settings into static holders used across
    // the process. These cover HTTP channel security, whether VizportalAdaptor is enabled (off in
    // the orchestrator), the data role cache, and the input node cache every caller shares.
    @PostConstruct
    public void instanceInitOnce() {

        HttpClientUtils.setEncryptedChannelRequired(encryptedChannelRequired);
        HttpClientUtils.setPrepengineEncryptedChannelDisabled(prepengineEncryptedChannelDisabled);
        HttpClientUtils.setTlsHostnameValidation(tlsHostnameValidation);

        VizportalAdaptor.setEnabled(!registerFlowOrchestrationBeans);
        MaestroSemanticServiceFactory.setDataRoleCacheEnabled(dataRoleCacheEnabled);

        // The flow editor process does not serve the Input Union Resource.
        if(processType.equalsIgnoreCase(FLOWEDITOR_PROCESS_TYPE_STR)) {
            InputUnionResource.disable();
        }

        // The third argument is true only for REDIS storage; with IN_MEMORY the pool passed here
        // may be null.
        InputNodeCacheService.setInputNodeCache(
            new InputNodeCache(
                jedisPoolWithLogging,
                redisDatabase,
                externalStorage.equals(ExternalStorage.REDIS)
            )
        );

        logger.info("ServiceDiscoveryFromConfiguration: {}, Columbo: {}, service registry: {}", new Object[]{isServiceDiscoverConfigEnabled, isColumboEnabled, serviceRegistryDir});

    }

    public boolean replaceFilesWithSymlinks() {
        return replaceFilesWithSymlinks;
    }

    /**
     * @return The repository path used to store flows and other assets
     * @throws UnsupportedEncodingException The character encoding is not
     *                                      supported
     */
    @SuppressWarnings("SpringJavaAutowiredMembersInspection")
    @Bean
    @Qualifier(REPOSITORY_PATH_KEY)
    @Scope("singleton")
    public java.nio.file.Path repositoryPath() throws UnsupportedEncodingException {
        // The configured text is URL-decoded as UTF-8 before the Path is built, so My%20Flows
        // becomes My Flows. As with URLDecoder in general, a plus sign also becomes a space. The
        // empty default yields an empty relative Path.
        return Paths.get(URLDecoder.decode(repositoryPath, StandardCharsets.UTF_8.name()));
    }

    // Lazy, so the recorder is only built on first injection. Recording and the online flag both
    // follow isSaas, and I/O errors raised while logging events are suppressed.
    @Lazy
    @Bean
    public ICeppEventRecorder ceppEventRecorder() {
        CeppEventLoggingRecorderConfig config = CeppEventLoggingRecorderConfig.builder().ioErrorSuppressionEnabled(true)
                .recordingEnabled(isSaas).tableauOnline(isSaas).build();

        return CeppEventLoggingRecorder.builder().config(config).build();
    }

    // The per-class executor map starts empty and is owned by the returned
    // ScalingThreadPoolExecutorAsync. The core and maximum thread counts and the keep-alive come
    // from ThreadPoolConfig, and maxQueryThreadsOrDefault is only logged here, not passed on.
    @Bean
    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    public AsyncRunner getAsyncPool() {
        ConcurrentMap<Class<?>, ThreadPoolExecutor> threadPoolMap =
                new ConcurrentHashMap<>();
        ThreadPoolConfig threadPoolConfig = getThreadPoolConfig();
        logger.info("Core thread: {}, Max thread: {}, Max query thread: {}, thread Keepalive: {}", threadPoolConfig.coreThreadsOrDefault(),
                threadPoolConfig.maxThreadsOrDefault(), threadPoolConfig.maxQueryThreadsOrDefault(), threadPoolConfig.keepAliveTimeOrDefault());
        return new ScalingThreadPoolExecutorAsync(threadPoolMap,
                threadPoolConfig.coreThreadsOrDefault(), threadPoolConfig.maxThreadsOrDefault(),
                threadPoolConfig.keepAliveTimeOrDefault(), maxThreadPoolQueue);
    }

    // Also called from getCachingMaterializationManager; the configuration proxy makes both calls
    // return the same bean. The remote provider is keyed by the local database path, while the
    // other case uses the shared HyperTempDbProvider instance.
    @Bean
    public TempDbProvider getTempDbProvider() {
        return useRemoteHyper()
                ? RemoteHyperTempDbProvider.getInstance(LoomNativeEnvironment.getLocalDatabasePath())
                : HyperTempDbProvider.INSTANCE;
    }

    /**
     * Creates the appropriate type of EntityCache based on the externalStorage flag.
     */
    @Bean
    public EntityCache getEntityCache(
        @Qualifier("jedisPoolWithLoggingAndTTL") JedisPoolWithLogging jedisPool
    ) {

        // IN_MEMORY needs no pool, while REDIS uses the qualified pool and redisDatabase, so the
        // Redis entities live in the same database index as the other Redis-backed stores here.
        switch (externalStorage) {
            case IN_MEMORY:
                return new EntityCacheInMemory();

            case REDIS:
                return new EntityCacheInRedis(jedisPool, redisDatabase);

            default:
                throw new RuntimeException(String.format(
                    invalidExternalStorageMsg,
                    externalStorage
                ));
        }
    }

    /**
     * Creates the appropriate type of MaterializationCache implementation based on the externalStorage flag.
     */
    @Bean
    public MaterializationCache getMaterializationCache(
        @Qualifier("jedisPoolWithLoggingAndTTL") JedisPoolWithLogging jedisPool
    ) {
        // IN_MEMORY wraps an LRU policy built from the five cache fields (size limit, schedule
        // delay, period, eviction and tombstone switches). REDIS passes the heartbeat interval,
        // retry count and expiration, which default to 1000 ms, 100 and 600000 ms.
        MaterializationCache materializationCache = null;

        switch (externalStorage) {
            case IN_MEMORY:
                materializationCache = new MaterializationCacheInMemory(
                    new LruCachePolicy(
                        cacheSizeLimit,
                        cacheEvictionScheduleDelayInMs,
                        cacheEvictionSchedulePeriodInMs,
                        enableCacheEviction,
                        enableCacheEntryTombstone
                    )
                );
                break;
            case REDIS:
                materializationCache = new MaterializationCacheInRedis(
                    jedisPool,
                    redisDatabase,
                    materializationCacheHeartBeatIntervalInMs,
                    materializationCacheHeartBeatRetry,
                    materializationCacheHeartBeatExpirationInMs
                );
                break;
            default:
                throw new RuntimeException(String.format(
                    invalidExternalStorageMsg,
                    externalStorage
                ));
        }

        return materializationCache;
    }

    // Publishes the injected materialization cache through the static CacheFactory before building
    // the manager, so code reading CacheFactory sees the very instance the manager uses.
    // getTempDbProvider() here returns the existing bean through the proxy rather than a second
    // provider.
    @Bean
    public CachingMaterializationManager getCachingMaterializationManager(
        MaterializationCache materializationCache,
        EntityCache entityCache
    ) {
        CacheFactory.setMaterializationCache(materializationCache);
        return new CachingMaterializationManager(
            getTempDbProvider(),
            materializationCache,
            entityCache
        );
    }

    // Remote mode is chosen purely by the presence of hyper.port; whitespace-only text still
    // counts as set, since only null and empty are tested.
    private boolean useRemoteHyper() {
        return !Strings.isNullOrEmpty(hyperPort);
    }

    @Bean
    public ExtendMaestroMdcAspect extendMaestroMdcAspect() {
        return new ExtendMaestroMdcAspect();
    }

    // Besides returning the service, stores it in the connectionService field so the no-argument
    // getConnectionService can hand it out later.
    @Bean
    public ConnectionService getConnectionService(
            @Nonnull RelativePathResolverFactory relativePathResolverFactory,
            @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory,
            @Nonnull ErrorSanitizer errorSanitizer,
            @Nonnull KeyPairAuthResolver keyPairAuthResolver
            ) {
        connectionService = ServiceFactory.createConnectionService(
                relativePathResolverFactory, encryptionKeyRetrieverFactory, errorSanitizer, keyPairAuthResolver);
        return connectionService;
    }

    @Bean
    public MruFlowService getMruFlowService() {
        return ServiceFactory.createMruFlowService();
    }

    @Bean
    public PerfRecordingService getPerfRecordingService() {
        return new PerfRecordingServiceImpl();
    }

    // The AsyncRunner and runner provider come from getAsyncPool and getAvailableRunners, so
    // analysis queries share the thread pool and runner set with the Evaluator.
    @Bean
    public AnalysisQueryExecutor getAnalysisQueryExecutor(
            AsyncRunner aqlQueryRunnerPool,
            Provider<Entity, AqlRunner> availableRunners
    ) {
        return new AqlQueryExecutor(aqlQueryRunnerPool, availableRunners);
    }

    // Returns the compiler LoomCompiler exposes statically, so the bean and any direct static
    // users share one ExpressionCompiler.
    @Bean
    public ExpressionCompiler getFederationCompiler() {
        return LoomCompiler.getFederationCompiler();
    }

    // getFederationCompiler and getSamplingLimitConfig go through the configuration proxy, so the
    // compiler receives the same ExpressionCompiler and SamplingLimits beans that are injected
    // elsewhere.
    @Bean
    public LoomCompiler getLoomCompiler(
        NodeCompilerFactory nodeCompilerFactory
    ) {
        return new LoomCompiler(getFederationCompiler(), nodeCompilerFactory, getSamplingLimitConfig());
    }

    // The orchestrator check comes before the storage switch. For example,
    // registerFlowOrchestrationBeans true with REDIS storage still yields StatusMapInMemory, and
    // the Redis pool is then unused.
    @Bean
    public StatusMap getStatusMap(
        @Qualifier("jedisPoolWithLoggingAndTTL") JedisPoolWithLogging jedisPool
    ) {
        // Do not use Redis Status Map for orchestrator.
        if(registerFlowOrchestrationBeans) {
            return new StatusMapInMemory(staleTime);
        }

        switch (externalStorage) {
            case IN_MEMORY:
                return new StatusMapInMemory(staleTime);

            case REDIS:
                return new StatusMapInRedis(jedisPool, redisDatabase);

            default:
                throw new RuntimeException(String.format(
                    invalidExternalStorageMsg,
                    externalStorage
                ));
        }
    }

    // Primary makes this the bean chosen whenever more than one StatusService candidate matches an
    // injection point.
    @Bean
    @Primary
    public StatusService getStatusService(
        StatusMap statusMap,
        ErrorSanitizer errorSanitizer,
        MaterializationCache materializationCache
    ) {
        return ServiceFactory.createStatusService(
            rowLimit,
            logFlowOperationTimings,
            statusMap,
            errorSanitizer,
            materializationCache);
    }

    // Receives the same row limit, timing flag, status map, sanitizer and materialization cache as
    // getStatusService, so the two services read one shared state.
    @Bean
    public FlowAttachmentStatusService getFlowAttachmentStatusService(
        StatusMap statusMap,
        ErrorSanitizer errorSanitizer,
        MaterializationCache materializationCache
    ) {
        return ServiceFactory.createFlowAttachmentStatusService(
            rowLimit,
            logFlowOperationTimings,
            statusMap,
            errorSanitizer,
            materializationCache);
    }

    @Bean
    public TelemetryService getTelemetryService(LicensingContext licensingContext) {
        return ServiceFactory.createTelemetryService(licensingContext);
    }


    // The maximum sampling row count comes from the bound application settings rather than an
    // @Value field.
    @Bean
    public SamplingLimits getSamplingLimitConfig() {
        return new SamplingLimits(appConfigurationProperties.getAppSettings().getSamplingMaxRowLimit());
    }


    // The StatusService parameter resolves to the Primary bean from getStatusService.
    @Bean
    public FlowExecutorService getFlowExecutorService(
        LoomEngine loomEngine,
        StatusService statusService,
        SamplingLimits samplingLimits,
        ErrorSanitizer errorSanitizer
    ) {
        return ServiceFactory.createFlowExecutorService(loomEngine, statusService, samplingLimits, errorSanitizer);
    }

    // requireAuthenticatedUserForFlowRunUser is the only setting from this class passed here; the
    // rest are beans.
    @Bean
    public FlowOperationService getFlowOperationService(
        LoomCompiler compiler,
        FlowExecutorService flowExecutorService,
        TelemetryService telemetryService,
        DataServerAdapter dataServerAdapter,
        VizportalAdaptorFactory vizportalAdaptorFactory,
        ErrorSanitizer errorSanitizer,
        @Nonnull RelativePathResolverFactory relativePathResolverFactory,
        @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory
    ) {
        return ServiceFactory.createFlowOperationService(
            compiler,
            flowExecutorService,
            telemetryService,
            dataServerAdapter,
            vizportalAdaptorFactory,
            errorSanitizer,
            relativePathResolverFactory,
            encryptionKeyRetrieverFactory,
            requireAuthenticatedUserForFlowRunUser);
    }

    // One Dropwizard MetricRegistry for the context, so every component that injects it reports
    // into the same set of metrics.
    @Bean
    public MetricRegistry getMetricsRegistry() {
        return new MetricRegistry();
    }

    @Bean
    public RestTemplateBuilder restTemplateBuilder() {
        return new RestTemplateBuilder();
    }

    /**
     * The JSON mapper of the REST routes (StaticAssetsConfig): flow documents as the document
     * loader writes them, and the Guava multimaps of the function and flow metadata responses.
     */
    @Bean
    public ObjectMapper objectMapper() {
        // copy() gives an independent Jackson mapper with the document loader's settings, so
        // registering the Guava module here leaves LoomLoader.OBJECT_MAPPER itself unchanged.
        return LoomLoader.OBJECT_MAPPER.copy().registerModule(new GuavaModule());
    }

    // Built from the restTemplateBuilder bean above, so any builder customisation applies to the
    // template that the analytics integration service receives.
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        return builder.build();
    }

    @Bean
    public CrmAnalyticsIntegrationService getCrmAnalyticsIntegrationService(
        SalesforceCredentialsProvider credentialsProvider,
        RestTemplate restTemplate
    ) {
        return new CrmAnalyticsIntegrationServiceImpl(credentialsProvider, restTemplate);
    }

    @Bean
    public DataCloudIntergrationService getDataCloudIntergrationService(
        SalesforceCredentialsProvider credentialsProvider
    ) {
        return new DataCloudIntegrationServiceImpl(credentialsProvider);
    }

    @Bean
    public GalleryConnectorService getGalleryConnectorService() {
        return new GalleryConnectorServiceImpl();
    }

    // Retries default to 3 and the publishing port to 80. The encrypted-channel flags passed are
    // the same ones copied into HttpClientUtils at startup.
    @Bean
    public DatasourcePublisher getDatasourcePublisher(
        TableauServerAuthUtil tableauServerAuthUtil) {
        return new DatasourcePublisher(registerFlowOrchestrationBeans,
            publishDatasourceRetryTimes, tableauServerAuthUtil, encryptedChannelRequired,
            prepengineEncryptedChannelDisabled, isHyperforceEnvironment, publishPort);
    }

    // The service name comes from getGRPCServiceName(IFlowService.class). It is flowservice only
    // when service discovery from configuration is on and Columbo is off, and monolith_grpc
    // otherwise.
    @Bean
    public TableauServerAuthUtil getTableauServerAuthUtil(ProxyClientFactory proxyClientFactory) {
        return new TableauServerAuthUtil(
            proxyClientFactory,
            registerFlowOrchestrationBeans,
            getGRPCServiceName(IFlowService.class)
        );
    }

    // Every parameter is a bean defined in this class or its imports, so the Evaluator shares the
    // thread pool, runner provider, compilers and sampling limits with the other services.
    @Bean
    public Evaluator getEvaluator(
        ExpressionCompiler expressionCompiler,
        NodeCompilerFactory nodeCompilerFactory,
        AsyncRunner executorAsyncPool,
        DatasourcePublisher datasourcePublisher,
        Provider<Entity, AqlRunner> availableRunners,
        SamplingLimits samplingLimits,
        CrmAnalyticsIntegrationService crmAnalyticsIntegrationService,
        DataCloudIntergrationService dataCloudIntergrationService,
        GalleryConnectorService galleryConnectorService) {
        return new Evaluator(
                availableRunners,
                executorAsyncPool,
                expressionCompiler,
                nodeCompilerFactory,
                datasourcePublisher,
                samplingLimits,
                crmAnalyticsIntegrationService,
                dataCloudIntergrationService,
                galleryConnectorService);
    }

    // Wraps every AqlRunnerFactory bean Spring finds, plus the default runner. The call to
    // getDefaultAqlRunner() goes through the configuration proxy, so the default is the singleton
    // bean, not a fresh runner.
    @Bean
    @Scope("singleton")
    public Provider<Entity, AqlRunner> getAvailableRunners(
            @Autowired
                    List<AqlRunnerFactory> aqlRunnerFactories) {
        return new AqlRunnerProvider(aqlRunnerFactories, getDefaultAqlRunner());
    }

    // Copies the static registry into a new map, then applies each dynamic map in list order. A
    // later registration for the same class replaces an earlier or static one, and the static
    // registry itself is not modified.
    @Bean
    @Scope("singleton")
    @SuppressWarnings("unchecked")
    public NodeCompilerFactory nodeCompilerFactory(
            @Autowired List<Map<Class<?>, NodeCompilerFactory>> dynamicRegistrations) {
        Map<Class<?>, NodeCompilerFactory> registrations = new HashMap<>(NodeCompilerRegistry.getStaticCompilerFactories());

        dynamicRegistrations.forEach(registrations::putAll);

        return new InstanceBasedNodeCompilerFactory(registrations);
    }

    // These four wrappers apply checkParameter to each serialization switch, using the field name
    // as the override key.
    private boolean useJaxb() {
        return checkParameter(useJaxbSerialization, "useJaxbSerialization");
    }

    private boolean compressQueries() {
        return checkParameter(useQueryCompression, "useQueryCompression");
    }

    private boolean collectQuerySerializationMetrics() {
        return checkParameter(collectSerializationMetrics, "collectSerializationMetrics");
    }

    private boolean retryQuerySerialization() {
        return checkParameter(retrySerializationOnFailure, "retrySerializationOnFailure");
    }

    // Only true or false in any case count as overrides. For example, useQueryCompression=TRUE in
    // the environment returns true over a configured false, while a value of yes is ignored and
    // the configured value is returned.
    private boolean checkParameter(boolean param, String envVar) {
        String override = OsUtils.lookupEnvOrProp(envVar);
        if (override != null && override.equalsIgnoreCase("true")) {
            logger.warn("Command line override of " + envVar + " set to true.");
            return true;
        }
        if (override != null && override.equalsIgnoreCase("false")) {
            logger.warn("Command line override of " + envVar + " set to false.");
            return false;
        }
        return param;
    }

    // JAXB excludes the other options. With jaxb and compress both true, compression is forced off
    // and metrics are forced off too, while the retry and logical-protobuf settings pass through
    // unchanged.
    @Bean
    @Scope("singleton")
    protected AqlRunner getDefaultAqlRunner() {
        boolean jaxb = useJaxb();
        boolean compress = compressQueries();
        boolean retry = retryQuerySerialization();
        boolean getSerializationMetrics = collectQuerySerializationMetrics();

        if (jaxb) {
            logger.info("Using JAXB serialization for queries.");
            if (compress) {
                logger.warn(
                        "Query compression is requested coincident with JAXB serialization.  Disabling query compression.");
                compress = false;
            }
            if (getSerializationMetrics) {
                logger.warn(
                        "Query serialization metrics is not available when using JAXB serialization.  Disabling the colleciton of serialization metrics.");
                getSerializationMetrics = false;
            }
        }
        if (!compress) {
            logger.info("Query compression is disabled.");
        }
        if (getSerializationMetrics) {
            logger.info("Collecting query serialization metrics.");
        }

        return new AqlRunnerImpl(jaxb, compress, retry, getSerializationMetrics, useLogicalQueryProtobuf);
    }

    @Bean
    public IDesktopIntegrationService getDesktopIntegrationService() {
        return new DesktopIntegrationService();
    }

    @Bean
    public IOAuthService getOAuthService() {
        return ServiceFactory.createOAuthService();
    }

    @Bean
    public ILocaleService getLocaleService() {
        return new LocaleService();
    }

    // Only the thread name prefix is set, so the remaining ThreadPoolTaskScheduler defaults apply,
    // including a pool of one thread.
    @Bean
    @Qualifier("purgeTempDirectoryServiceScheduler")
    public ThreadPoolTaskScheduler getPurgeTempDirectoryServiceScheduler() {
        ThreadPoolTaskScheduler t = new ThreadPoolTaskScheduler();
        t.setThreadNamePrefix("scheduled-purge-temp-directory-");
        return t;
    }

    // The process type and SaaS flag are handed to the query session service together with the
    // first-request initializer.
    @Bean
    public IQuerySessionService getQuerySessionService(PostFirstRequestInitializer postFirstRequestInitializer, IFeatureFlagService featureFlagService) {
        return new QuerySessionService(processType, isSaas, postFirstRequestInitializer, featureFlagService);
    }

    /**
     * Constructs the Minerva QueryService gRPC client on the main thread.
     *
     * @return The Minerva Client to interact with the QueryService.
     */
    @Bean(destroyMethod = "")
    public MinervaClient getMinervaClient(
            AppLifecycle appLifecycle,
            PrepAppContext appContext,
            StartupTimingsCollection startupTimings,
            SecurityHelper securityHelper
    ) throws InterruptedException, ExecutionException, IOException {
        // An empty destroyMethod stops Spring from inferring a close or shutdown method on the
        // client at context shutdown. The language comes from the app settings' text locale.
        String language = getTextLocale();

        logger.info("Initializing Minerva client on the main thread");

        return AppConfig.this.initMinervaClient(appLifecycle, appContext, language, startupTimings, securityHelper);
    }

    // Read from the bound application settings on every call, not cached in a field.
    public String getTextLocale() {
        return appConfigurationProperties.getAppSettings().getTextLocale();
    }


    // Exposes the process-wide StartupTimingsCollection instance as a bean, so initMinervaClient
    // and other injectors record into the same collection.
    @Bean
    public StartupTimingsCollection getStartupTimings() {
        return StartupTimingsCollection.getInstance();
    }

    public String getFlowProcessorVersion() {
        return flowProcessorVersion;
    }

    public int getOrchestratorPollingStatusPeriod() {
        return orchestratorPollingStatusPeriod;
    }

    public int getOrchestratorCorePoolSize() { return orchestratorCorePoolSize; }

    public int getOrchestratorMaxPoolSize() { return orchestratorMaxPoolSize; }

    public int getOrchestratorWaitingQueueSize() { return orchestratorWaitingQueueSize; }

    public int getAttachmentGenerationOrchestratorCorePoolSize() { return attachmentGenerationOrchestratorCorePoolSize; }

    public long getPurgeTempDirectoryFrequencyInSecond() {
        return purgeTempDirectoryFrequencyInSecond;
    }

    public long getPurgeTempDirectoryExpirationInSecond() {
        return purgeTempDirectoryExpirationInSecond;
    }

    // Logs on every call, and generateMinervaStartupParams calls this getter and the host getter
    // once each when connecting to an external Minerva.
    public int getExternalTabMinervaPort() {
        logger.info("Minerva Port: {}", externalTabMinervaPort);
        return externalTabMinervaPort;
    }

    public String getExternalTabMinervaHost() {
        logger.info("Minerva Host: {}", externalTabMinervaHost);
        return externalTabMinervaHost;
    }

    public int getGrpcMaxInboundMessageSize() {
        return grpcMaxInboundMessageSize;
    }

    public boolean isWriteToDatabaseAllowed() {
        return writeToDatabaseAllowed;
    }

    // In the cloud this is always false whatever the property says; elsewhere it follows
    // maestro.output.write_to_mssql_using_runas.
    public boolean isWriteToMsSqlUsingRunAsEnabled(){
        return !isTableauCloud() && writeToMsSqlUsingRunAsEnabled;
    }

    public boolean isTableauCloud() {
        return isTableauCloud;
    }

    // Same case-insensitive comparison that instanceInitOnce and initMinervaClient use, so all
    // three agree on which process is the flow editor.
    public boolean isFlowEditor() {
        return processType.equalsIgnoreCase(FLOWEDITOR_PROCESS_TYPE_STR);
    }
    public boolean isFlowOrchestrator() {
        return registerFlowOrchestrationBeans;
    }

    // True for the orchestrator or the flow editor. When false, initMinervaClient initializes the
    // compiler's Hyper functions at startup.
    public boolean isServer() {
        return isFlowOrchestrator() || isFlowEditor();
    }

    public ExternalStorage getExternalStorage() {
        return externalStorage;
    }

    // Returns null until the getConnectionService bean method has run.
    public ConnectionService getConnectionService() {
        return connectionService;
    }

    public boolean isPublishFlowExtractKeychainEnabled() {
        return publishFlowExtractKeychain;
    }

    public boolean isEncryptedChannelRequired() {
        return encryptedChannelRequired;
    }

    public boolean isPrepengineEncryptedChannelDisabled() {
        return prepengineEncryptedChannelDisabled;
    }

    public boolean isHyperforceEnvironment() { return isHyperforceEnvironment; }

    // Created only when maestro.memory_monitor.enabled equals true. The threshold property is
    // still injected into this class either way, so it must be defined even when the monitor is
    // off.
    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.memory_monitor.enabled", expected = "true")
    public MemoryMonitorService getMemoryMonitorService() {
        logger.info("maestro.memory_monitor.enable_native_memory_collection: {}", enableNativeMemoryCollection);
        logger.info("maestro.memory_monitor.enable_heap_dump_collection: {}", enableHeapDumpCollection);
        logger.info("maestro.memory_monitor.memory_threshold_percent: {}", memoryThresholdPercent);
        return new MemoryMonitorService(enableHeapDumpCollection, enableNativeMemoryCollection, memoryThresholdPercent);
    }

    // Passes the nullable thread settings through unchanged; defaults are applied inside
    // ThreadPoolConfig.
    private ThreadPoolConfig getThreadPoolConfig() {
        return new ThreadPoolConfig(coreThreadCount, maxThreadCount, maxQueryThreadCount, coreThreadKeepAliveInMs);
    }

    /**
     * Initializes the Minerva client, attempting to connect up to MAX_RETRIES times with
     * RETRY_DELAY_MS between attempts.
     *
     * @param language The language set to be used for Minerva
     *
     * @return The Minerva Client to interact with the QueryService.
     * @throws ExecutionException if the Minerva client fails to initialize after MAX_RETRIES attempts.
     */
    private MinervaClient connectMinervaClient(String language, AppLifecycle appLifecycle, SecurityHelper securityHelper, ApplicationPid pid) throws InterruptedException, ExecutionException, IOException {
        MinervaStartupParams startupParams = generateMinervaStartupParams(language, appLifecycle, securityHelper, pid);
        // MinervaClient.getInstance returns the shared client. The same startupParams object is
        // reused on every attempt, so parameter generation, including the removal of a leftover
        // database file, happens once per connect. An interrupt during the sleep propagates and
        // ends the retries.
        MinervaClient minervaClient = MinervaClient.getInstance();

        int attempts = 0;
        while (attempts < MAX_RETRIES) {
            try {
                minervaClient.init(startupParams);

                logger.info("Created a connection for minerva api");
                return minervaClient;
            } catch (Exception e) {
                attempts++;
                logger.error("Failed to initialize Minerva client. Attempt " + attempts + " of " + MAX_RETRIES, e);
                if (attempts >= MAX_RETRIES) {
                    throw new ExecutionException("Failed to initialize Minerva client after " + MAX_RETRIES + " attempts", e);
                }
                logger.info("Next Attempt in {} milliseconds.", RETRY_DELAY_MS);
                Thread.sleep(RETRY_DELAY_MS);
            }
        }

        logger.info("Created a connection for minerva api");
        return minervaClient;
    }

    // Builds the parameters in one of two branches chosen by startTabMinerva, then adds the
    // settings common to both. Spawning also records native startup on appLifecycle, and that is
    // done here, before any connection attempt.
    @VisibleForTesting
    public MinervaStartupParams generateMinervaStartupParams(String language, AppLifecycle appLifecycle, SecurityHelper securityHelper, ApplicationPid pid) throws IOException {
        MinervaStartupParams startupParams = new MinervaStartupParams();
        // Spawn branch: Minerva is started locally on tabMinervaPort, and Hyper is either reached
        // remotely or spawned as well.
        if (startTabMinerva) {
            startupParams.spawnMinerva = true;
            startupParams.port = Integer.parseInt(tabMinervaPort);

            // Remote Hyper: Minerva gets the localhost URL, the init credentials and an executable
            // path two levels below serverBinPath, and no Hyper is spawned.
            if (useRemoteHyper()) {
                String hyperUrl =  String.format(TAB_TCP_LOCALHOST_URL, hyperPort);
                logger.info("Connecting to remote hyper instance at {}", hyperUrl);
                startupParams.serverParameters.put("hyper.url", hyperUrl);
                startupParams.serverParameters.put("hyper.connection.init_user", hyperUser);
                startupParams.serverParameters.put("hyper.connection.init_password", hyperPassword);
                startupParams.serverParameters.put("hyper.exe_path", Paths.get(serverBinPath, "dummy", "dummy").toString());
            } else {
                // The named-pipes flag is the negation of HyperRepository.useTcp(), so TCP gives
                // false.
                startupParams.spawnHyper = true;
                // Tell the spawned Hyper whether to use named pipes or TCP.
                startupParams.serverParameters.put("features.Hyper_TDEUseNamedPipes",
                        HyperRepository.useTcp()?"false":"true");
                // Any existing file at the local database path is deleted before Hyper is given
                // that directory. If the path is a non-empty directory, Files.delete throws and
                // the IOException propagates out of bean creation.
                java.nio.file.Path dbFile = Paths.get(LoomNativeEnvironment.getLocalDatabasePath()).toAbsolutePath();
                if (Files.exists(dbFile)) {
                    logger.info("Attempting to delete database file {}", LoomNativeEnvironment.getLocalDatabasePath());
                    Files.delete(dbFile);
                }
                startupParams.serverParameters.put("hyper.database_dir", LoomNativeEnvironment.getLocalDatabasePath());
            }

            // Resource-manager settings are copied as text, so an unset property is sent as an
            // empty string.
            startupParams.serverParameters.put("native_api.check_interval_seconds", srmCheckIntervalSeconds);
            startupParams.serverParameters.put("native_api.resource_manager_port", srmPort);
            startupParams.serverParameters.put("native_api.cpu_limit_percentage", srmCpuLimitPercentage);
            startupParams.serverParameters.put("native_api.cpu_limit_max_duration_minutes", srmCpuLimitMaxDurationMinutes);
            startupParams.serverParameters.put("native_api.memory_limit_per_process_gb", srmMemoryLimitPerProcessGb);
            startupParams.serverParameters.put("native_api.memory_limit_all_processes_gb", srmMemoryLimitAllProcessesGb);
            startupParams.serverParameters.put("native_api.logging_multiple", srmLoggingMultiple);
            startupParams.serverParameters.put("native_api.initial_delay_seconds", srmInitialDelaySeconds);

            // The boolean resource-manager switches are sent as the strings true or false.
            startupParams.serverParameters.put("native_api.cpu_limit_enabled", Boolean.toString(srmCpuLimitEnabled));
            startupParams.serverParameters.put("native_api.cpu_limit_write_mini_dump", Boolean.toString(srmCpuLimitWriteMiniDump));
            startupParams.serverParameters.put("native_api.memory_limit_enabled", Boolean.toString(srmMemoryLimitEnabled));
            startupParams.serverParameters.put("native_api.memory_limit_write_mini_dump", Boolean.toString(srmMemoryLimitWriteMiniDump));
            startupParams.serverParameters.put("native_api.memory_limit_enable_full_dump", Boolean.toString(srmMemoryLimitEnableFullDump));

            startupParams.serverParameters.put("minerva.default.working.dir", DEFAULT_WORKING_DIR);
            startupParams.serverParameters.put("minerva.user.language", language);
            startupParams.serverParameters.put("minerva.repository.language", MaestroRepository.getRepositoryLanguage());
            startupParams.serverParameters.put("service.crashdump.dir", crashdumpPath);
            startupParams.serverParameters.put("service.crashdump.temp.dir", crashdumpTempPath);
            startupParams.serverParameters.put("process_type", processType);
            startupParams.serverParameters.put("flowprocessor.log.dir", flowprocessorLogDir);
            startupParams.serverParameters.put("checklicense.app", checkLicenseApp);
            startupParams.serverParameters.put("licensing.file", licensingFile);
            startupParams.serverParameters.put("licensing.app.lmreread", licensingAppLmreread);
            startupParams.serverParameters.put("service.app.mode", serviceAppMode);
            startupParams.serverParameters.put("native_api.logid", nativeApiLogId);
            startupParams.serverParameters.put("flowprocessor.native_api.log.detail", nativeApiLogDetail);
            startupParams.serverParameters.put("flowprocessor.native_api.log.level", nativeApiLogLevel);
            startupParams.serverParameters.put("log.rotate", logRotate);
            startupParams.serverParameters.put("log.rotate_interval", logRotateInterval);
            startupParams.serverParameters.put("native_api.protocolserver.exe_path", protocolServerExePath);
            startupParams.serverParameters.put("saas.enabled", Boolean.toString(isSaas));
            startupParams.serverParameters.put("features.OAuthService", "true");
            startupParams.serverParameters.put("native_api.datasource_runas_principal", dataSourceRunAsPrincipal);
            startupParams.serverParameters.put("native_api.datasource_runas_keytab_path", dataSourceRunAsKeytabPath);
            startupParams.serverParameters.put("features.RunAsAuthLinux", Boolean.toString(runAsAuthLinux));
            startupParams.serverParameters.put("log.truncate_size_mb", logTruncateSizeMB);
            startupParams.serverParameters.put("UseJdbc", useJdbc);
            startupParams.serverParameters.put("JdbcServerDebug", Boolean.toString(jdbcServerDebug));

            // These three flags go to every spawned Minerva, whether desktop or server; the
            // server-only flags are added below.
            addFeatureFlagToStartupParams("QueryPipeline_DedupeTempTables", startupParams);
            addFeatureFlagToStartupParams("FlowMinerva_SupportBridgeResolution", startupParams);
            addFeatureFlagToStartupParams("inDatabaseProcessingEnabled", startupParams);

            // An empty processType is the desktop case: only the repository directory is added,
            // and no securityHelper is attached.
            if (processType.isEmpty()) {
                // Desktop only
                startupParams.serverParameters.put("minerva.desktop.repository.dir", MaestroRepository.getLocation());
            } else {
                // Server processes attach the security helper and send the gRPC helper auth choice
                // and the repository location under a flowprocessor key.
                logger.info("Using grpc helpers header auth: {}", useGrpcHelperAuth);
                startupParams.securityHelper = securityHelper;
                startupParams.serverParameters.put("minerva.use_grpc_helper_auth", String.valueOf(useGrpcHelperAuth));

                startupParams.serverParameters.put("minerva.flowprocessor.repository.dir", MaestroRepository.getLocation());

                addFeatureFlagToStartupParams("SingleUseRefreshToken", startupParams);
                addFeatureFlagToStartupParams("BoxOAuthServiceOnServer", startupParams);
                addFeatureFlagToStartupParams("FlowMinerva_SupportBridgeResolutionOAuth", startupParams);

                logger.info(String.format("conductor-bridge-configuration-passthrough: FlowMinerva_SupportBridgeResolution %s | FlowMinerva_SupportBridgeResolutionOAuth %s | isBridgeInHyperforce %s"
                    , Boolean.toString(FeatureFlags.isFeatureFlagEnabled("FlowMinerva_SupportBridgeResolution"))
                    , Boolean.toString(FeatureFlags.isFeatureFlagEnabled("FlowMinerva_SupportBridgeResolutionOAuth"))
                    , isBridgeInHyperforce)
                );

                // With the codegen flag on, every connectivity flag is sent. Otherwise only the
                // rollback subset is sent, the two named flags plus any name ending in
                // DriverRollback, so FooDriverRollback passes the filter and FooDriver does not.
                if (FeatureFlags.isFeatureFlagEnabled("PrepConductorCodegenConnectivityFlags")) {
                    addFeatureFlagsSetToStartupParams(ConnectivityFeatureFlags.getAllFlags(), startupParams);
                } else {
                    Set<String> rollbackFlags = ConnectivityFeatureFlags.getAllFlags().stream()
                            .filter(flagName -> flagName.equals("KeepUsing25ClouderaDriver") ||
                                    flagName.equals("RedshiftDriverFallbackV1") ||
                                    flagName.endsWith("DriverRollback"))
                            .collect(Collectors.toSet());
                    addFeatureFlagsSetToStartupParams(rollbackFlags, startupParams);
                }
            }

            // The parent pid, the JVM-wide token and the inverted encryption switch are added for
            // desktop and server alike.
            startupParams.serverParameters.put("minerva.parent_pid", pid.toString());
            startupParams.serverParameters.put("minerva.service_authentication.token", AUTHENTICATION_TOKEN);
            startupParams.serverParameters.put("minerva.encryption.enable",  tabMinervaDisableEncryption ? "false":"true");

            // Added after every earlier put, so a pass-through property, app option or native
            // feature with the same key replaces the value set above. For example,
            // loom.appoption.process_type would override process_type.
            startupParams.serverParameters.putAll(createAdditionalStartupParams(appLifecycle));

            // Put after the additional parameters, so these two values cannot be overridden by
            // them; the channel to a spawned Minerva is always marked unencrypted here.
            startupParams.serverParameters.put("security.client.flowminerva.encrypted_channel_disabled", "true");
            startupParams.serverParameters.put("native_api.local_domain.dir", localDomainDir);

            // Records on the shared lifecycle that native processes were started and where the
            // Hyper database lives.
            appLifecycle.isNativeStarted = true;
            appLifecycle.hyperDatabaseDir = LoomNativeEnvironment.getLocalDatabasePath();
        } else {
            // Connect branch: Minerva is reached at the configured host and port, with the
            // encrypted-channel setting taken from flowminervaEncryptedChannelDisabled.
            startupParams.host = getExternalTabMinervaHost();
            startupParams.port = getExternalTabMinervaPort();

            logger.info("Using grpc helpers header auth: {}", useGrpcHelperAuth);
            startupParams.securityHelper = securityHelper;
            startupParams.serverParameters.put("minerva.use_grpc_helper_auth", String.valueOf(useGrpcHelperAuth));
            startupParams.serverParameters.put("security.client.flowminerva.encrypted_channel_disabled", String.valueOf(flowminervaEncryptedChannelDisabled));
            startupParams.serverParameters.put("minerva.service_name", getExternalTabMinervaHost());
        }

        // Applied in both branches: channel security, the maximum inbound message size and the
        // keep-alive timings.
        startupParams.serverParameters.put("security.client.encrypted_channel_required", String.valueOf(encryptedChannelRequired));
        startupParams.serverParameters.put("security.client.tls_hostname_validation", String.valueOf(tlsHostnameValidation));
        startupParams.messageSize = getGrpcMaxInboundMessageSize();
        startupParams.keepAliveMs = queryServiceKeepAliveTimeMs;
        startupParams.keepAliveTimeoutMs = queryServiceKeepAliveTimeOutMs;

        return startupParams;
    }

    // The order matters. The repository location is set before the parameters are built because
    // they read MaestroRepository.getLocation(). The certificate checks fail fast before any
    // connection attempt, and the startup timings bracket the connect.
    private MinervaClient initMinervaClient(AppLifecycle appLifecycle, PrepAppContext appContext, String language, StartupTimingsCollection startupTimings, SecurityHelper securityHelper) throws InterruptedException, ExecutionException, IOException {
        startupTimings.addTiming(StartupTimings.nativeApiStarting);

        MaestroRepository.setLocation(repositoryDir);

        // Transient Hyper connections are used only for the SaaS flow editor; every other
        // combination keeps the default.
        boolean useTransient = isSaas && processType.equalsIgnoreCase(FLOWEDITOR_PROCESS_TYPE_STR);
        HyperConnection.useTransient(useTransient);
        logger.info("Using hyper database {}. IsTransient {}", LoomNativeEnvironment.getLocalDatabasePath(), useTransient);

        // When both the keystore and the root certificate paths are configured, each must exist or
        // startup stops with a RuntimeException. If either is empty, Minerva is left to generate
        // the keystore.
        if (!tabMinervaDisableEncryption) {
            if (Strings.isNullOrEmpty(nativeRootCertificate) || Strings.isNullOrEmpty(nativeKeyStore)) {
                logger.info("Expecting tabminerva to generate keystore.");
            } else {
                if (!Files.exists(Paths.get(nativeKeyStore))) {
                    throw new RuntimeException("Trust store " + nativeKeyStore + " could not be found.");
                }
                if (!Files.exists(Paths.get(nativeRootCertificate))) {
                    throw new RuntimeException("Root certificate " + nativeRootCertificate + " could not be found.");
                }
            }
        } else {
            logger.info("Encryption between JVM and tabminerva is disabled.");
        }
        // The JVM's own pid, sent as minerva.parent_pid when Minerva is spawned.
        ApplicationPid pid = new ApplicationPid();
        logger.info("Minerva client will use language {}", language);
        logger.info("Minerva client will use port: {}", srmPort);
        MinervaClient minervaClient = connectMinervaClient(language, appLifecycle, securityHelper, pid);
        logger.debug("Minerva client is initialized.");
        startupTimings.addTiming(StartupTimings.nativeApiReady);

        // Outside server mode, the compiler's functions are initialized on startup.
        if(!isServer()) {
            // Runs only after connectMinervaClient has returned, so the functions are read once
            // Minerva is initialized.
            logger.info("Initializing functions for Loom Compiler on startup.");
            LoomCompiler.initializeExpressionCompilerWithHyperFunctions(appContext.getFlowEditSession());
        }
        return minervaClient;
    }

    // Assembles the parameters that generateMinervaStartupParams merges last: fixed feature
    // switches, telemetry, selected server properties, app options and native features. Later puts
    // replace earlier ones with the same key.
    private Map<String, String> createAdditionalStartupParams(AppLifecycle appLifecycle) {
        Map<String, String> additionalParams = new HashMap<>();

        additionalParams.put("features.MaestroFlowEditingServerV1", String.valueOf(maestroFlowEditingServerV1));

        additionalParams.put("AllowGrpcSecretOff", String.valueOf(allowGrpcSecretOff));

        // Set the telemetry config
        LoomTelemetryConfig telemetryConfig = appLifecycle.getTelemetryConfig("", "");
        // The same telemetry value is sent under two keys, so Minerva's telemetry and the product
        // usage app option stay in step.
        Boolean telemetryEnabled = telemetryConfig.isTelemetryEnabled;
        additionalParams.put("minerva.telemetry.enabled", telemetryEnabled.toString());
        additionalParams.put("appoption.ProductUsageTelemetryEnabled", telemetryEnabled.toString());

        // Pass-thru specific config values from Tableau Server
        Set<String> serverConfigPassThru = new HashSet<>();
        serverConfigPassThru.add("vizqlserver.local.dir");
        serverConfigPassThru.add("vizqlserver.webdatasources.dir");
        serverConfigPassThru.add("features.AtrForServerV1");
        serverConfigPassThru.add("serverauthorizationtorun.enabled");
        serverConfigPassThru.add("activationservice_0.port");
        serverConfigPassThru.add("worker0.activationservice_0.port");
        serverConfigPassThru.add("activationservice.host");
        serverConfigPassThru.add("discovery.cluster.activationservice.instance0.host");
        serverConfigPassThru.add("discovery.cluster.activationservice.instance0.port.primary");
        serverConfigPassThru.add("grpc.request.secret");
        serverConfigPassThru.add("grpc.response.secret");

        serverConfigPassThru.add("tabadminagent.columbo.port");
        serverConfigPassThru.add("minerva.use_grpc_service_discovery");
        serverConfigPassThru.add("ServiceDiscoveryFromConfiguration.enabled");
        serverConfigPassThru.add("config.service_discovery.dir");
        serverConfigPassThru.add("DNSSERVICEDISCOVERY_ENABLED");

        serverConfigPassThru.add("minerva.ActivityAndResourceTracingEnabled");

        serverConfigPassThru.add("native_api.connect_plugins_path");

        serverConfigPassThru.add("hyper.query_total_time_limit");

        serverConfigPassThru.add("native_api.terminate_on_excessive_memory_usage");

        // Preference for Database Connectors
        serverConfigPassThru.add("features.PreferJDBCforPresto");
        serverConfigPassThru.add("features.PreferJDBCforPostgreSQL");

        // BigQuery Connector Options
        serverConfigPassThru.add("native_api.big_query_max_upload_size_mb");
        serverConfigPassThru.add("native_api.big_query_batch_upload_enabled");

        // Netezza Connector Options
        serverConfigPassThru.add("native_api.enable_netezza_connector");

        // Composite Connector Options
        serverConfigPassThru.add("native_api.enable_composite_connector");

        // Snowflake PrivateLink Options
        serverConfigPassThru.add("native_api.enable_snowflake_privatelink_on_server");

        // Server OAuth client ID and secret
        // Google Drive
        serverConfigPassThru.add("oauth.google.client_id");
        serverConfigPassThru.add("oauth.google.client_secret");
        serverConfigPassThru.add("oauth.google.redirect_uri");
        // Salesforce
        serverConfigPassThru.add("oauth.salesforce.client_id");
        serverConfigPassThru.add("oauth.salesforce.client_secret");
        serverConfigPassThru.add("oauth.salesforce.redirect_uri");
        serverConfigPassThru.add("oauth.salesforce.server_base_url");
        // Azure
        serverConfigPassThru.add("oauth.azuredatalake_storage_gen2.client_id");
        serverConfigPassThru.add("oauth.azuredatalake_storage_gen2.client_secret");
        serverConfigPassThru.add("oauth.azuredatalake_storage_gen2.redirect_uri");
        // Slack
        serverConfigPassThru.add("oauth.slack.client_id");
        serverConfigPassThru.add("oauth.slack.client_secret");
        serverConfigPassThru.add("oauth.slack.redirect_uri");
        serverConfigPassThru.add("oauth.slack.scopes");
        // Box
        serverConfigPassThru.add("oauth.box.client_id");
        serverConfigPassThru.add("oauth.box.client_secret");
        serverConfigPassThru.add("oauth.box.redirect_uri");
        // Dropbox
        serverConfigPassThru.add("oauth.dropbox.client_id");
        serverConfigPassThru.add("oauth.dropbox.client_secret");
        serverConfigPassThru.add("oauth.dropbox.redirect_uri");
        // Default OAuth client info
        serverConfigPassThru.add("oauth.config.default_redirect_uri");
        serverConfigPassThru.add("oauth.snowflake.clients");
        serverConfigPassThru.add("oauth.config.clients");

        serverConfigPassThru.add("features.BridgeInHyperforce");

        // Copy over the pass-through values that are set in the environment.
        for (String serverConfigName : serverConfigPassThru) {
            // Only properties that resolve to a value are copied. An absent key is left out
            // entirely rather than sent as an empty string.
            String configValue = env.getProperty(serverConfigName);
            if (configValue != null) {
                additionalParams.put(serverConfigName, configValue);
            }
        }

        // Put before the app options and native features, so an app option named
        // minerva.modularDialogUsingAdapter would replace this value.
        additionalParams.put("minerva.modularDialogUsingAdapter", "true");

        // Populate any app options from the environment
        final Map<String, String> appOptions = lookupPropsWithPrefixRemoved("loom.appoption.");
        // App options keep their stripped name as the key, so loom.appoption.Foo=1 becomes Foo=1.
        appOptions.forEach((optionName, optionValue) -> additionalParams.put(String.format("%s", optionName), optionValue));

        // Populate any native features from the environment
        final Map<String, String> nativeFeatures = lookupPropsWithPrefixRemoved("loom.nativeFeature.");
        // Native features gain a features. prefix, so loom.nativeFeature.Foo=true becomes
        // features.Foo=true.
        nativeFeatures.forEach((flagName, flagValue) -> additionalParams.put(String.format("features.%s", flagName), flagValue));

        // Whether Minerva should use a GetLatestAccessToken call
        additionalParams.put("features.Minerva_GetLatestAccessToken", String.valueOf(getLatestAccessTokenEnabled));

        // Indicate whether we should enable perf recording GRPC service
        additionalParams.put("features.PrepPerfRecordingGRPCService", String.valueOf(enableMaestroPerfRecording));

        // The two feature puts after the native-feature loop win over any loom.nativeFeature entry
        // of the same name. For example, loom.nativeFeature.Minerva_GetLatestAccessToken=true is
        // replaced by the configured property value.
        return additionalParams;
    }

    // Scans only enumerable property sources and requires env to be an AbstractEnvironment,
    // otherwise the cast throws. Each value comes from env.getProperty, so a name present in
    // several sources maps to the highest-precedence value. The prefix is then cut off, for
    // example loom.appoption.Foo gives Foo.
    private Map<String, String> lookupPropsWithPrefixRemoved(String prefix) {
        final Map<String, String> propertyMap = new HashMap<>();
        final MutablePropertySources propSrcs = ((AbstractEnvironment) env).getPropertySources();
        StreamSupport.stream(propSrcs.spliterator(), false)
                .filter(propSrc -> propSrc instanceof EnumerablePropertySource)
                .map(propSrc -> ((EnumerablePropertySource<?>) propSrc).getPropertyNames())
                .flatMap(Arrays::stream)
                .filter(propName -> propName.startsWith(prefix))
                .forEach(propName -> {
                    final String propertyValue = env.getProperty(propName);
                    if (propertyValue != null) {
                        final String strippedKey = propName.substring(prefix.length());
                        propertyMap.put(strippedKey, propertyValue);
                    }
                });
        return propertyMap;
    }

    /**
     * Reads a feature flag and passes its value to Minerva as a startup parameter.
     *
     * @param featureFlagName The name of the feature flag.
     * @return the value of the feature flag.
     */
    private boolean addFeatureFlagToStartupParams(String featureFlagName, MinervaStartupParams startupParams) {
        // The flag is stored as features.<name> with the text true or false; the boolean is
        // returned so callers can log it.
        boolean flagValue = FeatureFlags.isFeatureFlagEnabled(featureFlagName);
        startupParams.serverParameters.put(String.format("features.%s", featureFlagName), Boolean.toString(flagValue));
        return flagValue;
    }

    // The log line follows the set's iteration order, for example " | A: true | B: false". For the
    // rollback subset, built with Collectors.toSet, that order is unspecified.
    private void addFeatureFlagsSetToStartupParams(Set<String> featureFlagSet, MinervaStartupParams startupParams) {
        StringBuilder logLine = new StringBuilder();
        featureFlagSet.stream().forEach(featureFlagName -> {
            boolean flagValue = addFeatureFlagToStartupParams(featureFlagName, startupParams);
            logLine.append(String.format(" | %s: %s",featureFlagName, flagValue));
        });
        AppConfig.logger.info(String.format("Feature Flag values bulk set for Minerva %s", logLine));
    }

    // Authentication and authorization always get fixed names. Other interfaces get per-service
    // names only with service discovery from configuration on and Columbo off. For example,
    // IProjectService then gives projectservice, but with Columbo on it gives monolith_grpc, as
    // does any unlisted interface.
    public String getGRPCServiceName(Class<?> interfaceClass) {
        String serviceName;
        if (interfaceClass.equals(IAuthenticationService.class)) {
            serviceName = "authentication";
        } else if (interfaceClass.equals(IAuthorizationService.class)) {
            serviceName = "authorization";
        } else {
            if (isServiceDiscoverConfigEnabled && !isColumboEnabled) {
                if (this.isServiceDiscoverConfigEnabled && (interfaceClass.equals(IFlowDraftServiceGrpc.class) || interfaceClass.equals(IFlowService.class))) {
                    serviceName = "flowservice";
                } else if (interfaceClass.equals(ISiteService.class)) {
                    serviceName = "siteservice";
                } else if (interfaceClass.equals(IProjectService.class)) {
                    serviceName = "projectservice";
                } else if (interfaceClass.equals(ISiteSettingServiceGrpc.class)) {
                    serviceName = "sitesettingservice";
                } else if (interfaceClass.equals(SiteSettingsServiceGrpc.class)) {
                    serviceName = "sitesettingsservice";
                } else if (interfaceClass.equals(IGroupServiceGrpc.class)) {
                    serviceName = "groupservice";
                } else {
                    serviceName = "monolith_grpc";
                }

                return serviceName;
            }

            serviceName = "monolith_grpc";
        }

        return serviceName;
    }

    /**
     * An enum describing the external storage available.
     */
    public enum ExternalStorage {
        /**
         * Default value of maestro.floweditor.externalStorage; selects the in-memory entity cache,
         * the LRU materialization cache and the in-memory status map.
         */
        IN_MEMORY,
        /**
         * Selects the Redis-backed entity cache, materialization cache and status map (the status
         * map only outside the orchestrator), all on redisDatabase.
         */
        REDIS
    }
}
