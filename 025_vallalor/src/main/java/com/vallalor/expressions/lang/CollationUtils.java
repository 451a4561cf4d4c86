/*
 * Holds a single string constant naming a system collation function.
 */
package com.vallalor.expressions.lang;

public class CollationUtils {

  public static final String collationFunctionName = "$SYS_RECOLLATE$";
}
