/*
 * Builds an Authentication from the server auth info held by a freshly created Vizportal adaptor,
 * giving an empty Optional when that info is absent or fails to load.
 */
package com.vallalor.loom.rest.authentication;

import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;

import java.util.Optional;

public class AuthenticationUtils {

  /**
   * Get an Authentication object from the configured authentication.
   *
   * @param vizportalAdapterFactory The adapterFactory that contains authentication info
   * @return The configured authentication
   */
  public static Optional<Authentication> getAuthenticationFromAuthInfo(
      VizportalAdaptorFactory vizportalAdapterFactory) throws VizportalApiException {
    VizportalAdaptor vizportalAdapter = vizportalAdapterFactory.create();
    // Checked first so that getServerAuthInfo is only called when the adaptor reports it has info.
    if (!vizportalAdapter.hasServerAuthInfo()) {
      return Optional.empty();
    }

    try {
      VizportalAuthInfo serverAuthInfo = vizportalAdapter.getServerAuthInfo();
      return Optional.of(new Authentication(serverAuthInfo));
    } catch (VizportalAuthenticationException ex) {
      return Optional.empty();
    }
  }
}
