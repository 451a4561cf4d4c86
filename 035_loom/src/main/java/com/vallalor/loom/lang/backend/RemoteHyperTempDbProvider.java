/*
 * Process-wide single instance that holds one Hyper database name and opens connections named
 * "tmp-" plus an id against it.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.connection.HyperConnection;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;

public class RemoteHyperTempDbProvider extends TempDbProvider {
  private String dbName;
  private static RemoteHyperTempDbProvider instance;
  /**
   * The argument is used only on the first call; later calls return the existing instance with
   * whatever name it now holds.
   */
  public static RemoteHyperTempDbProvider getInstance(String hyperDatbaseDir) {
    if (instance == null) {
      instance = new RemoteHyperTempDbProvider(hyperDatbaseDir);
    }
    return instance;
  }

  private RemoteHyperTempDbProvider(String hyperDatabaseDir)  {
    dbName = hyperDatabaseDir;
  }

  @Override
  public PhysicalModel getDbModel(String id, String dbName) {
    // Passing a non-null dbName also replaces the stored name, through getHyperDb.
    return HyperConnection.getConnectionForHyper("tmp-" + id, null, getHyperDb(dbName), false);
  }

  @Override
  public String getHyperDb(String dbName) {
    // A non-null argument replaces the stored name for all later calls; null returns the stored
    // name.
    if (dbName != null) {
      this.dbName = dbName;
    }
    return this.dbName;
  }

  public String getDbName() {
    return dbName;
  }

}
