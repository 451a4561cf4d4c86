/*
 * Holds a single shared public string constant whose value is a semicolon.
 */
package com.vallalor.loom.nativeapi.constants;

public class DataConnectionConstants {
    public static final String valueSemicolonDelimiter = ";";
}
