package com.vallalor.loom.lang.backend;

import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;

/**
 * Abstract class that represents temp table creation.
 */
public abstract class TempDbProvider
{
    /**
     * @param connectionId The connection id that represents the database connection.
     * @param tableName The table name that is used by AQL to refer to the table.
     * @return a PhysicalModel that represents the table that was created.
     */
    public abstract PhysicalModel getDbModel(String connectionId, String tableName);

    /**
     * 
     * @param databaseName The database name that is used by AQL to refer to the database.
     * @return a String hyper database name.
     */
    public abstract String getHyperDb(String databaseName);
}
