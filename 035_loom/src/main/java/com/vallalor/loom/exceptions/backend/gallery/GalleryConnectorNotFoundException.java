/*
 * Exception that forwards a server status, the resource bundle name constant and an error string
 * to LoomUserException, adding no fields or behaviour of its own.
 */
package com.vallalor.loom.exceptions.backend.gallery;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class GalleryConnectorNotFoundException extends LoomUserException {

  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  public GalleryConnectorNotFoundException(@Nonnull final ServerStatusInfo status, final String error) {
    super(status, LOOM_LANG_RESOURCE_BUNDLE, error);
  }
}
