/*
 * Describes the authorization service's remote methods for the proxy builder. Each method names a
 * gRPC request, and each parameter annotation names the request field its value fills.
 */
package com.vallalor.loom.grpc;

import com.vallalor.authorization.v2.AuthorizationServiceGrpc;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.authorization.v2.UserHasCapabilitiesResponse;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

import java.util.List;

@GrpcRemotableService(
  serviceName = "authorization",
  grpcServiceClass = AuthorizationServiceGrpc.class)
public interface IAuthorizationService {

  /**
   * The resource type goes as a string in authorizable_type, and the caller's luid fills
   * content_name. The response carries the has-permission flag that the wrapper returns.
   */
  @GrpcRemotableMethod(requestName = "userHasCapabilityForResource")
  UserHasCapabilityForResourceResponse userHasCapabilityForResource(
    @GrpcRemotableParam("user_id") int userId,
    @GrpcRemotableParam("authorizable_type") String resourceType,
    @GrpcRemotableParam("capability") Capability cap,
    @GrpcRemotableParam("content_name") String contentName);

  /**
   * Checks several capabilities at once, identifying the user by luid rather than by numeric id.
   * The wrapper returns the response's permissions.
   */
  @GrpcRemotableMethod(requestName = "userHasCapabilities")
  UserHasCapabilitiesResponse userHasCapabilities(
    @GrpcRemotableParam("user_luid") String userLuid,
    @GrpcRemotableParam("capabilities") List<Capability> capabilityList);
}
