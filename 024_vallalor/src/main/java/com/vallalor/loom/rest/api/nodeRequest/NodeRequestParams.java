/*
 * A mutable holder for the inputs of a node request, filled through setters: the node, raw
 * connection attributes, a local flow file path, a parameter scope and a base connection id.
 * Connection attributes are stored unresolved and resolved only when read.
 */
package com.vallalor.loom.rest.api.nodeRequest;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.HashMap;
import java.util.Map;

public class NodeRequestParams {
  private Node node;
  /**
   * Raw values keyed by attribute name; only getConnectionAttrs reads them.
   */
  private HashMap<String, StringParameter> connectionAttrs;
  private String localFlowFilePath;
  private ParameterScope parameterScope;
  private String baseConnectionId;

  public Node getNode() {
    return node;
  }

  public void setNode(Node node) {
    this.node = node;
  }

  /**
   * Builds a new map, so edits to the result leave the stored attributes untouched. Each
   * StringParameter is resolved with the scope passed in, not the parameterScope field.
   * setConnectionAttrs must have been given a non-null map first, or the loop throws
   * NullPointerException.
   */
  public HashMap<String, String> getConnectionAttrs(ParameterScope parameterScope) {
    HashMap<String, String> resolvedConnectionAttributes = new HashMap<>();
    for (Map.Entry<String, StringParameter> attributeEntry : connectionAttrs.entrySet()) {
      resolvedConnectionAttributes.put(
          attributeEntry.getKey(), attributeEntry.getValue().getValue(parameterScope));
    }
    return resolvedConnectionAttributes;
  }

  public void setConnectionAttrs(HashMap<String, StringParameter> attrs) {
    this.connectionAttrs = attrs;
  }

  public String getLocalFlowFilePath() {
    return localFlowFilePath;
  }

  public void setLocalFlowFilePath(String localFlowFilePath) {
    this.localFlowFilePath = localFlowFilePath;
  }

  public ParameterScope getParameterScope() {
    return parameterScope;
  }

  public void setParameterScope(ParameterScope parameterScope) {
    this.parameterScope = parameterScope;
  }

  public void setBaseConnectionId(String baseConnectionId) {
    this.baseConnectionId = baseConnectionId;
  }

  public String getBaseConnectionId() {
    return baseConnectionId;
  }
}
