/*
 * Exception that forwards a server status and an error string to LoomUserException along with the
 * resource bundle name constant; it holds no other state.
 */
package com.vallalor.loom.exceptions.backend.gallery;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class GalleryConnectorBadRequestException extends LoomUserException {

  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  public GalleryConnectorBadRequestException(@Nonnull final ServerStatusInfo status, final String error) {
    super(status, LOOM_LANG_RESOURCE_BUNDLE, error);
  }
}
