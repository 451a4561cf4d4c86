/*
 * Base prediction error that always passes the shared prediction resource bundle to the plugin
 * exception; the shorter constructor reports against the server property.
 */
package com.vallalor.loom.salesforce.prediction.exceptions;

import com.vallalor.loom.plugin.PluginExecutionException;

/**
 * This is a base class for all Salesforce predictions exceptions.
 */
public class SalesforcePredictionException extends PluginExecutionException {
  public SalesforcePredictionException(String property, String messageId, Object... params) {
    super(property, SalesforcePredictionCommonErrors.SALESFORCE_SUPPORT_RESOURCE_BUNDLE, messageId, params);
  }

  /**
   * Defaults the property to server.
   */
  public SalesforcePredictionException(String messageId, Object... params) {
    this(SalesforcePredictionCommonErrors.SERVER_PROPERTY, messageId, params);
  }
}
