/*
 * Exception that passes a server status, an error string and the shared resource bundle name
 * constant to LoomUserException, adding no state of its own.
 */
package com.vallalor.loom.exceptions.backend.gallery;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class GalleryConnectorAuthenticationException extends LoomUserException {

  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  public GalleryConnectorAuthenticationException(@Nonnull final ServerStatusInfo status, final String error) {
    super(status, LOOM_LANG_RESOURCE_BUNDLE, error);
  }
}
