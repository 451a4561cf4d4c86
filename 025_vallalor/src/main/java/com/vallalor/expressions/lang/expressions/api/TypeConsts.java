/*
 * Holds the lowercase names of the basic expression types as public string constants.
 */
package com.vallalor.expressions.lang.expressions.api;

public class TypeConsts {
    /**
     * Field names such as String and Integer reuse java.lang type names; this compiles because
     * Java keeps type names and variable names apart.
     */
    public static final String None = "none";
    public static final String String = "string";
    public static final String Boolean = "boolean";
    public static final String Date = "date";
    public static final String DateTime = "datetime";
    public static final String Integer = "integer";
    public static final String Real = "real";
    public static final String LocalString = "localstring";
    public static final String LocalReal = "localreal";
    public static final String LocalInt = "localint";
    public static final String Null = "null";
    public static final String Error = "error";
    public static final String Tuple = "tuple";
    public static final String Spatial = "spatial";
    public static final String Any = "any";
}
