/*
 * String constants for file-based script errors. The first group names the property an error
 * concerns, and the second gives message ids that are resolved against the resource bundle passed
 * with each FileSystemScriptException.
 */
package com.vallalor.loom.extensibility.fileSystem;

public class FileBasedExceptionConstants {

    //Plugin identification
    public static final String FUNCTION_NAME = "functionName";
    /**
     * This is the property for each script-file error, whether the file is missing, unreadable or
     * in a location that is not allowed.
     */
    public static final String SCRIPT_FILE_PATH_PROPERTY = "filePath";
    public static final String SERVER = "server";
    public static final String SSL_CONNECTION = "sslConnection";

    //Friendly error messages
    public static final String NO_FUNCTION_NAME = "NoFunctionName";
    public static final String NO_SCRIPT_FILE = "NoScriptFile";
    public static final String SCRIPT_FILE_NOT_EXIST = "ScriptFileNotExist";
    public static final String SCRIPT_FILE_PATH_NOT_ALLOWED = "ScriptFilePathNotAllowed";
    public static final String SCRIPT_EXECUTION_DISABLED = "ScriptExecutionDisabled";
    public static final String SSL_CONNECTION_FAILURE = "SslConnectionFailure";

    private FileBasedExceptionConstants() {}

}
