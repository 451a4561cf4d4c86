package com.vallalor.loom.lang.api.utils;

import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;

public class ConnectionUtils {

  private static final String WINDOWS_AUTH_ATTRIBUTE = "sspi";

  /**
   * Checks if the given LoomDoc has a authentication attribute for the output.
   * @param loomDoc The LoomDoc to check
   * @param outputNodeId The node id of the output node.
   * @param authAttributeName The name of the authentication attribute.
   * @return True if the authentication attribute is SSPI, false otherwise.
   */
  public static boolean UsesWindowsAuthForOutput(LoomDoc loomDoc, String outputNodeId,
      String authAttributeName) {
    // A missing node, or one that is not a WriteToDatabase, gives false.
    Node node = loomDoc.getAllNodes().get(outputNodeId);
    if (node instanceof WriteToDatabase writeToDatabaseNode) {
      String connectionId = writeToDatabaseNode.getConnectionId();
      DataConnection<?> conn = loomDoc.getConnections().get(connectionId);
      // If the id is not a plain connection, it is looked up as a query data connection and that
      // connection's base connection is used.
      if (conn == null) {
        QueryDataConnection queryDataConnection = loomDoc.getDataConnections().get(connectionId);
        if (queryDataConnection == null) {
          return false;
        }
        conn = loomDoc.getConnections().get(queryDataConnection.getBaseConnectionId());
      }
      String authValue = conn.getConnectionAttributes(
          loomDoc.getParameters()).getOrDefault(authAttributeName, null);
      // The match is exact and case-sensitive, and a null or absent attribute gives false.
      if (WINDOWS_AUTH_ATTRIBUTE.equals(authValue)) {
        return true;
      }
    }
    return false;
  }

}
