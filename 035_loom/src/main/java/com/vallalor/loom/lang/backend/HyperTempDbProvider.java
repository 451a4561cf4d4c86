/*
 * Single shared provider of temporary databases backed by Hyper. It opens a connection named
 * "tmp-" plus the given id against the database that getHyperDb picks.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.connection.HyperConnection;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.nativeapi.LoomNativeEnvironment;

public class HyperTempDbProvider extends TempDbProvider {

  public static final HyperTempDbProvider INSTANCE = new HyperTempDbProvider();

  private HyperTempDbProvider() {
  }

  @Override
  public PhysicalModel getDbModel(String id, String dbName) {
    return HyperConnection.getConnectionForHyper("tmp-" + id, null, getHyperDb(dbName), false);
  }

  @Override
  public String getHyperDb(String dbName) {
    // A null name falls back to the local database path of the native environment.
    return dbName == null ? LoomNativeEnvironment.getLocalDatabasePath() : dbName;
  }

}
