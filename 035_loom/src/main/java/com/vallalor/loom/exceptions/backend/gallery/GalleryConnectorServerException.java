/*
 * Exception that hands a server status, an error string and the resource bundle name constant to
 * LoomUserException; it defines nothing beyond that constructor.
 */
package com.vallalor.loom.exceptions.backend.gallery;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class GalleryConnectorServerException extends LoomUserException {

  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  public GalleryConnectorServerException(@Nonnull final ServerStatusInfo status, final String error) {
    super(status, LOOM_LANG_RESOURCE_BUNDLE, error);
  }
}
