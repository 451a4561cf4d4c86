/*
 * Publish-node property error naming an unsupported data type. The type is passed to
 * NodePropertyError after the property and also kept in the public datatype field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PublishNodeNotSupportedType extends NodePropertyError {
  public final String datatype;

  public PublishNodeNotSupportedType(@Nonnull TableauErrorCode errorCode, String property, String datatype) {
    super(errorCode, property, datatype);
    this.datatype = datatype;
  }
}
