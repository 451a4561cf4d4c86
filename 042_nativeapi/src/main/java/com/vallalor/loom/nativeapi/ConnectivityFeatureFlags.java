/*
 * Keeps a fixed set of feature-flag names, filled once when the class loads, and hands out copies
 * of it.
 */
package com.vallalor.loom.nativeapi;

import java.util.HashSet;
import java.util.Set;

public class ConnectivityFeatureFlags {
  /**
   * Filled only by the static initializer below and never changed afterwards in this class; as a
   * HashSet it keeps no insertion order, and a name added twice would be stored once.
   */
  private static final Set<String> FEATURE_FLAGS = new HashSet<>();

  static {
    // Adding a name here is the only way to make getAllFlags report it; names are plain strings
    // with no check, so a misspelt name becomes a separate entry.
    FEATURE_FLAGS.add("Minerva_EnableArrowFormat");
    FEATURE_FLAGS.add("QueryPipeline_UseArrowForExternalQueryCache");
    FEATURE_FLAGS.add("DatabricksWriteToDBX");
    FEATURE_FLAGS.add("DisableEscapeUnderscoreInCatalogForSnowflake");
    FEATURE_FLAGS.add("DisableEscapeUnderscoreInCatalogForDatabrick");
    FEATURE_FLAGS.add("DisableEscapeUnderscoreInCatalogAllODBC");
    FEATURE_FLAGS.add("GBQPrivateServiceConnectUris");
    FEATURE_FLAGS.add("CastingTruncateDatetimeSnowflakeDialect");
    FEATURE_FLAGS.add("SalesforceCustomSOQLNestedRelationships");
    FEATURE_FLAGS.add("ImpalaExternalOAuth");
    FEATURE_FLAGS.add("ImpalaExternalOAuthStartup");
    FEATURE_FLAGS.add("UpdateConnectionAuthMigration");
    FEATURE_FLAGS.add("SavedCredentialsViewerIdPerf");
    FEATURE_FLAGS.add("KeepUsing25ClouderaDriver");
    FEATURE_FLAGS.add("LimitTabProtoSrvResponse");
    FEATURE_FLAGS.add("CreateArrowFormat");
    FEATURE_FLAGS.add("CreateArrowFormatFromODBC");
    FEATURE_FLAGS.add("CreateArrowFormatFromJDBC");
    FEATURE_FLAGS.add("RedshiftNewMetadataAPI");
    FEATURE_FLAGS.add("RedshiftExternalDBs");
    FEATURE_FLAGS.add("ProtosrvSessionActorInfo");
    FEATURE_FLAGS.add("ProtosrvHTTPRequestId");
    FEATURE_FLAGS.add("WriteToExcelCompactSharedStrings");
    FEATURE_FLAGS.add("SparkDriverRollback");
    FEATURE_FLAGS.add("RedshiftDriverFallbackV1");
    FEATURE_FLAGS.add("ProtosrvRemoteFeatureFlags");
    FEATURE_FLAGS.add("MySQLDriverRollback");
    FEATURE_FLAGS.add("AlibabaADBDriverRollback");
    FEATURE_FLAGS.add("AuroraDriverRollback");
    FEATURE_FLAGS.add("MariaDBDriverRollback");
    FEATURE_FLAGS.add("MongoDBDriverRollback");
    FEATURE_FLAGS.add("GoogleCloudSQLDriverRollback");
    FEATURE_FLAGS.add("GetDataRefreshTimePerf");
    FEATURE_FLAGS.add("SoftProtocolGroupLimits");
    FEATURE_FLAGS.add("PostgresDriverRollback");
    FEATURE_FLAGS.add("CDataSharepointDriverRollback");
    FEATURE_FLAGS.add("ImpalaDriverRollback");
    FEATURE_FLAGS.add("ProtocolGroupNoSemaphore");
    FEATURE_FLAGS.add("HANAInputParametersBridge");
    FEATURE_FLAGS.add("PrestoJDBCDriverRollback");
    FEATURE_FLAGS.add("SqlServerMultiSubnetFailover");
    FEATURE_FLAGS.add("AzureDataLakeGen2Scopes");
    FEATURE_FLAGS.add("OAuthClientIDSecretVnext");
    FEATURE_FLAGS.add("SimbaSqlServerOEMDriver");
    FEATURE_FLAGS.add("SimbaSparkOEMDriver");
    FEATURE_FLAGS.add("AthenaFourHourRoleSession");
    FEATURE_FLAGS.add("SnowflakeOAuthClientCredentials");
    FEATURE_FLAGS.add("ThrowOnODBCIntegerTruncation");
    FEATURE_FLAGS.add("SupportDatetimeInBigQuery");
    FEATURE_FLAGS.add("SavedKeychainSyncOnWebEdit");
  }

  public static Set<String> getAllFlags() {
    // A fresh copy on each call means a caller that adds or removes names changes neither
    // FEATURE_FLAGS nor any other caller's set; iteration order is unspecified.
    return new HashSet<>(FEATURE_FLAGS);
  }

}
