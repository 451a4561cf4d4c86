/*
 * Authenticates a session token over gRPC: the constructor builds a proxy client for
 * IAuthenticationService under the given service name, and authenticate calls it under a retry
 * policy, turns an exception in the response into AccessDeniedException, and otherwise returns the
 * user Actor after handing it to SessionUtils.setMdcContext.
 */
package com.vallalor.loom.rest.authentication;

import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.loom.floweditor.session.SessionUtils;
import com.vallalor.loom.rest.exceptions.AccessDeniedException;
import com.vallalor.loom.utils.RetryPolicies;
import com.vallalor.microservices.common.v1.Actor;
import com.elverel.domain.authentication.protobuf.AuthenticationServiceOuterClass;
import com.elverel.instrumentation.Instrumented;
import com.elverel.microservices.protobuf.TabExceptionOuterClass;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.function.ContextualCallable;

public class AuthenticationServiceClient {
  private final IAuthenticationService authClient;

  public AuthenticationServiceClient(
      final ProxyClientFactory clientFactory, final String serviceName) {
    ProxyClient.Parameters<IAuthenticationService> clientParameters =
        new ProxyClient.Parameters<>(IAuthenticationService.class);
    clientParameters.setServiceName(serviceName);
    authClient = clientFactory.createClient(clientParameters);
  }

  /*
   * Authenticates the user based on the session token.
   */
  @Instrumented("AuthenticationServiceClient.authenticate")
  public Actor authenticate(final String sessionToken) throws AccessDeniedException {
    // The call runs through Failsafe with ROBUST_GRPC_RETRY_POLICY, so failed attempts are retried
    // as that policy allows; UNRESTRICTED is passed as the ticket type.
    AuthenticationServiceOuterClass.AuthenticateUserResponse response =
      Failsafe
        .with(RetryPolicies.ROBUST_GRPC_RETRY_POLICY)
        .get((ContextualCallable<AuthenticationServiceOuterClass.AuthenticateUserResponse>) context ->
          authClient.authenticateUser(sessionToken,
              AuthenticationServiceOuterClass.AllowTrustedTicketType.UNRESTRICTED));

    if (response.hasException()) {
      TabExceptionOuterClass.TabException exception = response.getException();
      // The message joins class, error code and debug text with colons, e.g. class Foo, code 7 and
      // text expired give Foo:7:expired.
      String message =
          String.format(
              "%s:%s:%s",
              exception.getExceptionClass(),
              exception.getErrorCode(),
              exception.getDebugMessage());
      throw new AccessDeniedException(
          new ServerStatusInfo(
              new TableauErrorCode(596960679),
              TableauErrorSource.Client,
              TableauStatusCode.UNAUTHENTICATED),
          message);
    }

    // Only reached when the response has no exception; the actor is put into the logging context
    // before it is returned.
    Actor actor = response.getUserV1();
    SessionUtils.setMdcContext(actor);
    return actor;
  }
}
