/*
 * String keys carried by `PythonScriptException`. The first two name the scope of a failure (input
 * schema or script results), and the rest name the kind of failure. The executor passes the values
 * through unchanged, so renaming one changes what every thrown exception carries. The private
 * constructor keeps the holder from being instantiated.
 */
package com.vallalor.loom.pythonSupport;

class PythonExceptionConstants {
  static final String INPUT_SCHEMA = "inputSchema";
  static final String SCRIPT_RESULTS = "scriptResults";
  static final String ERROR_CREATING_REQUEST = "ErrorCreatingRequest";
  static final String UNABLE_TO_EXECUTE_SCRIPT = "UnableToExecuteScript";
  static final String UNABLE_TO_CONNECT = "UnableToConnectToTabPy";
  static final String UNAUTHORIZED_ACCESS = "UnauthorizedAccess";
  static final String INCORRECT_SCHEMA_OUTPUT = "IncorrectSchemaOutput";
  static final String INCORRECT_EXECUTION_OUTPUT = "IncorrectExecutionOutput";
  static final String UNABLE_TO_RETRIEVE_DOUBLE = "UnableToRetrieveDouble";
  static final String UNABLE_TO_RETRIEVE_DATE = "UnableToRetrieveDate";
  static final String UNABLE_TO_RETRIEVE_DATETIME = "UnableToRetrieveDateTime";
  static final String UNABLE_TO_RETRIEVE_INTEGER = "UnableToRetrieveInteger";
  static final String UNABLE_TO_RETRIEVE_BOOLEAN = "UnableToRetrieveBoolean";
  static final String UNABLE_TO_RETRIEVE_RESULTS_FOR_FIELDS = "UnableToRetrieveResultsForFields";
  static final String UNABLE_TO_RETRIEVE_STRING = "UnableToRetrieveString";

  private PythonExceptionConstants() {}
}
