package com.vallalor.loom.nativeapi.constants;

/**
 * Java copies every compile-time constant String here into each class that reads it, so recompile
 * those classes after changing a value. Renaming a constant changes nothing at run time, but
 * changing its text changes the key.
 */
public class DataConnectionAttrs {
    public static final String attrClass              = "class";
    /**
     * The leading ':' is part of the key text, so ":datasource-filename" and "datasource-filename"
     * are different strings.
     */
    public static final String attrDatasourceFilename = ":datasource-filename";
    public static final String attrDriverBitness      = ":driver-bitness"; //Describe if it's a x64 or x86

    public static final String attrBookmarkFilename  = ":bookmark-filename";
    /**
     * workbook-filename and workbook-name are separate keys, and neither is built from the other
     * here.
     */
    public static final String attrWorkbookFilename  = ":workbook-filename";
    public static final String attrWorkbookName      = ":workbook-name";
    public static final String attrFlowName          = ":flow-name";
    public static final String attrName              = "name";
    public static final String attrOriginalName      = ":origname"; // renamed (used by Capsule in desktop)
    public static final String attrDriver            = "driver";
    public static final String attrDirectory         = "directory";
    public static final String attrFilename          = "filename";
    public static final String attrOriginalFilename  = "origfilename";  // for glob-files in DS (workbook.xml)
    public static final String attrPort              = "port";
    public static final String attrProxyClass        = "proxy-class";
    public static final String attrServer            = "server";
    public static final String attrService           = "service";
    public static final String attrJDBCUrl           = "jdbcurl";
    public static final String attrJDBCProperties    = "jdbcproperties";
    public static final String attrDialect           = "dialect";
    public static final String attrDialectName       = ":dialect-name";
    public static final String attrDialectXML        = ":dialect-xml";
    public static final String attrSchema            = "schema";
    public static final String attrRowLocator        = "row-locator"; // Either tid or ctid
    /**
     * schema and :default-schema are two separate keys; they differ in more than the colon.
     */
    public static final String attrDefaultSchema     = ":default-schema";
    public static final String attrDatabase          = "dbname";
    /**
     * dbname, selected-dbname and updated-database are three distinct keys, and attrDatabase holds
     * "dbname", not "database".
     */
    public static final String attrSelectedDatabase  = "selected-dbname";
    public static final String attrUpdatedDatabase   = "updated-database";
    public static final String attrTableOptions      = "table-options";
    public static final String attrTablename         = "tablename";
    public static final String attrUsername          = "username";
    /**
     * usernameAlias is camelCase, unlike the kebab-case keys around it; its spelling, case
     * included, is the key.
     */
    public static final String attrUsernameAlias     = "usernameAlias";
    public static final String attrServerUserId      = "server-userid";
    public static final String attrServerUserLuid    = "server-user-luid";
    public static final String attrServerViewerId    = "server-viewerid";
    /**
     * key_id uses an underscore where nearby keys use hyphens, so keep it exactly as written.
     */
    public static final String attrKeyId             = "key_id";
    public static final String attrPassword          = "password";
    public static final String attrAuthentication    = "authentication";
    public static final String attrServiceAccountFilePath = ":service-account-file-path";  // Absolute file path. Used for overriding of service account json.
    public static final String attrServiceAccountJson = "service-account-json"; // File contents. Used for service account authentication.
    public static final String attrWorkgroupAuthMode = "workgroup-auth-mode";
    /**
     * attrWorkgroupAuthMode has no leading ':', while the custom mode and user keys below it do;
     * each keeps its own prefix.
     */
    public static final String attrWorkgroupAuthModeCustom = ":server-auth-custom";
    public static final String attrWorkgroupAuthUserCustom = ":server-user-custom";
    /**
     * The key text is ":workgroup-auth-user", not anything derived from the constant name.
     */
    public static final String attrImpersonateUser   = ":workgroup-auth-user"; // user to impersonate
    public static final String attrReferencesUser    = "references-user";
    public static final String attrReferencesTransientData = "transient-data";
    public static final String attrLocalData         = "local-data";
    public static final String attrLocalDataEngine   = "local-dataengine";
    public static final String attrDataUpdateTime    = "update-time";
    public static final String attrSmartSliceXML     = "smart-slice-xml";
    /**
     * The key is "enum-with-permissions", shorter than the constant name, so write it as given.
     */
    public static final String attrEnumerateWithPermissions = "enum-with-permissions";
    public static final String attrProtocolCustomizations = ":protocol-customizations";
    public static final String attrExternalProtocolMessageSize = ":external-protocol-message-size";
    public static final String attrTableInsertionBatchSize = ":table-insertion-batch-size";
    public static final String attrQueryTaggingEnabled = "query-tagging-enabled";
    public static final String attrInitialSQL        = "one-time-sql";
    public static final String attrExpectedDriverVersion = "expected-driver-version";
    public static final String attrMinimumDriverVersion = "minimum-driver-version";
    public static final String attrNativeODBCProtocol = "odbc-native-protocol";
    public static final String attrUsesJDBC          = "uses-jdbc";
    public static final String attrProcess           = "process";  // pid of our process on the other side of a conn
    public static final String attrProtocolCloneParent = ":protocol-clone-parent";
    public static final String attrProtocolId        = ":protocol-id";
    public static final String attrThreadSession     = ":thread-session";
    public static final String attrTransientProtocol = ":transient-protocol";
    public static final String attrCacheConnection   = ":cache-connection";
    public static final String attrDisableMetadataCache = ":disable-metadata-cache";
    public static final String attrTempTableBased    = ":temp-table-based"; // Tableau has added/needs to add temp tables & use TEMP_LAYER
    public static final String attrStoredProcName    = ":stored-proc-name";

    /**
     * IsolationLevel is in mixed case, unlike the lower-case keys around it; "isolationlevel"
     * would be a different key.
     */
    public static final String attrIsolationLevel    = "IsolationLevel";
    public static final String attrTemporary         = "temporary";
    public static final String attrNoEviction        = "no-eviction";
    public static final String attrConnection        = "connection";

    public static final String attrIncrementColumn   = "increment-key";
    public static final String attrLocale            = ":locale";
    public static final String attrAuthorLocale      = "author-locale";
    public static final String attrUserLanguage      = "user-language";
    public static final String attrTableauRI         = "tableau-ri";
    /**
     * encryptionMode is camelCase too, while the SSL keys below are lower case, with or without
     * hyphens.
     */
    public static final String attrEncryptionMode    = "encryptionMode";
    public static final String attrSSLMode           = "sslmode";
    public static final String attrSSLCert           = "sslcert";
    /**
     * The key for attrSSLCertFile is "sslfile", without "cert", so go by the text and not the
     * name.
     */
    public static final String attrSSLCertFile       = "sslfile";
    public static final String attrSSLClientCert     = "ssl-client-cert";        // ssl-client-cert is intentionally the same as the proxy
    public static final String attrSSLClientCertFile = "ssl-client-cert-file"; // it streams up to the proxy and relates to XML connection attrs.
    public static final String attrSSLClientKey      = "ssl-client-key";         // intentionally similar to ssl-client-cert
    public static final String attrSSLClientKeyFile  = "ssl-client-key-file";  // similar to ssl-client-cert-file
    /**
     * These are values, not keys. DataSourceAttrs declares the same "yes" and "no", so constants
     * from either class compare equal.
     */
    public static final String valueYesAttr          = "yes";
    public static final String valueNoAttr           = "no";
    public static final String attrDisableUnicode    = "disable-unicode";
    public static final String attrQueryBandSpecification = "query-band-spec";
    public static final String attrMaxRespSize = ":max-resp-size";
    public static final String valueStandard = "standard"; // collection name

    // This attribute should be empty for local datasources but have the publishing name for
    // published datasources to enable auto-multi-domain
    public static final String attrServerDSFriendlyName = "server-ds-friendly-name";

    // This stands for "uses shadow extert implementation", it is in place until Hyper switches
    // to shadow-extract-only
    public static final String attrUsesShadowExtract = ":uses-shadow-extract";
    public static final String attrAddDefaultCollationToColumns = ":add-default-collation-to-columns";

    public static final String attrFederatedConnection    = "federated-connection";
    public static final String attrSubclass               = ":subclass";
    public static final String attrConnectBufferSize      = ":connect-buffer-size";
    /**
     * Capitals follow the colon here, so the key must be written exactly, case included.
     */
    public static final String attrAllowAdminViewConnection = ":AllowAdminViewConnection";
    public static final String attrFetchSizeCustom        = "fetch-size-custom";
    public static final String attrMaxVarcharSize         = "max-varchar-size";    // for Oracle: 16384 => use regular, larger number for extended Varchar mode
    public static final String attrDataAcceleration       = "data-acceleration";    // "|$..$|" regex
    public static final String attrCombineFederationFeatures = "combine-federation-features";

    // used with attrCombineFederationFeatures
    public static final String valueIntersectFederationFeatures = "intersect-federation-capabilities";
    public static final String valueUseFederationEngineFeatures = "federation-engine-capabilities";

    public static final String attrNamedConnection        = "named-connection";
    public static final String attrLeafConnectionName     = ":leaf-connection-name";
    /**
     * attrLeafConnectionName and attrXmlSafeLeafConnectionName differ only by the leading ':', so
     * they never compare equal and name two separate entries.
     */
    public static final String attrXmlSafeLeafConnectionName = "leaf-connection-name";

    public static final String attrGridShiftFolder        = "ogr-grid-shift-folder";
    public static final String attrWarehouse              = "warehouse";    // Snowflake
    public static final String attrFederatedKeychain      = "federated-keychain";
    public static final String attrFederatedKeychainKey   = "federated-keychain-key"; // Only used in saved credential mode for running extracts
    public static final String attrPublishedDsAttrs       = ":published-ds-attributes";

    public static final String attrWorkbookDsRefresher    = ":workbook-ds-refresher";
    /**
     * Six separate BigQuery keys follow, each a distinct string with the bq- prefix.
     */
    public static final String attrBigQueryParallelFetchTasks = "bq-fetch-tasks";
    public static final String attrBigQueryFetchRows = "bq-fetch-rows"; // intends to apply to all extract and preview
    public static final String attrBigQueryLargeFetchRows = "bq-large-fetch-rows"; // intends to apply to bq large extract in low rate
    public static final String attrBigQueryResponseRows = "bq-response-rows"; // intends to apply to all query preview
    /**
     * These constant names end in FetchSize, but the keys end in fetch-rows, so go by the key
     * text.
     */
    public static final String attrBigQueryProjectFetchSize = "bq-project-fetch-rows";
    public static final String attrBigQueryDatasetFetchSize = "bq-dataset-fetch-rows";


    public static final String valueAuthNone                 = "auth-none"; // Do not specify the authentication type in the JDBC URL or connection parameters.
    public static final String valueAuthUsernameOnly         = "auth-user"; // Linked-only. Only treat user name as credential.
    public static final String valueAuthUserPass             = "auth-user-pass";  // Use username and password; intended for synthetic credentials
    /**
     * username-password is a different string from auth-user-pass, so a check against one never
     * matches the other.
     */
    public static final String valueAuthUserPassAlt          = "username-password";  // Used in tests to avoid need to handle descriptions for multiple values
    public static final String valueAuthPasswordOnly         = "auth-pass";
    public static final String valueAuthOAuth                = "oauth";
    public static final String valueAuthIntegrated           = "auth-integrated";
    public static final String valueAuthOAuthServiceAccount  = "auth-oauth-service-account";

    /**
     * valueEncryptionRequire and valueSSLRequire are both "require", so comparing text cannot tell
     * which of the two was meant.
     */
    public static final String valueEncryptionRequire        = "require";
    public static final String valueSSLPrefer       =   "prefer"; // postgres, Snowflake
    public static final String valueSSLRequire      =   "require"; // Snowflake

    //
    // More connection-related attrs
    //
    public static final String attrConnectionType      = "connection-type";
    public static final String attrOrderByLimit        = "order-by-limit";
    public static final String attrSourceCharset       = "source-charset";
    /**
     * authentication-type, authentication and federated-auth-type are three different keys; the
     * valueAuth constants above carry no link to any of them here.
     */
    public static final String attrAuthType            = "authentication-type";
    public static final String attrKerberosRealm       = "kerberos-realm";
    public static final String attrKerberosHost        = "kerberos-host";
    public static final String attrKerberosService     = "kerberos-service";
    public static final String attrGssTokenName        = "gss-token-name";
    public static final String attrFederatedAuthType   = "federated-auth-type";
    public static final String attrTableauServerUser   = ":tableau-server-user";
    /**
     * This is another key with capitals after the colon, so databaseVariables must keep its case.
     */
    public static final String attrDatabaseVariables   = ":databaseVariables"; // Can be used for storing data such as region name
    public static final String attrDeferConnectPromptValidation ="defer-connect-prompt-validation";

    //
    // Supported odbc-specific values
    //
    public static final String attrODBCDBMSName              = "odbc-dbms-name";
    public static final String attrODBCHWND                  = ":odbc-hwnd";
    public static final String attrODBCPrompt                = ":odbc-prompt";
    /**
     * The constant name says suppress while the key text says use; only the key text exists at run
     * time.
     */
    public static final String attrODBCSuppressConnectionPooling = "odbc-use-connection-pooling"; // historical name

    // The purpose of this parameter is to declare how often should tabjdbc do checks to ensure
    // that connection is still in good state.
    // Providing a small number for buggy drivers will result in constant exceptions.
    // If connection points to a stale database and thus keeps errors from TDS forever the
    // appropriate error state transition and propagation of errors to the front-end will never happen.
    // However some errors can be transient and performing perodic checks help
    // to avoid sticking errors in those cases.
    //
    // Period in seconds, 0 = disabled, value = every REST call when connection can timeout
    public static final String attrConnectionStateCheckInterval = ":state-check-interval";

    public static final String attrNativeQuery           = "use-native-query";
    public static final String attrHTTPPath              = "http-path";
    public static final String attrTransportType         = "transport-type";
    public static final String attrUseSASL               = "use-sasl";
    public static final String attrSAMLIdP               = "saml-idp";
    public static final String attrBlendingLocalMappingTablesPrefSize = "blending-local-mapping-tables-pref-size";
    public static final String attrPreferINDJoinSemantics = "prefer-ind-semantics";
    public static final String attrLeaveCTypesUntrimmed  = "ctype-leave-untrimmed";
    public static final String attrAliasFile             = "alias-file"; // file name for schema alias retrieval during blending if column mapping might be missing
    public static final String attrBypassDataCache       = "bypass-data-cache"; // Bypassing SQL cache. It might cause out of memory issues for drivers with buffering, such as SAP.
    public static final String attrUseDataset            = "use-dataset"; // BigQuery Alpha: creating temp table into dataset (optimization for large queries, etc.)
    public static final String attrMinTempTableSizeWithEvaluatedFilter = "min-temp-table-size-with-evaluated-filter"; // Minimum number of rows to apply evaluated filter on native query.
    public static final String attrOutputToHyperFile = "output-to-hyper-file";   // Executed query output into Hyper file
    public static final String attrOutputToCsvFile = "output-to-csv-file";   // Executed query output into CSV file
    /**
     * attrFastOutputToCsvFile and attrOutputToCsvFile are two different strings despite the same
     * trailing note.
     */
    public static final String attrFastOutputToCsvFile = "fast-output-to-csv-file";   // Executed query output into CSV file
    public static final String attrOutputToJsonFile = "output-to-json-file";   // Executed query output into JSON file


    public static final String attrPrepRunId = "prep-run-id";

    //
    // Supported Prep Connection Attributes
    //

    // The protocol role attribute possible values
    public static final String attrPrepProtocolRole = "prep-protocol-role";
    /**
     * Both role values start with ':' though the attrPrepProtocolRole key does not, so compare
     * with the colon included.
     */
    public static final String valuePrepProtocolRoleReader = ":prep-protocol-reader";
    public static final String valuePrepProtocolRoleWriter = ":prep-protocol-writer";

    // The output operation type, maps to CopyOutputDataRequest.newOutputOperationType
    public static final String attrPrepOutputOperationtype = "prep-output-type";
    /**
     * These values are camelCase text, unlike the kebab-case keys, and must match exactly, case
     * included.
     */
    public static final String valuePrepOutputOperationTypeCreate = "outputOperationTypeCreate";
    public static final String valuePrepOutputOperationTypeAppend = "outputOperationTypeAppend";
    public static final String valuePrepOutputOperationTypeTruncate = "outputOperationTypeTruncate";

    // Setting this flag to false allows the character casing to be maintained for excel.
    public static final String attrMaintainCharacterCaseExcel = "maintain-character-case-excel";

    // The "Maintain Character Case" preference for some drivers converts the results of any
    // native query to upper case when the steps are authored locally in the step editor and
    // is included as a flag in the transformNodeRequest. If a step is authored using the server,
    // the transformNodeRequest would not have this flag set and it may not have the upper case
    // strings as the locally authored version. The attrIsAlreadyNormalized flag gets added in
    // compileXml (scheduler api) when the step_type is native so that we miss the upper case
    // transformation for server authored steps.
    //
    // For the drivers that have the validateQuery that takes in isUppercase flag,
    // this attr flag is always set to false as all the steps should always
    // convert the results into upper case string, irrespective of the pref.
    public static final String attrIsAlreadyNormalized = ":is-already-normalized";

    /**
     * Both keys share the prep-write-to-db- prefix; the full text, spelled as given, is the key.
     */
    public static final String attrPrepWriteToDBCommitSizeInBytes ="prep-write-to-db-commize-size";
    public static final String attrPrepWriteToDBDropExistingTables ="prep-write-to-db-drop-table";

    // Snowflake External OAuth feature custom connection attributes
    public static final String attrUserGroups = ":user-groups";

    // Implicit override attributes
    public static final String attrVendor1      = "vendor1";
    public static final String attrVendor2      = "vendor2";
    public static final String attrVendor3      = "vendor3";

    public static final String attrFormattedName = "formatted-name";
    public static final String attrConnectorVersion = ":connector-version";
    public static final String attrSiteLuid = "site-luid";
    public static final String attrConnectorPluginPath = ":connector-plugin-path"; // File path for the JDBC connection plugin package.

    // For passing connection resource information for dynamic connection
    public static final String attrResourceId = "resourceId";
    /**
     * collationForStrings, resourceId and resourceName are camelCase keys, and lower-casing them
     * gives different strings.
     */
    public static final String attrCollationForStrings ="collationForStrings"; // For passing collation
    public static final String attrResourceName = "resourceName"; // name of BQ to create

    public static final String attrCredentialId = "credential-id"; // For GCP BigQuery connector
    public static final String attrConnectionId = "connection-id"; // For GCP BigQuery connector
    public static final String attrServiceAccount = "service-account"; // For GCP BigQuery connector

    // For allowlist. Use the encoded name depends on this attribute.
    public static final String attrUseAllowlist = ":use-allowlist"; // Expected string "true"/"false"

    // Azure SQL Data Warehouse supports read/write key
    // to avoid the issue of lock contention requests time out
    public static final String attrApplicationIntent = "application-intent";
    public static final String attrMultiSubnetFailover = "multi-subnet-failover";


    public static final String attrModelId = "model-id";
    public static final String attrComposedDataSources = "composed-data-sources";
    public static final String attrRelationshipsBetweenComposedDatasources = "relationships-between-composed-datasources";
}
