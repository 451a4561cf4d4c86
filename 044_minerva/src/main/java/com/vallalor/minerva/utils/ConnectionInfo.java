/*
 * Mutable bean for one connection: a name, two labels, a map of raw settings and many capability
 * flags, each set through its own setter. Primitive flags start false until set. The database,
 * schema and warehouse names are not stored; they are read from the settings map on each call.
 * They therefore reflect whatever map was last passed to setConnectionSettings, and it must be set
 * before they are used.
 */
package com.vallalor.minerva.utils;

import java.util.Map;

public class ConnectionInfo {

    private String connectionName;
    /**
     * Kept by reference, so later edits by the caller to this map change what the derived name
     * getters return; null until setConnectionSettings is called.
     */
    private Map<String, String> connectionSettings;
    private String connectionTypeLabel;
    private String connectionDescriptionLabel;
    /**
     * This and the other primitive flags default to false, so a flag that was never set reads the
     * same as one explicitly set to false.
     */
    private boolean allowCustomSQL;
    private boolean allowCustomSQLWithoutSchema;
    private boolean allowCustomDatabase;
    private boolean allowCustomSchema;
    private boolean allowStoredProc;
    private boolean allowRandomSampling;
    private boolean hasWarehouses;
    private boolean hasDatabases;
    private boolean hasSchemas;
    private boolean hasTables;
    private boolean hasIntegratedAuth;
    private boolean hasOAuth;
    private boolean supportPrepOut;
    private boolean hasFastMetadata;
    private boolean isExtractBased;

    public String getConnectionName() { return connectionName; }
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public Map<String, String> getConnectionSettings() { return connectionSettings; }
    public void setConnectionSettings(Map<String, String> connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public String getConnectionTypeLabel() { return connectionTypeLabel; }
    public void setConnectionTypeLabel(String connectionTypeLabel) {
        this.connectionTypeLabel = connectionTypeLabel;
    }

    public String getConnectionDescriptionLabel() { return connectionDescriptionLabel; }
    public void setConnectionDescriptionLabel(String connectionDescriptionLabel) {
        this.connectionDescriptionLabel = connectionDescriptionLabel;
    }

    /**
     * Looks up "dbname", the same key string as SessionAttrs.HyperCacheDbName, and turns a missing
     * key or null value into "" so callers test for emptiness rather than null. For example,
     * settings {"dbname":"sales"} give "sales" and {} gives "". If connectionSettings was never
     * set, the map is null and get throws NullPointerException.
     */
    public String getDatabaseName() {
        String dbname = connectionSettings.get("dbname");
        dbname = (null != dbname) ? dbname : "";
        return dbname;
    }

    /**
     * Same pattern with key "schema": {"schema":"public"} gives "public", an absent key gives "",
     * and an unset map throws NullPointerException.
     */
    public String getSchemaName() {
        String schemaName = connectionSettings.get("schema");
        schemaName = (null != schemaName) ? schemaName : "";
        return schemaName;
    }

    /**
     * Same pattern with key "warehouse"; an absent key or null value yields "".
     */
    public String getWarehouseName() {
        String warehouseName = connectionSettings.get("warehouse");
        warehouseName = (null != warehouseName) ? warehouseName : "";
        return warehouseName;
    }

    public boolean getAllowCustomSQL() { return allowCustomSQL; }
    public void setAllowCustomSQL(boolean allowCustomSQL) {
        this.allowCustomSQL = allowCustomSQL;
    }

    public boolean getAllowCustomSQLWithoutSchema() { return allowCustomSQLWithoutSchema; }
    public void setAllowCustomSQLWithoutSchema(boolean allowCustomSQLWithoutSchema) {
        this.allowCustomSQLWithoutSchema = allowCustomSQLWithoutSchema;
    }

    public boolean getAllowCustomDatabase() { return allowCustomDatabase; }
    public void setAllowCustomDatabase(boolean allowCustomDatabase) {
        this.allowCustomDatabase = allowCustomDatabase;
    }

    public boolean getAllowCustomSchema() { return allowCustomSchema; }
    public void setAllowCustomSchema(boolean allowCustomSchema) {
        this.allowCustomSchema = allowCustomSchema;
    }

    public boolean getAllowStoredProc() { return allowStoredProc; }
    public void setAllowStoredProc(boolean allowStoredProc) {
        this.allowStoredProc = allowStoredProc;
    }

    public boolean getAllowRandomSampling() { return allowRandomSampling; }
    public void setAllowRandomSampling(boolean allowRandomSampling) {
        this.allowRandomSampling = allowRandomSampling;
    }

    public boolean getHasWarehouses() { return hasWarehouses; }
    public void setHasWarehouses(boolean hasWarehouses) {
        this.hasWarehouses = hasWarehouses;
    }

    public boolean getHasDatabases() { return hasDatabases; }
    public void setHasDatabases(boolean hasDatabases) {
        this.hasDatabases = hasDatabases;
    }

    public boolean getHasSchemas() { return hasSchemas; }
    public void setHasSchemas(boolean hasSchemas) {
        this.hasSchemas = hasSchemas;
    }

    public boolean getHasTables() { return hasTables; }
    public void setHasTables(boolean hasTables) {
        this.hasTables = hasTables;
    }

    public boolean getHasIntegratedAuth() { return hasIntegratedAuth; }
    public void setHasIntegratedAuth(boolean hasIntegratedAuth) {
        this.hasIntegratedAuth = hasIntegratedAuth;
    }

    public boolean getHasOAuth() { return hasOAuth; }
    public void setHasOAuth(boolean hasOAuth) {
        this.hasOAuth = hasOAuth;
    }

    public boolean getSupportPrepOut() { return supportPrepOut; }
    public void setSupportPrepOut(boolean supportPrepOut) {
        this.supportPrepOut = supportPrepOut;
    }

    public boolean getHasFastMetadata() { return hasFastMetadata; }
    public void setHasFastMetadata(boolean hasFastMetadata) {
        this.hasFastMetadata = hasFastMetadata;
    }

    public boolean getIsExtractBased() { return isExtractBased; }
    public void setIsExtractBased(boolean isExtractBased) {
        this.isExtractBased = isExtractBased;
    }
}
