/*
 * Static helpers that derive a database name and extra attribute entries for connections and
 * output nodes of a LoomDoc. When a connection's class attribute is "sqlproxy", its name is not
 * read from the connection itself. Instead, the document's nodes are scanned for a LoadSqlProxy
 * that refers to the same connection id. If no such node carries a dbname, an
 * InvalidMaestroDocumentException is thrown. For a path-based output node, the name is built by
 * joining its resolved output paths.
 */
package com.vallalor.flowdocument.library.grpc.service;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxy;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class DomainConversion
{
    public static String getDbNameInConnectionAttr(LoomDoc loomDoc, Map<String, String> connectionAttr,
        String connectionId, String connectionName) throws InvalidMaestroDocumentException
    {
        // Only "sqlproxy" connections take the node lookup; all others return the map's "dbname"
        // entry, which is null when the map has no such key.
        if ("sqlproxy".equals(connectionAttr.get("class")))
        {
            return getSqlProxyNodeDbName(loomDoc, connectionId, connectionName);
        }
        return connectionAttr.get("dbname");
    }

    public static String getDbName(ParameterScope parameterScope, Node node) throws InvalidMaestroDocumentException
    {
        if (node instanceof IPathBasedOutputNode)
        {
            List<String> outputPaths = ((IPathBasedOutputNode) node).getOutputPaths(parameterScope);
            // Paths ending in ".tds" are dropped before joining; for example, ["out.hyper",
            // "out.tds", "b.csv"] gives "out.hyper, b.csv", and an empty list gives "".
            List<String> outputPathsWithoutTds = outputPaths.stream()
                .filter(path -> !path.endsWith(".tds"))
                .collect(Collectors.toList());
            return String.join(", ", outputPathsWithoutTds);
        } else
        {
            // Nodes that do not resolve output paths have no database name.
            return null;
        }
    }

    /*
     * Attribute isPackaged indicates that DataConnection is embedded in the flow file vs external to the flow file
     */
    public static Map<String, String> appendMoreAttributesIfNecessary(LoomDoc loomDoc, 
        DataConnection<?> connectionFromLoomDoc) throws InvalidMaestroDocumentException
    {
        Map<String, String> extraAttrs = new HashMap<>();

        // A connection that is not a SqlConnection gets only the connectionId entry.
        if (connectionFromLoomDoc instanceof SqlConnection sqlConnection)
        {
            // The class attribute is resolved against the document's parameters, and a "sqlproxy"
            // connection gets dbname from the matching LoadSqlProxy node, which throws if none
            // carries one.
            if ("sqlproxy".equals(sqlConnection.getConnectionAttributes(loomDoc.getParameters()).get("class"))) {
                String dbName = getSqlProxyNodeDbName(loomDoc, sqlConnection.getId(), sqlConnection.getName().getNativeParameter());
                extraAttrs.put("dbname", dbName);
            }

            // Every SqlConnection gets isPackaged as the string "true" or "false".
            extraAttrs.put("isPackaged",
                Boolean.toString(sqlConnection.getIsPackaged()));                 
        }

        extraAttrs.put("connectionId", connectionFromLoomDoc.getId());
        return extraAttrs;
    }

    static String getSqlProxyNodeDbName(LoomDoc loomDoc, String connectionId, String connectionName) throws InvalidMaestroDocumentException
    {
        // Nodes are checked in the iteration order of getAllNodes, and the first LoadSqlProxy with
        // the same connection id and a dbname attribute decides the result.
        for (Node node : loomDoc.getAllNodes().values())
        {
            if (node instanceof LoadSqlProxy) {
                LoadSqlProxy loadSqlProxyNode = (LoadSqlProxy)node;
                if (loadSqlProxyNode.getConnectionId().equals(connectionId) && 
                    loadSqlProxyNode.getConnectionAttributes(loomDoc.getParameters()).containsKey("dbname"))
                {
                    return loadSqlProxyNode.getConnectionAttributes(loomDoc.getParameters()).get("dbname");
                }
            }
        }

        String errorMsg = String.format("The attribute of dbname cannot be found for the connection %s", connectionName);

        // The exception carries the connection's name rather than its id, so the message names the
        // connection the way the flow shows it.
        throw new InvalidMaestroDocumentException(
            new ServerStatusInfo(
                new TableauErrorCode(-490594582),
                TableauErrorSource.Client,
                TableauStatusCode.INVALID_ARGUMENT),
            "InvalidMaestroDocumentExceptionMsg", new Object[] { errorMsg });
    }
}
