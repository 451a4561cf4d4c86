/*
 * Exception that passes only a server status and the resource bundle name constant to
 * LoomUserException, so unlike its gallery siblings it carries no error string.
 */
package com.vallalor.loom.exceptions.backend.gallery;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class GalleryConnectorDownloadPermissionException extends LoomUserException {

  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  public GalleryConnectorDownloadPermissionException(@Nonnull final ServerStatusInfo status) {
    super(status, LOOM_LANG_RESOURCE_BUNDLE);
  }
}
