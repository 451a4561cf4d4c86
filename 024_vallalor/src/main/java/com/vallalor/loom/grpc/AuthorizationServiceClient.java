/*
 * Wraps the authorization proxy so callers get plain results: a yes or no for one capability on
 * one resource, or the effective permissions for a list of capabilities. The proxy is built once
 * in the constructor, and both methods reuse it.
 */
package com.vallalor.loom.grpc;

import com.vallalor.authorization.v1.AuthorizableType;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.authorization.v2.EffectivePermissions;

import java.util.List;

import javax.annotation.Nonnull;

public class AuthorizationServiceClient {

  private final IAuthorizationService client;

  public AuthorizationServiceClient(@Nonnull IGrpcClientProvider grpcClientProvider) {
    this.client = grpcClientProvider.constructClient(IAuthorizationService.class);
  }

  /**
   * The enum constant's name is sent as the resource type string, and luid fills the request's
   * content_name field. A null authorizableType throws before any remote call is made.
   */
  public boolean userHasCapabilityForResource(final int userId, final AuthorizableType authorizableType, final Capability cap, final String luid) {
    return client
      .userHasCapabilityForResource(userId, authorizableType.name(), cap, luid)
      .getHasPermission();
  }

  public EffectivePermissions userHasCapabilities(final String userLuid, final List<Capability> capabilityList) {
    return client
      .userHasCapabilities(userLuid, capabilityList)
      .getPermissions();
  }
}
