/*
 * Attribute key strings. They are public static but not final, so any code can reassign one and
 * change the key seen everywhere; field names and values differ, such as UseArrowResultFormat
 * mapping to "arrow_result_format".
 */
package com.vallalor.minerva.utils;

//  A place to put all of the constant attributes.
public class SelectAttrs {
    public static String AlternateUserLuid          = "alternate_user_luid";
    public static String BypassSecurityPolicies     = "bypass_security_policies";
    public static String UseServerStreaming         = "use_server_streaming";
    public static String UseArrowResultFormat       = "arrow_result_format";
    public static String ClientSpecifiedDbName      = "client_specified_db_name";
}
