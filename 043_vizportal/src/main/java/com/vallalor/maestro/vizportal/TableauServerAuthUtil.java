/*
 * Turns a user id and a server address into the session details needed to call Vizportal directly.
 * authenticate first gets a workgroup session token for the user from the flow service through a
 * proxy client, retrying transient failures. It then pairs that token with a fresh XSRF token to
 * fetch session info, and copies the site and user fields into a VizportalAuthInfo. An instance
 * built as disabled has no web client and refuses to authenticate. Failures while getting the
 * token surface as VizportalAuthenticationException carrying a status code.
 */
package com.vallalor.maestro.vizportal;

import com.vallalor.flow.IFlowService;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;
import com.vallalor.maestro.vizportal.webClientApi.entities.Site;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.vallalor.microservices.status.client.RemoteResourceExhaustedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableauServerAuthUtil {
  private final static Logger LOGGER = LoggerFactory.getLogger(TableauServerAuthUtil.class);
  /**
   * Username put on the actor context for each flow service call; the user id travels separately
   * as the call argument.
   */
  private static final String GRPC_USER_NAME = "FlowProcessor";
  private final ProxyClientFactory proxyClientFactory;
  private final boolean isEnabled;
  private final VizportalWebClientApiClient vizportalWebClientApiClient;
  /**
   * When null, generateWorkgroupSessionToken leaves the proxy parameters' service name untouched.
   */
  private final String flowServiceName;

  public TableauServerAuthUtil(ProxyClientFactory proxyClientFactory, boolean isEnabled) {
    this(proxyClientFactory, isEnabled, null);
  }

  /**
   * @param flowServiceName the name the flow service is discovered under, or null for the name its
   *                        client interface declares
   */
  public TableauServerAuthUtil(ProxyClientFactory proxyClientFactory, boolean isEnabled, String flowServiceName) {
    this.flowServiceName = flowServiceName;
    this.proxyClientFactory = proxyClientFactory;
    this.isEnabled = isEnabled;
    // Only an enabled instance gets a web client; a disabled one holds null and relies on the
    // guard in authenticate never to reach it.
    if (isEnabled) {
      this.vizportalWebClientApiClient = new VizportalWebClientApiClient();
    } else {
      this.vizportalWebClientApiClient = null;
    }
  }

  /**
   * Authenticates a user using server host info.
   * @param userId                  the user's Id
   * @param internalServerUrl       the server host.
   * @return                        the vizportal auth info using which one can visit vizportal web resource directly.
   * @throws VizportalAuthenticationException  if something went wrong in the process.
   */
  public VizportalAuthInfo authenticate(long userId, String internalServerUrl) throws VizportalAuthenticationException {
    if (!isEnabled) {
      LOGGER.error("Cannot authenticate using disabled TableauServerAuthUtil.");
      throw new UnsupportedOperationException();
    }
    // The session token must come first: it and the XSRF token are both sent to
    // getSessionInfoResult and then stored in the returned auth info, so later calls reuse the
    // same pair.
    String workgroupSessionId = generateWorkgroupSessionToken(userId);
    String xsrfToken = UUID.randomUUID().toString();
    SessionInfoResult sessionInfoResult = vizportalWebClientApiClient.getSessionInfoResult(internalServerUrl,
        workgroupSessionId, xsrfToken);
    // Site name, LUID, role and URL name come from the session's current site, while the user name
    // comes from the session's user.
    Site site = sessionInfoResult.getSite();
    return new VizportalAuthInfo.Builder()
        .setInternalServerHost(internalServerUrl)
        .setXsrfToken(xsrfToken)
        .setWorkgroupSessionId(workgroupSessionId)
        .setSiteName(site.getName())
        .setSiteLuid(site.getLuid())
        .setRole(site.getRole())
        .setSiteUrlName(site.getUrlName())
        .setUserName(sessionInfoResult.getUser().getUserName())
        .build();
  }

  /**
   * Builds a new proxy client on every call, then asks the flow service for a session token for
   * the flow owner identified by userId.
   */
  private String generateWorkgroupSessionToken(long userId) throws VizportalAuthenticationException {
    ProxyClient.Parameters<IFlowService> parameters = new ProxyClient.Parameters<>(IFlowService.class);
    if (flowServiceName != null) {
      parameters.setServiceName(flowServiceName);
    }
    final IFlowService flowServiceClient = proxyClientFactory.createClient(parameters);
    ProtobufActor protobufActor = ProtobufActor.newBuilder().setUsername(GRPC_USER_NAME).build();
    try {
      // withMaxRetries(5) allows five retries after the first attempt, so at most six calls, one
      // second apart. Only the four listed transient exception types are retried; any other
      // failure is not retried.
      final int maxTry = 5;
      final long delayMs = 1000;
      RetryPolicy retryPolicy =
          new RetryPolicy()
              .retryOn(ServiceDeadlineExceededException.class)
              .retryOn(ServiceUnavailableException.class)
              .retryOn(ServiceUnknownErrorException.class)
              .retryOn(RemoteResourceExhaustedException.class)
              .withDelay(delayMs, TimeUnit.MILLISECONDS)
              .withMaxRetries(maxTry);

      return Failsafe
          .with(retryPolicy)
          .onFailure(failure -> LOGGER.error("Error when trying to generate workgroup session. Retrying...", failure))
          .get(context -> {
            // Runs the gRPC call inside an actor context whose username is GRPC_USER_NAME.
            return ActorV1Context.with(protobufActor).call(() -> flowServiceClient.generateWorkgroupSessionTokenForFlowOwner(userId));
          });
    } catch (RemoteResourceNotFoundException e) {
      // A missing remote resource maps to NOT_FOUND, keeping the error source the exception
      // reports, converted by constant name.
      ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(2058024349),
              TableauErrorSource.valueOf(e.getErrorSource().name()), TableauStatusCode.NOT_FOUND);
      String errorMsg = String.format("Unable to generate workgroup session token for user %d (%s)", userId, serverStatusInfo);
      LOGGER.error(errorMsg, e);
      throw new VizportalAuthenticationException(serverStatusInfo, e);
    } catch (ServiceInternalErrorException e) {
      // Internal service errors map to INTERNAL, converting the error source the same way.
      ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-183585121),
              TableauErrorSource.valueOf(e.getErrorSource().name()), TableauStatusCode.INTERNAL);
      String errorMsg = String.format("Unable to generate workgroup session token for user %d (%s)", userId, serverStatusInfo);
      LOGGER.error(errorMsg, e);
      throw new VizportalAuthenticationException(serverStatusInfo, e);
    } catch (Exception e) {
      // Any other failure, including a transient error that ran out of retries, gets UNKNOWN with
      // an unclassified source; each branch keeps the original exception as the cause.
      ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(1449671960),
              TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
      String errorMsg = String.format("Unable to generate workgroup session token for user %d (%s)", userId, serverStatusInfo);
      LOGGER.error(errorMsg, e);
      throw new VizportalAuthenticationException(serverStatusInfo, e);
    }
  }
}
