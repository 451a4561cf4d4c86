/*
 * Session attribute keys, public static and not final. HyperCacheDbName is "dbname", the same key
 * ConnectionInfo.getDatabaseName reads. Some names differ from their values, such as
 * MinervaSessionInactivityTTL mapping to "session_ttl", so trace keys by value rather than by
 * name.
 */
package com.vallalor.minerva.utils;

/*-------------------------------------------------------------------------------
|  A place to put all of the constant attributes.
+-----------------------------------------------------------------------------*/
public class SessionAttrs {
    public static String UserLanguageKey        = "user_language";
    public static String UserAgentKey           = "user_agent";
    public static String SiteNameKey            = "site_name";
    public static String HyperCacheDbName       = "dbname";
    public static String ServiceConfigKey       = "service_config";
    public static String LowestQueryCacheTs     = "lowest_query_cache_timestamp";
    public static String QueryCacheSessionTTL   = "query_cache_session_ttl";
    public static String MinervaSessionInactivityTTL   = "session_ttl";
}
