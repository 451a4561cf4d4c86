/*
 * Before the table-style load of the parent class, this loader rewrites the node's filename
 * attribute to an absolute path built from the connection attributes. The parent then reads the
 * sheet's fields through the connection metadata.
 */
package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import org.apache.commons.lang3.tuple.Pair;

import java.util.Map;

/**
 * Loads an Excel sheet input node: the workbook's path is resolved against the flow's location, then the sheet's
 * fields are read like a table's.
 */
public class LoadExcelDefaultLoader extends LoadSqlDefaultLoader {

  @Override
  public Pair<Node, Map<String, NodeProperty>> fillOutDefaults(Node node, ParameterScope parameterScope,
                                                               FlowEditSession flowEditSession,
                                                               Map<String, String> connectionAttributes)
      throws LoomException {
    InputNode<?> inputNode = (InputNode<?>) node;
    // Only a node with no fields gets its path rewritten. A node that already has fields keeps its
    // stored filename, and the parent returns it unchanged.
    if (inputNode.getFields() == null && connectionAttributes.containsKey("filename")) {
      // The absolute path goes into the attributes the node holds for this scope. The map handed
      // on to the parent is still the one passed in.
      inputNode.getConnectionAttributes(parameterScope).put("filename",
          DefaultLoaderUtils.getSourceFileAbsolutePathStringFromAttrs(connectionAttributes));
    }
    return super.fillOutDefaults(node, parameterScope, flowEditSession, connectionAttributes);
  }
}
