/*
 * Collects the message keys used by prediction exceptions, plus the resource bundle name and
 * default property that the base exception passes on. Public keys are for callers, and
 * package-private ones are used inside this package.
 */
package com.vallalor.loom.salesforce.prediction.exceptions;

public class SalesforcePredictionCommonErrors {
  public static final String DISABLED_ON_SITE = "DisabledOnSite";
  public static final String UNAUTHORIZED_ACCESS = "UnauthorizedAccess";
  public static final String MISSING_CREDENTIALS = "MissingCredentials";
  public static final String MISSING_DEFINITION = "MissingDefinition";
  public static final String MISSING_CONNECTION = "MissingConnection";
  public static final String MISSING_MAPPINGS = "MissingMappings";
  public static final String MAPPING_MISMATCH = "MappingMismatch";
  public static final String UNSUPPORTED_BOOL_TYPE = "UnsupportedBoolType";
  public static final String UNSUPPORTED_TEXT_TYPE_MAPPING = "UnsupportedTextTypeMapping";
  public static final String UNSUPPORTED_NUMBER_TYPE_MAPPING = "UnsupportedNumberTypeMapping";
  public static final String UNSUPPORTED_DATE_TYPE_MAPPING = "UnsupportedDateTypeMapping";
  public static final String UNSUPPORTED_GENERIC_TYPE_MAPPING = "UnsupportedGenericTypeMapping";
  public static final String UNSUPPORTED_CONFIGURATION = "UnsupportedConfiguration";
  public static final String RATE_LIMIT_EXCEEDED = "RateLimitExceeded";
  /**
   * Package-private: only exception classes in this package, such as the not-found, unknown and
   * base exceptions, use these four constants.
   */
  static final String NOT_FOUND = "NotFound";
  static final String UNKNOWN_ERROR = "UnknownError";
  static final String SALESFORCE_SUPPORT_RESOURCE_BUNDLE = "salesforcePredictionResourceBundle";
  static final String SERVER_PROPERTY = "server";

  /**
   * The private constructor keeps this holder of constants from being instantiated.
   */
  private SalesforcePredictionCommonErrors() {
  }
}
