/*
 * Carries what the client is told about a connection in JSON through Jackson: capability and
 * presence flags, the data source's database, schema and warehouse names, display labels, and
 * nested enumeration models for tables, databases, schemas, stored procedures, standard
 * connections and warehouses. Each field is bound to a fixed JSON key by its annotation, so a Java
 * rename leaves the payload alone but a key rename changes it.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Only null references are dropped; the primitive booleans can never be null, so every flag is
 * written, as false when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionInfoPresModel extends BasePresentationModel {
  @JsonProperty("allowCustomSql")
  public boolean allowCustomSQL;

  @JsonProperty("allowCustomSqlWithoutSchema")
  public boolean allowCustomSQLWithoutSchema;

  @JsonProperty("allowCustomDatabase")
  public boolean allowCustomDatabase;

  /**
   * The key is allowStoredProcedure while the field is allowStoredProc; raw JSON readers must use
   * the key.
   */
  @JsonProperty("allowStoredProcedure")
  public boolean allowStoredProc;

  @JsonProperty("allowCustomSchema")
  public boolean allowCustomSchema;

  @JsonProperty("hasWarehouse")
  public boolean hasWarehouse;

  @JsonProperty("hasDatabase")
  public boolean hasDatabase;

  @JsonProperty("hasSchema")
  public boolean hasSchema;

  @JsonProperty("hasTables")
  public boolean hasTables;

  /**
   * A null name is left out entirely, so a consumer sees no datasourceDatabaseName key rather than
   * a null value.
   */
  @JsonProperty("datasourceDatabaseName")
  public String databaseName;

  @JsonProperty("datasourceSchemaName")
  public String schemaName;

  @JsonProperty("datasourceWarehouseName")
  public String warehouseName;

  @JsonProperty("databaseOptional")
  public boolean databaseOptional;

  @JsonProperty("databaseWarehouseOptional")
  public boolean databaseWHOptional;

  @JsonProperty("schemaOptional")
  public boolean schemaOptional;

  @JsonProperty("allowRandomSampling")
  public boolean allowRandomSampling;

  @JsonProperty("hasIntegratedAuth")
  public boolean hasIntegratedAuth;

  @JsonProperty("hasOauth")
  public boolean hasOAuth;

  @JsonProperty("supportOutputInPrep")
  public boolean supportOutputInPrep;

  @JsonProperty("connectionTypeLabel")
  public String connectionTypeLabel;

  @JsonProperty("connectionDescriptionLabel")
  public String connectionDescriptionLabel;

  /**
   * Each enumeration model appears only when assigned, so a payload may carry any subset of the
   * six.
   */
  @JsonProperty("tableEnumeration")
  public TableEnumerationPresModel tableEnumerationPresModel;

  @JsonProperty("databaseEnumeration")
  public DatabaseEnumerationPresModel databaseEnumerationPresModel;

  @JsonProperty("schemaEnumeration")
  public SchemaEnumerationPresModel schemaEnumerationPresModel;

  @JsonProperty("standardConnectionEnumeration")
  public StandardConnectionEnumerationPresModel standardConnectionEnumerationPresModel;

  @JsonProperty("storedProcedureEnumeration")
  public StoredProcedureEnumerationPresModel storedProcedureEnumerationPresModel;

  @JsonProperty("warehouseEnumeration")
  public WarehouseEnumerationPresModel warehouseEnumerationPresModel;

  /**
   * Public no-argument constructor lets Jackson build the object before filling fields during
   * deserialization.
   */
  public ConnectionInfoPresModel() {}
}
