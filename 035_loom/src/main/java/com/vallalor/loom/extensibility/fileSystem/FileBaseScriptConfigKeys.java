/*
 * Parameter keys read from node maps. The unpackaged path is only used when the file path key is
 * absent.
 */
package com.vallalor.loom.extensibility.fileSystem;

public class FileBaseScriptConfigKeys {

    public static final String FILE_NAME_KEY = "scriptFilePath";
    public static final String UNPACKAGED_FILE_NAME_KEY = "unpackagedScriptFilePath";
    public static final String FUNCTION_NAME_KEY = "scriptFunctionName";

    private FileBaseScriptConfigKeys() {}

}
