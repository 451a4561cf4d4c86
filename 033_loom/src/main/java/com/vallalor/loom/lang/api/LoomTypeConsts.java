/*
 * Names the lower-case string tags for the language's data types, from scalars like string,
 * integer, real, date and datetime to local variants, null, error, tuple, spatial and any. Note
 * that none and null are separate tags.
 */
package com.vallalor.loom.lang.api;

public class LoomTypeConsts {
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
