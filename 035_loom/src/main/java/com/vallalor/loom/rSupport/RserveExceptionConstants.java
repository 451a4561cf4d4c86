/*
 * Keys passed to RScriptException. The labelled field group supplies the property argument, and
 * the error-type groups supply message ids resolved in the R support bundle.
 */
package com.vallalor.loom.rSupport;

// Field labels
class RserveExceptionConstants {
  /**
   * RserveExecutor passes INPUT_SCHEMA for schema-stage failures and SCRIPT_RESULTS for failures
   * while running the script.
   */
  static final String INPUT_SCHEMA = "inputSchema";
  static final String INPUT_DATA = "inputData";
  static final String SCRIPT_RESULTS = "scriptResults";
  /**
   * Reported as the property when Rserve rejects the configured credentials.
   */
  static final String CONFIGURATION = "configuration";

  // Sub-Error Types
  static final String INCORRECT_SCHEMA_OUTPUT = "IncorrectSchemaOutput";
  static final String INCORRECT_EXECUTION_OUTPUT = "IncorrectExecutionOutput";
  static final String INCORRECT_RESPONSE_COLUMNS_SHAPE = "IncorrectResponseColumnsShape";
  static final String MISSING_FUNCTION_TO_EXECUTE = "MissingFunctionToExecute";
  static final String MISSING_SCRIPT_RESULTS = "MissingScriptResults";
  static final String UNABLE_TO_CONNECT_TO_RSERVE = "UnableToConnectToRserve";
  /**
   * Used only on the plain-socket path, raised before any socket opens when the host is blank.
   */
  static final String UNABLE_TO_CONNECT_EMPTY_HOST = "UnableToConnectEmptyHost";
  static final String UNABLE_TO_CREATE_DATA_FRAME = "UnableToCreateDataFrame";
  static final String UNABLE_TO_EXECUTE_SCRIPT = "UnableToExecuteScript";
  /**
   * Chosen when the Rserve error message contains the text "authorization failed".
   */
  static final String UNAUTHORIZED_ACCESS = "UnauthorizedAccess";

  // Field-specific Sub-Error Types
  static final String UNABLE_TO_RETRIEVE_DOUBLE = "UnableToRetrieveDouble";
  static final String UNABLE_TO_RETRIEVE_INTEGER = "UnableToRetrieveInteger";
  static final String UNABLE_TO_RETRIEVE_BOOLEAN = "UnableToRetrieveBoolean";
  static final String UNABLE_TO_RETRIEVE_DATE = "UnableToRetrieveDate";
  static final String UNABLE_TO_RETRIEVE_DATETIME = "UnableToRetrieveDatetime";
  static final String UNABLE_TO_RETRIEVE_RESULTS_FOR_FIELDS = "UnableToRetrieveResultsForFields";
  static final String UNABLE_TO_RETRIEVE_STRING = "UnableToRetrieveString";

  // Column name Error types
  static final String WHITESPACE_COLUMNS = "WhitespaceColumns";

}
