package com.vallalor.loom.nativeapi.constants;

/**
 * layered connection parameters. These enumerate the often-used parameters that are passed NativeAPI.CreateConnectionMoniker
 * used by Desktop Connector
 * used by DataExtractAPI
 */
public class SQLLayeredConstants {

    public static final String valueClassAttr = "sqlproxy";

    /**
     * The default port is held as text like every other value here, so parse it before using it as
     * a number.
     */
    public static final String valueDefaultPort          = "80";


    //
    // Values for the "local-dataserver" attribute
    public static final String attrLocalDataServer       = "local-dataserver";

    //
    // values for "channel" attribute
    public static final String attrChannel                            = "channel";
    /**
     * attrEncodedConnection has the same text as DataConnectionAttrs.attrConnection, so the two
     * constants compare equal.
     */
    public static final String attrEncodedConnection                  = "connection";
    public static final String attrEncodedRelation                    = "relation";

    /**
     * Channel values are plain lower-case text, and "http" and "https" are two separate values.
     */
    public static final String channelFile                            = "file";
    public static final String channelHTTP                            = "http";
    public static final String channelHTTPS                           = "https";
    public static final String channelSyncClient                      = "sync-client";
    public static final String channelVDSFile                         = "vds-file"; // for connecting to local vds host as data source


    public static final String attrExtractActive             = "extract-active";
    public static final String attrConnectPromptResponse     = "connect-prompt-response";
    public static final String attrPublicAddress             = ":public-address"; // "host:port"
    public static final String attrFastGetServerTime         = "fast-get-server-time";
    public static final String attrSessionSalt               = ":session-salt";
    public static final String attrDataserverPermissions     = "dataserver-permissions";

}
