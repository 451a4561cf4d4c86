/*
 * Drives the connection setup form in JSON through Jackson: which prompts, checkboxes and buttons
 * show, their texts, which entries are optional, driver state, and vendor support details. It
 * nests the current values as ConnectionParamsPresModel, authentication settings, cube connection
 * specification and modular settings, and holds arrays of connection options, driver mappings,
 * transport configs and DSN options.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.ConnectServerWidgetType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * The many show and optional flags are primitive booleans, so each is always written, as false
 * when unset; null strings, arrays and nested models are dropped.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionSettingsPresModel extends BasePresentationModel {
  @JsonProperty("connectServerWidgetType")
  public ConnectServerWidgetType connectServerWidgetType;

  @JsonProperty("connectionConfigName")
  public String configName;

  @JsonProperty("connectionCaption")
  public String connectionCaption;

  @JsonProperty("databaseNameOptional")
  public boolean databaseNameOptional;

  /**
   * Same key as databaseWarehouseOptional in ConnectionInfoPresModel, though the field here is
   * named databaseWHOptional.
   */
  @JsonProperty("databaseWarehouseOptional")
  public boolean databaseWHOptional;

  @JsonProperty("dsClass")
  public String dSClass;

  @JsonProperty("dsClassCaption")
  public String dSClassCaption;

  @JsonProperty("driverMissingInfo")
  public String driverMissingInfo;

  @JsonProperty("isNewDataSrc")
  public boolean isNewDataSource;

  @JsonProperty("showConnectionPrompt")
  public boolean showConnectionPrompt;

  /**
   * A null array is omitted while an empty array is written as [], so consumers can tell an unset
   * list from an empty one.
   */
  @JsonProperty("connectionSettingsOptions")
  public ConnectionSettingsOptionPresModel[] connectionOptions;

  @JsonProperty("connTypeToDriverInfoMappings")
  public ConnTypeToDriverInfoMappingPresModel[] connTypeToDriverInfoMappings;

  /**
   * Visibility flags and their prompt texts are separate fields; a prompt text may be present
   * while its show flag is false.
   */
  @JsonProperty("showServerPrompt")
  public boolean showServerNamePrompt;

  @JsonProperty("serverNamePrompt")
  public String serverNamePrompt;

  @JsonProperty("showPortPrompt")
  public boolean showPortPrompt;

  @JsonProperty("portPrompt")
  public String portPrompt;

  @JsonProperty("showDbPrompt")
  public boolean showDBNamePrompt;

  @JsonProperty("showDbwhPrompt")
  public boolean showDBWHNamePrompt;

  @JsonProperty("dbNamePrompt")
  public String dBNamePrompt;

  @JsonProperty("dbWarehouseNamePrompt")
  public String dBWHNamePrompt;

  @JsonProperty("showDbBrowseButton")
  public boolean showDBBrowseButton;

  @JsonProperty("isDriverInstalled")
  public boolean isDriverInstalled;

  @JsonProperty("showServicePrompt")
  public boolean showServiceNamePrompt;

  @JsonProperty("servicePrompt")
  public String serviceNamePrompt;

  @JsonProperty("serviceNameOptional")
  public boolean serviceNameOptional;

  @JsonProperty("showUncommittedDataCheckbox")
  public boolean showUncommittedDataCheckbox;

  @JsonProperty("showEncryptionCheckbox")
  public boolean showEncryptionCheckbox;

  @JsonProperty("showSslCheckbox")
  public boolean showSSLCheckbox;

  @JsonProperty("showClientSslBox")
  public boolean showClientSSLBox;

  @JsonProperty("showImportSslcertLabel")
  public boolean showImportSSLCertLabel;

  @JsonProperty("sslRequiresCertificate")
  public boolean sSLRequiresCertificate;

  @JsonProperty("showDriverConfig")
  public boolean showDriverConfig;

  @JsonProperty("showVendorSupportInfo")
  public boolean showVendorSupportInfo;

  @JsonProperty("vendorSupportInfo")
  public String vendorSupportInfo;

  /**
   * Nested models are serialized through their own classes and follow the same NON_NULL rule
   * inside.
   */
  @JsonProperty("authInfo")
  public AuthenticationSettingsPresModel authenticationInfo;

  @JsonProperty("transportTypeConfigs")
  public TransportTypeConfigPresModel[] transportTypeConfigs;

  /**
   * Carries the current field values under widgetConnectionParams, using
   * ConnectionParamsPresModel's own keys.
   */
  @JsonProperty("widgetConnectionParams")
  public ConnectionParamsPresModel connectionParams;

  @JsonProperty("dsnSettingsOptions")
  public DsnSettingsOptionPresModel[] dsnSettingsOptions;

  @JsonProperty("cubeConnectionSpecification")
  public CubeConnectionSpecificationPresModel cubeConnectionSpecification;

  /**
   * Three vendor prompt triples of show flag, prompt text and optional flag match the vendor1 to
   * vendor3 slots of ConnectionParamsPresModel by number.
   */
  @JsonProperty("showVendor1Prompt")
  public boolean showVendor1NamePrompt;

  @JsonProperty("showVendor2Prompt")
  public boolean showVendor2NamePrompt;

  @JsonProperty("showVendor3Prompt")
  public boolean showVendor3NamePrompt;

  @JsonProperty("vendor1NamePrompt")
  public String vendor1NamePrompt;

  @JsonProperty("vendor2NamePrompt")
  public String vendor2NamePrompt;

  @JsonProperty("vendor3NamePrompt")
  public String vendor3NamePrompt;

  @JsonProperty("vendor1NameOptional")
  public boolean vendor1NameOptional;

  @JsonProperty("vendor2NameOptional")
  public boolean vendor2NameOptional;

  @JsonProperty("vendor3NameOptional")
  public boolean vendor3NameOptional;

  @JsonProperty("showInstanceUrlPrompt")
  public boolean showInstanceUrlPrompt;

  @JsonProperty("modularConnectionSettings")
  public ModularConnectionSettingsPresModel modularConnectionSettings;

  /**
   * No-argument constructor for Jackson deserialization.
   */
  public ConnectionSettingsPresModel() {}
}
