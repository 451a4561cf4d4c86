/*
 * User exception about a published data source and a connection id. Both strings are passed to the
 * superclass constructor after the status info, in that order, and are also kept in public final
 * fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class PublishedDataSourceHasUserReferenceException extends LangUserException {
  /**
   * Same value passed to the superclass as its first message argument.
   */
  public final String publishedDatasourceName;
  public final String connectionId;

  public PublishedDataSourceHasUserReferenceException(@Nonnull ServerStatusInfo serverStatusInfo, String publishedDatasourceName, String connectionId) {
    super(serverStatusInfo, publishedDatasourceName, connectionId);
    this.publishedDatasourceName = publishedDatasourceName;
    this.connectionId = connectionId;
  }
}
