/*
 * Returns two String-keyed maps side by side, connect results and document DataConnection objects,
 * both stored by reference with no setters.
 */
package com.vallalor.loom.rest.api.connection;

import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;

import java.util.Map;

public class LoadAllConnectionsAndGetDocConnectionsResponse {
  private Map<String, ConnectToServerResultPresModel> connectResults;
  private Map<String, DataConnection> connections;

  /**
   * Both maps are kept as given, null included, and the getters return them unchanged.
   */
  public LoadAllConnectionsAndGetDocConnectionsResponse(Map<String, ConnectToServerResultPresModel> connectResults,
      Map<String, DataConnection> connections) {
    this.connectResults = connectResults;
    this.connections = connections;
  }

  public Map<String, ConnectToServerResultPresModel> getConnectResults() {
    return connectResults;
  }

  public Map<String, DataConnection> getConnections() {
    return connections;
  }
}
