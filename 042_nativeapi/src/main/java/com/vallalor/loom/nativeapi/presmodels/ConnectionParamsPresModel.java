/*
 * Holds the values entered for a connection in JSON through Jackson: server, port, service,
 * database and schema, JDBC and ODBC settings, SSL material, credentials, authentication and
 * Kerberos settings, cloud file and sheet references, vendor slots and open-ended attribute maps.
 * Most keys carry a widgetAttr prefix that the Java names drop, so lookups in raw JSON must go by
 * the annotation.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.AuthenticationEnumsAuthOption;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

/**
 * Null strings and maps vanish from output, but the three primitive booleans are always written,
 * as false when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionParamsPresModel extends BasePresentationModel {
  @JsonProperty("widgetAttrFilename")
  public String filename;

  /**
   * The key is widgetAttrLegacy; the field type makes it always present in output.
   */
  @JsonProperty("widgetAttrLegacy")
  public boolean isLegacyConnection;

  @JsonProperty("widgetAttrServer")
  public String server;

  /**
   * Port travels as a string, so no numeric parse or range check happens in this class.
   */
  @JsonProperty("widgetAttrPort")
  public String port;

  @JsonProperty("widgetAttrService")
  public String service;

  /**
   * Same JSON key as the schema name in ConnectionInfoPresModel, so both classes read and write
   * one datasourceSchemaName value.
   */
  @JsonProperty("datasourceSchemaName")
  public String schema;

  @JsonProperty("widgetAttrJdbcurl")
  public String jDBCUrl;

  @JsonProperty("widgetAttrJdbcproperties")
  public String jDBCProperties;

  @JsonProperty("widgetAttrDialect")
  public String dialect;

  @JsonProperty("widgetAttrDb")
  public String database;

  @JsonProperty("widgetAttrDbwh")
  public String databaseWarehouse;

  @JsonProperty("widgetAttrReadUncommittedData")
  public boolean readUncommitted;

  @JsonProperty("widgetAttrRequireEncryption")
  public boolean requireEncryption;

  @JsonProperty("widgetAttrRequireSsl")
  public boolean requireSSL;

  @JsonProperty("widgetAttrSslCert")
  public String sSLCert;

  @JsonProperty("widgetAttrSslClientCert")
  public String sSLClientCert;

  @JsonProperty("widgetAttrSslClientKey")
  public String sSLClientKey;

  @JsonProperty("widgetAttrSslClientCertFile")
  public String sSLClientCertFile;

  @JsonProperty("widgetAttrSslClientKeyFile")
  public String sSLClientKeyFile;

  @JsonProperty("widgetAttrDsn")
  public String dSN;

  @JsonProperty("widgetAttrDriver")
  public String driver;

  @JsonProperty("widgetAttrOdbcStringExtras")
  public String oDBCStringExtras;

  @JsonProperty("widgetAttrOdbcPrompt")
  public String oDBCPrompt;

  @JsonProperty("widgetAttrConnectiontype")
  public String connectionType;

  @JsonProperty("transportType")
  public String transportType;

  @JsonProperty("widgetAttrUser")
  public String username;

  /**
   * Held as a plain string field and sent whenever non-null, like every other field here.
   */
  @JsonProperty("widgetAttrPassword")
  public String password;

  @JsonProperty("widgetAttrAuthtype")
  public String authType;

  @JsonProperty("widgetAttrSamlIdp")
  public String sAMLIdP;

  @JsonProperty("widgetAttrInstanceUrl")
  public String instanceUrl;

  /**
   * Typed as an enum rather than a string, so Jackson maps it through
   * AuthenticationEnumsAuthOption on both reads and writes.
   */
  @JsonProperty("currAuthOption")
  public AuthenticationEnumsAuthOption currentAuthOption;

  @JsonProperty("widgetAttrKerberosRealm")
  public String kerberosRealm;

  @JsonProperty("widgetAttrKerberosHost")
  public String kerberosHost;

  @JsonProperty("widgetAttrKerberosService")
  public String kerberosService;

  @JsonProperty("widgetAttrHttpPath")
  public String hTTPPath;

  @JsonProperty("widgetAttrMdwPath")
  public String mDWPath;

  @JsonProperty("widgetAttrMdwUsername")
  public String mDWUsername;

  @JsonProperty("widgetAttrMdwPassword")
  public String mDWPassword;

  @JsonProperty("widgetAttrSapClient")
  public String sAPClient;

  @JsonProperty("widgetAttrSapLanguage")
  public String sAPLanguage;

  @JsonProperty("widgetAttrSslEdition")
  public String edition;

  @JsonProperty("widgetAttrSsoDomain")
  public String sSODomain;

  /**
   * Free-form string-to-string map; keys inside it are not fixed by this class, and a null map is
   * omitted rather than sent empty.
   */
  @JsonProperty("oauthAttrs")
  public HashMap<String, String> oAuthAttributes;

  @JsonProperty("widgetAttrCubeSpecificationId")
  public String cubeSpecificationId;

  @JsonProperty("widgetAttrCubeSpecificationValue")
  public String cubeSpecificationValue;

  /**
   * Another open string map, under wdcAttrs, with the same null handling as oauthAttrs.
   */
  @JsonProperty("wdcAttrs")
  public HashMap<String, String> wDCAttributes;

  @JsonProperty("attrConnectionUrl")
  public String connectionURL;

  @JsonProperty("attrConnectionName")
  public String connectionName;

  @JsonProperty("attrLastRecordToken")
  public String lastRecordToken;

  @JsonProperty("attrConnectionData")
  public String connectionData;

  @JsonProperty("attrIncrementalRefreshKey")
  public String incrementalRefreshKey;

  @JsonProperty("attrApiVersion")
  public String aPIVersion;

  @JsonProperty("attrScriptVersion")
  public String scriptVersion;

  /**
   * Open string map under connectorAttrs; an empty map is still written, only null is dropped.
   */
  @JsonProperty("connectorAttrs")
  public HashMap<String, String> connectorAttributes;

  @JsonProperty("cloudFileExtension")
  public String cloudFileExtension;

  @JsonProperty("cloudFileId")
  public String cloudFileId;

  @JsonProperty("cloudFileRequestUrl")
  public String cloudFileRequestURL;

  @JsonProperty("cloudFileStorageProvider")
  public String cloudFileStorageProvider;

  @JsonProperty("googleSheetId")
  public String googleSheetId;

  @JsonProperty("googleSheetMimeType")
  public String googleSheetMimeType;

  /**
   * Three generic vendor slots with keys widgetAttrVendor1 to widgetAttrVendor3, each omitted when
   * null.
   */
  @JsonProperty("widgetAttrVendor1")
  public String vendor1;

  @JsonProperty("widgetAttrVendor2")
  public String vendor2;

  @JsonProperty("widgetAttrVendor3")
  public String vendor3;

  /**
   * No-argument constructor for Jackson deserialization; every field starts null or false.
   */
  public ConnectionParamsPresModel() {}
}
