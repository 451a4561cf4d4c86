/*
 * Declares the gRPC authentication service contract that ProxyClientFactory turns into a client;
 * AuthenticationServiceClient is its caller.
 */
package com.vallalor.loom.rest.authentication;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.authentication.protobuf.AuthenticationServiceGrpc;
import com.elverel.domain.authentication.protobuf.AuthenticationServiceOuterClass;

@GrpcRemotableService(
  serviceName = "authentication",
  grpcServiceClass = AuthenticationServiceGrpc.class
)
public interface IAuthenticationService {
  /**
   * Each parameter is bound by name to a field of AuthenticateUserRequest: the token to
   * session_token and the ticket type to allow_trusted_tickets.
   */
  @GrpcRemotableMethod(requestMessageClass = AuthenticationServiceOuterClass.AuthenticateUserRequest.class)
  AuthenticationServiceOuterClass.AuthenticateUserResponse authenticateUser(
    @GrpcRemotableParam("session_token") String sessionToken,
    @GrpcRemotableParam("allow_trusted_tickets")
        AuthenticationServiceOuterClass.AllowTrustedTicketType allowTrustedTickets
  );
}
