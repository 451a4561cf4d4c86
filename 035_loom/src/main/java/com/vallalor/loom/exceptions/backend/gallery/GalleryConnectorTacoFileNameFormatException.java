/*
 * Exception that forwards a server status, the resource bundle name constant and an error string
 * to LoomUserException; unlike the other gallery constructors, its status parameter is not final.
 */
package com.vallalor.loom.exceptions.backend.gallery;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class GalleryConnectorTacoFileNameFormatException extends LoomUserException {
  
  public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

  public GalleryConnectorTacoFileNameFormatException(@Nonnull ServerStatusInfo status, final String error) {
    super(status, LOOM_LANG_RESOURCE_BUNDLE, error);
  }
}
