/*
 * Creates, refreshes and removes flow edit sessions. A service config string is chosen first from
 * deployment settings and a per-site feature flag. Whether that string is empty decides the
 * database name form. A FlowEditSession is then built and handed to the native API, which returns
 * the session id, and a temp subdirectory is prepared under that id. Refresh builds a new session
 * from an old one, and removal releases both the native session and its temp directory. Only the
 * constructor's fixed fields are shared, plus the NativeApiSingleton and TempFileProvider
 * singletons.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.SessionInfoUserDetails;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.common.helper.ConfigSourceUtil;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionInitializeException;
import com.vallalor.loom.floweditor.session.SessionUtils;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.rest.services.IQuerySessionService;
import com.vallalor.loom.rest.spring.PostFirstRequestInitializer;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuerySessionService implements IQuerySessionService {
  /**
   * Process type that, together with saasEnabled, selects the "PWA" service config in
   * isPWAAndOnline.
   */
  public static final String FLOWEDITOR_PROCESS_TYPE_STR = "floweditor";
  private static final Logger LOGGER = LoggerFactory.getLogger(QuerySessionService.class);
  private final boolean saasEnabled;
  private final String processType;
  private final PostFirstRequestInitializer postFirstRequestInitializer;
  private final IFeatureFlagService featureFlagService;

  public QuerySessionService(
      String processType,
      boolean saasEnabled,
      PostFirstRequestInitializer postSessionInitializer,
      IFeatureFlagService featureFlagService) {
    this.processType = processType;
    this.saasEnabled = saasEnabled;
    this.postFirstRequestInitializer = postSessionInitializer;
    this.featureFlagService = featureFlagService;
  }

  /**
   * Determines the appropriate service configuration based on feature flags and deployment context.
   */
  private String determineServiceConfig(String siteLuid) {
    // Use PWA if online
    if (isPWAAndOnline()) {
      LOGGER.info("Using PWA service config for online environment");
      // This check runs first, so a floweditor process on SaaS gets "PWA" even when the
      // useMinervaHyperService flag is on for the site.
      return "PWA";
    }

    // Check if Minerva Hyper Service should be used for Conductor
    // MinervaAsAService: feature flag check for batch service config
    if (useMinervaHyperServiceForConductor(siteLuid)) {
      LOGGER.info("MinervaAsAService: Using batch service config for Minerva Hyper Service for Conductor");
      return "batch";
    }

    // Default service config for other cases
    LOGGER.info("Using default service config");
    // An empty config makes createSession and refreshSession call createDbName(false), so the
    // database sits under a temp subdirectory instead of being a bare UUID.
    return StringUtils.EMPTY;
  }

  /**
   * Helper method to check if Minerva Hyper Service should be used for Conductor.
   * Uses the useMinervaHyperService feature flag.
   */
  private boolean useMinervaHyperServiceForConductor(String siteLuid) {
    // The service is given false as the default value. All three conditions must hold, so with
    // saasEnabled false this returns false for every site.
    boolean featureFlagEnabled = featureFlagService.isEnabledForSite("useMinervaHyperService", siteLuid, false);
    boolean isFlowOrchestrator = ConfigSourceUtil.isFlowOrchestrator();
    boolean result = saasEnabled && featureFlagEnabled && isFlowOrchestrator;
    
    LOGGER.debug("MinervaAsAService: Minerva Hyper Service check - featureFlag: {}, flowOrchestrator: {}, result: {}", 
        featureFlagEnabled, isFlowOrchestrator, result);
    return result;
  }

  private boolean isPWAAndOnline() {
    // No site is involved: only settings fixed at construction decide this, so every call on one
    // instance gives the same answer.
    boolean result = saasEnabled && FLOWEDITOR_PROCESS_TYPE_STR.equals(processType);
    LOGGER.debug("PWA online check - saasEnabled: {}, processType: '{}', result: {}", 
        saasEnabled, processType, result);
    return result;
  }

  @Override
  public FlowEditSession createSession(
      Actor actor,
      String workgroupSessionId,
      String language,
      String userAgent,
      Timestamp timestamp,
      Optional<String> draftLuid,
      SessionInfoUserDetails userDetails)
      throws FlowEditSessionInitializeException {

    String siteLuid = actor.getSiteLuid();
    int siteId = actor.getSiteId();
    int userId = actor.getUserId();
    // The config is chosen before the db name because its emptiness picks the name form. For
    // example, "batch" yields a plain UUID, while "" yields a path ending in <UUID>/Maestro under
    // the temp directory.
    String serviceConfig = determineServiceConfig(siteLuid);

    String dbName = createDbName(!StringUtils.isEmpty(serviceConfig));

    // A null userDetails turns domainId, systemUserId and siteRoleId into empty strings, and an
    // absent draftLuid becomes "". The session id stays unset until the native call returns.
    FlowEditSession flowEditSession =
        new FlowEditSession(
            1,
            null,
            draftLuid.orElse(""),
            siteId,
            siteLuid,
            userId,
            actor.getUsername(),
            actor.getUserLuid(),
            SessionUtils.getUniqueIdFromWorkgroupSessionId(workgroupSessionId),
            timestamp,
            language,
            dbName,
            FlowEditSession.State.ACTIVE,
            serviceConfig,
            userAgent,
            userDetails != null ? userDetails.domainId() : "",
            userDetails != null ? userDetails.systemUserId() : "",
            userDetails != null ? userDetails.siteRoleId() : "");
    String sessionId;
    try {
      LOGGER.info(
          "Creating query service session with workgroupSessionId: {}, language: {}, userAgent: {}, draftLuid: {}, dbName: {}, serviceConfig: {}",
          workgroupSessionId,
          language,
          userAgent,
          draftLuid.orElse(""),
          dbName,
          serviceConfig);
      // The native layer allocates the session id. The temp subdirectory keyed by it is prepared
      // inside the same try, so a failure there is also reported as an initialization failure.
      sessionId =
          NativeApiSingleton.getInstance()
              .initSession(flowEditSession, serviceConfig, userAgent);
      TempFileProvider.getInstance().getSubDir(sessionId);
    } catch (Exception e) {
      // A MinervaRuntimeException carries its own status. Any other exception, including one from
      // the temp directory, gets a fixed fallback error code marked as needing classification.
      ServerStatusInfo serverStatusInfo =
          (e instanceof MinervaRuntimeException)
              ? ((MinervaRuntimeException) e).getServerStatusInfo()
              : new ServerStatusInfo(
                  new TableauErrorCode(386250115),
                  TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN);
      LOGGER.error("Fail to initialize a new flow edit session, ({})", serverStatusInfo, e);
      throw new FlowEditSessionInitializeException(serverStatusInfo);
    }
    // The id is set before the initializer runs, so initializeIfNeeded receives the session with
    // its id in place.
    flowEditSession.setSessionId(sessionId);

    // decide if need to initialize the session
    postFirstRequestInitializer.initializeIfNeeded(flowEditSession);

    return flowEditSession;
  }

  @Override
  public FlowEditSession refreshSession(FlowEditSession session, String userAgent)
      throws FlowEditSessionInitializeException {
    // clean up the old one which is going to expire
    try {
      // A failure here is only logged, so the refresh still proceeds if the old directory cannot
      // be removed. This method does not remove the old native session.
      TempFileProvider.getInstance().removeSubDir(session.getSessionId());
    } catch (Exception e) {
      LOGGER.error("Error cleaning old session directory.", e);
    }

    String sessionId;
    // The config and db name are recomputed from the current flags, so the refreshed session may
    // get a different config than the old one had.
    String serviceConfig = determineServiceConfig(session.getSiteLuid());

    String dbName = createDbName(!StringUtils.isEmpty(serviceConfig));
    // This is a new object, and the caller must switch to it. It keeps the old session's identity,
    // draft, last access time and user details, but gets a fresh db name, config and session id.
    FlowEditSession copy =
        new FlowEditSession(
            1,
            null,
            session.getDraftId(),
            session.getSiteId(),
            session.getSiteLuid(),
            session.getUserId(),
            session.getUserName(),
            session.getUserLuid(),
            session.getWorkgroupSessionId(),
            session.getLastAccessTime(),
            session.getLanguage(),
            dbName,
            FlowEditSession.State.ACTIVE,
            serviceConfig,
            session.getUserAgent(),
            session.getDomainId(),
            session.getSystemUserId(),
            session.getSiteRoleId());
    try {
      // The userAgent argument goes to the native call, while the copy itself stores the old
      // session's user agent.
      sessionId = NativeApiSingleton.getInstance().initSession(copy, serviceConfig, userAgent);
      TempFileProvider.getInstance().getSubDir(sessionId);
    } catch (Exception e) {
      ServerStatusInfo serverStatusInfo =
          (e instanceof MinervaRuntimeException)
              ? ((MinervaRuntimeException) e).getServerStatusInfo()
              : new ServerStatusInfo(
                  new TableauErrorCode(2043338712),
                  TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN);
      LOGGER.error("Fail to initialize a new minerva session, ({})", serverStatusInfo, e);
      throw new FlowEditSessionInitializeException(serverStatusInfo);
    }
    copy.setSessionId(sessionId);
    return copy;
  }

  @Override
  public void removeSession(FlowEditSession session) {
    try {
      // Both steps share one try, so if the native removal throws, the temp directory is left in
      // place. Errors are logged and never reach the caller.
      NativeApiSingleton.getInstance().removeSession(session);
      TempFileProvider.getInstance().removeSubDir(session.getSessionId());
    } catch (Exception e) {
      LOGGER.error("Error when removing session.", e);
    }
  }

  /**
   * With workspaces this returns a random UUID. Otherwise it prepares a temp subdirectory named by
   * that UUID and returns the path of a "Maestro" entry inside it. An IOException from preparing
   * the directory is rethrown unchecked.
   */
  private String createDbName(boolean useWorkspaces) {
    String dbName = UUID.randomUUID().toString();

    if (!useWorkspaces) {
      Path dbDir;
      try {
        dbDir = TempFileProvider.getInstance().getSubDir(dbName);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }

      return dbDir.resolve("Maestro").toString();
    }

    return dbName;
  }
}
