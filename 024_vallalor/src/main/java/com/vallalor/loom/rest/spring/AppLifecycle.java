/*
 * Prepares process-wide static services when the Spring context starts and tears them down when it
 * closes. start() initializes feature flags, the config source and localization on the startup
 * thread, then starts a thread that configures tracing, analyzers, the proxy selector, the HTTP
 * pool, the row limit and metrics. That thread then resolves build and external versions,
 * configures the telemetry emitter and emits a start event. An exception on that thread ends the
 * process with status 1. stop() emits a stop event, revokes tokens and shuts services down; when
 * native startup is flagged, it also retries deletion of the database path.
 */
package com.vallalor.loom.rest.spring;

import com.codahale.metrics.CsvReporter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.vallalor.config.IConfigSource;
import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.loom.common.ConfigSource;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.common.MaestroRepository;
import com.vallalor.loom.common.OsUtils;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.common.telemetry.LoomEmitter;
import com.vallalor.loom.common.telemetry.LoomTelemetryConfig;
import com.vallalor.loom.common.telemetry.LtApprovedString;
import com.vallalor.loom.common.telemetry.LtEventPayloadEntry;
import com.vallalor.loom.common.telemetry.LtEventSource;
import com.vallalor.loom.common.telemetry.LtEventType;
import com.vallalor.loom.execution.engine.AnalyzerRegistry;
import com.vallalor.loom.nativeapi.LoomNativeEnvironment;
import com.vallalor.loom.nativeapi.presmodels.AppVersionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetAppVersionInfoParamsPresModel;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.rest.services.TelemetryService;
import com.vallalor.loom.semanticservice.MaestroSemanticServiceFactory;
import com.vallalor.loom.vizportal.AccessAndRefreshTokenManager;
import com.vallalor.maestro.common.HttpClientUtils;
import com.vallalor.minerva.grpc.MinervaClient;
import com.elverel.art.ActivityTracer;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/* Setup needed before any requests are handled */
@Component
public class AppLifecycle {
  private static final Logger logger = LoggerFactory.getLogger(AppLifecycle.class);
  /**
   * Number of attempts allowed for the database delete in stop(). Each failed attempt is followed
   * by a 500 ms sleep, so a path that never deletes costs about 10 seconds (20 × 500 ms).
   */
  private static final int DATABASE_DELETE_RETRY_LIMIT = 20;

  @Autowired private MetricRegistry metricRegistry;
  @Lazy @Autowired ConnectionService connectionService;
  @Autowired TelemetryService telemetryService;
  /**
   * Becomes the JVM-wide default ProxySelector in setupProxySelector.
   */
  @Autowired private BypassLocalhostProxySelector bypassLocalhostProxySelector;
  @Autowired private MaestroAppConfigurationProperties maestroAppConfigurationProperties;
  @Autowired private FeatureFlagService featureFlagService;

  /**
   * Stored into the static ConfigSource holder during start(), before the background setup runs.
   */
  @Autowired private IConfigSource getConfigSource;

  /**
   * There is no default, so the placeholder must resolve or the bean cannot be created. The value
   * is copied into DEBUG_MODE_ROW_LIMIT in doSetup only when that system property is unset.
   */
  @Value("${maestro.interactive_mode_row_limit}")
  private Long interactiveModeRowLimit;

  /**
   * The #{null} defaults here and below leave a field null when its property is absent.
   * getTelemetryConfig passes such nulls to the builder unchanged.
   */
  @Value("${maestro.telemetry.config.location:#{null}}")
  @VisibleForTesting
  String telemetryConfigLocation;

  /**
   * Read only for Cli and Desktop sources that have no injected version properties. A null
   * location makes the FileInputStream constructor throw, and getTelemetryBuildVersion turns that
   * into its fallback text.
   */
  @Value("${maestro.telemetry.buildVersion.location:#{null}}")
  @VisibleForTesting
  String telemetryBuildVersionLocation;

  @Value("${shareproductusagedata.enabled:false}")
  @VisibleForTesting
  boolean serverOptInSetting;

  @Value("${saas.pod_uuid:#{null}}")
  @VisibleForTesting
  String tableauPodUuid;

  @Value("${shareproductusagedata.pod.name:#{null}}")
  @VisibleForTesting
  String tableauPodName;

  @Value("${shareproductusagedata.cluster.id:#{null}}")
  @VisibleForTesting
  String clusterId;

  /**
   * Used only as the telemetry config's invalid-context-logged setting; false when the property is
   * absent.
   */
  @Value("${features.EndeavourJavaLogs:false}")
  boolean invalidContextLogged;

  /**
   * Required. LtEventSource.fromEnvironmentName of this value chooses the localization mode, the
   * version source and how the telemetry client is started.
   */
  @Value("${maestro.telemetry.environment.name}")
  @VisibleForTesting
  String telemetryEnvironmentName;

  @Value("${maestro.telemetry.deprecatedEndpoint:#{null}}")
  String deprecatedTelemetryEndpoint;

  @Value("${maestro.telemetry.endeavour.endpoint:#{null}}")
  String endeavourTelemetryEndpoint;

  /**
   * Becomes ActivityTracer's logActivities at the start of doSetup.
   */
  @Value("${maestro.log_art_java:true}")
  boolean logArtJava;

  /**
   * When this and appExternalVersion are both set, determineVersionInfo takes them as is and skips
   * the file and service lookups.
   */
  @Value("${maestro.desktop.app.version.build:#{null}}")
  @VisibleForTesting
  String appBuildVersion;

  @Value("${maestro.desktop.app.version.external:#{null}}")
  @VisibleForTesting
  String appExternalVersion;

  /**
   * The pool sizes below are applied only when this is true. Their defaults are 300 connections in
   * total and 200 per route.
   */
  @Value("${maestro.http.connection.pool.enabled:false}")
  private boolean enableHttpConnectionPool;

  @Value("${maestro.http.connection.pool.maxTotal:300}")
  private int maxTotalHttpPoolSize;

  @Value("${maestro.http.connection.pool.maxPerRouteTotal:200}")
  private int maxPerRouteTotalHttpPoolSize;

  /**
   * Gates the Minerva shutdown and the database deletion in stop(); while it is false, both are
   * skipped.
   */
  boolean isNativeStarted = false;
  /**
   * A null path makes stop() skip the delete on its first loop pass.
   */
  String hyperDatabaseDir = null;

  @PostConstruct
  public void start() {
    logger.info("Starting AppLifecycle");
    // Done on the startup thread, so FeatureFlags and ConfigSource are populated before start()
    // returns.
    setupFeatureFlags(maestroAppConfigurationProperties);
    // Before start() returns too: beans created after this one read localized flow document texts.
    // Non-desktop localization is built from featureFlagService, which FeatureFlags.initialize has
    // just been given.
    setupLocalizationService();

    // Kick off the remaining setup in a separate thread.
    Thread backgroundThread =
        new Thread() {

          @Override
          public void run() {
            try {
              // doSetup runs concurrently with the rest of context startup. Its exceptions cannot
              // reach Spring from this thread, so a failure exits the process instead.
              doSetup();
            } catch (Exception e) {
              logger.error("AppLifecycle initialization failed. Exiting process", e);
              System.exit(1);
            }
          }
        };
    backgroundThread.start();
  }

  /**
   * Teardown order is: stop event, token revocation, HTTP pool, semantic service, analyzers,
   * native resources, temp files. Only the semantic service, Minerva and delete steps catch
   * failures. An exception from any other step ends stop() early and skips everything after it.
   */
  @PreDestroy
  public synchronized void stop() {
    sendAppStopTelemetry();

    // ask to revoke the personal tokens if any present
    AccessAndRefreshTokenManager.getInstance().revokeAccessAndRefreshTokens();
    AccessAndRefreshTokenManager.clear();

    // Close all connections
    HttpClientUtils.shutDownHttpConnectionPool();

    try {
      // A failure is logged by its message only, and teardown continues.
      MaestroSemanticServiceFactory.shutdown();
    } catch (Exception ex) {
      logger.warn("Error shutting down semantic service: " + ex.getMessage());
    }

    AnalyzerRegistry.reset();

    if (this.isNativeStarted) {
      try {
        // Catches Throwable, so even an Error from the native client still lets the database
        // deletion run.
        MinervaClient.getInstance().shutdown();
      } catch (Throwable e) {
        logger.warn("Error shutting down Minerva client", e);
      }

      // Delete the database on shutdown. Deleting may not succeed right away,
      // so retry a few times before failing.
      int retriesRemaining = DATABASE_DELETE_RETRY_LIMIT;
      boolean deleted = false;
      IOException persistentException = null;
      // Example: if the first two attempts throw, retriesRemaining is logged as 19 and then 18,
      // with a 500 ms wait after each. A third, successful attempt sets deleted and breaks out of
      // the loop.
      while (retriesRemaining > 0) {
        retriesRemaining--;
        try {
          // Skip deletion when the path is null
          if (hyperDatabaseDir != null) {
            // deleteIfExists counts a missing path as success. A path the OS refuses to delete
            // throws IOException and causes a retry.
            Files.deleteIfExists(Paths.get(hyperDatabaseDir));
            deleted = true;
            // Resets the pointer to the temp working document so it won't be deleted twice.
            LoomNativeEnvironment.reset();
          }
          break;
        } catch (IOException ex) {
          logger.warn(
              String.format(
                  "Error when trying to delete temp database file. Retries Remaining: %d",
                  retriesRemaining),
              ex);
          persistentException = ex;
          try {
            // An interrupt only cuts this wait short; the loop keeps retrying.
            Thread.currentThread().sleep(500);
          } catch (InterruptedException ex1) {
            logger.warn("Caught interrupted exception waiting to delete database file.", ex1);
          }
        }
      }
      if (!deleted) {
        logger.error("Failed to delete database file {}: {}", hyperDatabaseDir, persistentException.toString());
        logger.error("Exception:", persistentException);
      }
    }

    // Runs whether or not native startup was flagged.
    TempFileProvider.getInstance().shutdown();
    logger.info("Ending AppLifecycle");
  }

  /**
   * Returns the raw injected value, which is null when the property is absent, not the version
   * resolved in doSetup.
   */
  public String getAppBuildVersion() {
    return appBuildVersion;
  }

  public String getAppExternalVersion() {
    return appExternalVersion;
  }

  /**
   * Runs on the background thread started in start(), after localization is set up there.
   * setupTelemetry must come before sendAppStartTelemetry so the emitter has its config before the
   * first event.
   */
  private void doSetup() throws Exception {
    // Double-brace initialization: an anonymous Configuration subclass whose instance initializer
    // sets logActivities.
    ActivityTracer.configure(
        new ActivityTracer.Configuration() {
          {
            logActivities = logArtJava;
          }
        });
    AnalyzerRegistry.init();
    setupProxySelector();

    logger.info("Using maestro.http.connection.pool.enabled: {}", enableHttpConnectionPool);
    if (enableHttpConnectionPool) {
      HttpClientUtils.enableHttpConnectionPool(
          maxTotalHttpPoolSize, maxPerRouteTotalHttpPoolSize);
    }
    // if user hasn't set a system property for row limit in interactive mode,
    // use the configured value
    if (System.getProperty("DEBUG_MODE_ROW_LIMIT") == null
        && interactiveModeRowLimit != null) {
      // Example: with no -DDEBUG_MODE_ROW_LIMIT and a configured limit of 5000, the system
      // property becomes "5000". An explicitly set system property is left untouched.
      System.setProperty(
          "DEBUG_MODE_ROW_LIMIT", interactiveModeRowLimit.toString());
    }

    logger.info("Telemetry config location: " + telemetryConfigLocation);
    logger.info("Telemetry build version location: " + telemetryBuildVersionLocation);
    logger.info("Tableau Server telemetry setting (true/false): " + serverOptInSetting);
    logger.info("Telemetry telemetryEnvironmentName setting: " + telemetryEnvironmentName);
    configureMetrics();

    // The builders act as out-parameters. determineVersionInfo overwrites them only when a source
    // yields a value; otherwise these placeholders reach telemetry.
    StringBuilder buildVersion = new StringBuilder("No build version found.");
    StringBuilder externalVersion = new StringBuilder("No external version found.");
    determineVersionInfo(buildVersion, externalVersion);
    logger.info("Build version: {}, external version: {}", buildVersion, externalVersion);

    setupTelemetry(buildVersion.toString(), externalVersion.toString());
    sendAppStartTelemetry(buildVersion.toString());
  }

  /**
   * setDefault throws SecurityException only when a security manager denies the change, and the
   * previous default then stays in effect.
   */
  private void setupProxySelector() {
    // Sets the default system proxy selector so that requests to local and
    // loopback addresses bypass the system proxy.
    try {
      ProxySelector.setDefault(bypassLocalhostProxySelector);
    } catch (SecurityException e) {
      // This exception is thrown when proxy selector cannot be set due to privileges.
      logger.warn("The proxy selector could not be set. Using default instead.", e);
    }
  }

  private void setupFeatureFlags(MaestroAppConfigurationProperties properties) {
    // Set feature flag configs in the FeatureFlags class
    FeatureFlags.initialize(properties.getFeatureFlags(), featureFlagService);

    ConfigSource.setConfigSource(getConfigSource);
  }

  /**
   * Copies the injected telemetry fields plus the resolved versions into a new config, with the
   * external version used as the current release.
   */
  LoomTelemetryConfig getTelemetryConfig(String buildVersion, String externalVersion) {
    return new LoomTelemetryConfig.Builder()
        .setConfigLocation(telemetryConfigLocation)
        .setTelemetryEnvironmentName(telemetryEnvironmentName)
        .setCurrentRelease(externalVersion)
        .setBuildVersion(buildVersion)
        .setServerOptInSetting(serverOptInSetting)
        .setTableauPodUuid(tableauPodUuid)
        .setTableauPodName(tableauPodName)
        .setClusterId(clusterId)
        .setDeprecatedEndpoint(deprecatedTelemetryEndpoint)
        .setEndeavourEndpoint(endeavourTelemetryEndpoint)
        .setInvalidContextLogged(invalidContextLogged)
        .build();
  }

  /**
   * Returns null when the file loads but lacks the buildVersionForCLI key, and the text "No Build
   * Version Found" on any exception, including a null location. determineVersionInfo skips only
   * the null case, so the fallback text becomes both versions.
   */
  String getTelemetryBuildVersion() {
    try {
      Properties prop = new Properties();
      logger.info("Opening telemetry build version from: {}", telemetryBuildVersionLocation);
      // try-with-resources closes the stream even when load throws.
      try (FileInputStream in = new FileInputStream(telemetryBuildVersionLocation)) {
        prop.load(in);
      }
      logger.info(
          "Found the telemetry build version: {}",
          prop.getProperty("maestro.telemetry.buildVersionForCLI"));
      return prop.getProperty("maestro.telemetry.buildVersionForCLI");
    } catch (Exception e) {
      logger.error("Unable to get build version info from buildVersion properties file", e);
      return "No Build Version Found";
    }
  }

  private void setupLocalizationService() {
    // Localization is file based for desktop-type environments and gateway based otherwise
    LtEventSource eventSource = LtEventSource.fromEnvironmentName(telemetryEnvironmentName);
    if (LtEventSource.isDesktopType(eventSource)) {
      logger.info("Setting up LocalizationService for Builder/CLi");
      MaestroLocalizationFactory.initialize();
    } else {
      logger.info("Setting up LocalizationService for PWA and Conductor");
      MaestroLocalizationFactory.initialize(featureFlagService);
    }
  }

  @VisibleForTesting
  void setupTelemetry(String buildVersion, String externalVersion) {
    LoomTelemetryConfig telemetryConfig = getTelemetryConfig(buildVersion, externalVersion);
    LoomEmitter.setTelemetryConfig(telemetryConfig);
  }

  /**
   * Sources in priority order: both injected desktop properties, then the properties file for Cli
   * and Desktop, then the connection service for server-type sources. Any other source leaves the
   * placeholders. Example: Cli with no injected properties and a file value of 1.2.3 sets both
   * builders to "1.2.3".
   */
  void determineVersionInfo(StringBuilder buildVersion, StringBuilder externalVersion) {
    LtEventSource telemEventSource = LtEventSource.fromEnvironmentName(telemetryEnvironmentName);

    // Both values must be non-null; with only one set, the environment name decides instead.
    if (appBuildVersion != null && appExternalVersion != null) {
      // If passed as env vars, assumed to be Desktop environment
      buildVersion.replace(0, buildVersion.length(), appBuildVersion);
      externalVersion.replace(0, externalVersion.length(), appExternalVersion);
      logger.debug("Desktop app version info retreived.");
      // A mismatch is only logged at debug level; the injected values are still used.
      if (!LtEventSource.Desktop.equals(telemEventSource)) {
        logger.debug(
            "Assumed in Desktop environment, because version info was provided but found env: {}",
            telemetryEnvironmentName);
      }
    } else if (LtEventSource.Cli.equals(telemEventSource)
        || LtEventSource.Desktop.equals(telemEventSource)) {
      // CLI and Desktop read the build version from the properties file
      logger.debug(
          "Fetching buildVersion for this env and eventSource: {}, {}",
          telemetryEnvironmentName,
          telemEventSource);
      String buildVersionFromConfig = getTelemetryBuildVersion();
      logger.info("Build version found in telemetryConfig: {}", buildVersionFromConfig);
      if (buildVersionFromConfig != null) {
        buildVersion.replace(0, buildVersion.length(), buildVersionFromConfig);
        externalVersion.replace(0, externalVersion.length(), buildVersionFromConfig);
      }
    } else if (LtEventSource.isServerType(telemEventSource))  {
      // hosted environments
      logger.debug("Fetching buildVersion for this env: {}", telemetryEnvironmentName);
      try {
        GetAppVersionInfoParamsPresModel params = new GetAppVersionInfoParamsPresModel();
        params.forceNumber = false;
        // Any exception from the call or the copy is caught below, leaving both builders as they
        // were.
        AppVersionInfoPresModel appInfo = connectionService.getAppVersionInfo(params);
        buildVersion.replace(0, buildVersion.length(), appInfo.appBuildVersion);
        externalVersion.replace(0, externalVersion.length(), appInfo.appExternalVersion);
      } catch (Exception e) {
        logger.error("Unable to get app version info", e);
      }
    }

  }

  private void sendAppStartTelemetry(String buildVersion) {
    LtEventSource eventSource = LtEventSource.fromEnvironmentName(telemetryEnvironmentName);
    if (LtEventSource.isDesktopType(eventSource)) {
      // local instance of endeavour for desktop-type environments
      telemetryService.startEndeavour();
    } else {
      // service based endeavour for hosted-type environments
      // if null passed as config, default config is used that is specific to endeavour
      LoomEmitter.getInstance().initializeEndeavourClient(null);
    }

    // collect system info
    Integer availableProcessors = null;
    // Both stay null if collection throws, and the payload entries are still added with null
    // values.
    Long totalMemory = null;
    try {
      availableProcessors = Runtime.getRuntime().availableProcessors();
      // totalMemory is the heap currently reserved by the JVM, not its maximum.
      totalMemory = Runtime.getRuntime().totalMemory();
    } catch (Exception ex) {
      logger.warn("failed to collect system info", ex);
    }

    // send a start up event
    List<LtEventPayloadEntry> payload = new ArrayList<>();
    payload.add(new LtEventPayloadEntry("availableProcessors", availableProcessors));
    payload.add(new LtEventPayloadEntry("jvmTotalMemory", totalMemory));
    payload.add(new LtEventPayloadEntry("country", LtApprovedString.GetCountryCode()));
    payload.add(new LtEventPayloadEntry("language", LtApprovedString.GetLanguageCode()));
    payload.add(new LtEventPayloadEntry("osName", LtApprovedString.GetOsName()));
    payload.add(new LtEventPayloadEntry("osVersion", LtApprovedString.GetOsVersion()));
    payload.add(new LtEventPayloadEntry("buildVersion", LtApprovedString.GetBuildVersion(buildVersion)));

    LoomEmitter.getInstance().emit(LtEventType.ApplicationStart, payload, /* tableauEvent */ null);
  }

  private void sendAppStopTelemetry() {
    LoomEmitter.getInstance().emit(LtEventType.ApplicationStop, /* payload */ null, /* tableauEvent */ null);
    // make sure all telemetry events to endeavour are sent
    LoomEmitter.getInstance().sendEndeavourShutdownSpan();
  }

  /*
   * Enable metrics recording if the environment variable or system property
   * loom.recordperf is set to true, otherwise disable.
   */
  private void configureMetrics() {
    String recordPerfStr = OsUtils.lookupEnvOrProp("loom.recordperf");

    // The comparison is case-insensitive, so "TRUE" also enables recording; absence or any other
    // value leaves it off.
    boolean isPerfRecordingOn = (recordPerfStr != null) && recordPerfStr.equalsIgnoreCase("true");
    if (isPerfRecordingOn) {
      // The directory is created, along with any missing parents, under the repository location.
      File metricDir =
          Paths.get(MaestroRepository.getLocation(), "Metric").toFile();
      if (!metricDir.exists()) {
        metricDir.mkdirs();
      }
      // CsvReporter writes one CSV file per metric into metricDir, with rates per second and
      // durations in milliseconds.
      final CsvReporter reporter =
          CsvReporter.forRegistry(metricRegistry)
              .formatFor(Locale.getDefault())
              .convertRatesTo(TimeUnit.SECONDS)
              .convertDurationsTo(TimeUnit.MILLISECONDS)
              .build(metricDir);
      // A new row is written every second, and the first report comes one second after start.
      reporter.start(1, TimeUnit.SECONDS);
    }
  }
}
