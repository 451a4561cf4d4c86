package com.vallalor.loom.nodeLoaders;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import org.apache.commons.lang3.tuple.Pair;

import java.util.List;
import java.util.Map;

/**
 * Loads a relational input node (a table or custom query of a connection): its fields, and the keys (primary and
 * foreign) the data source reports for them.
 */
public class LoadSqlDefaultLoader extends DefaultLoader {

  @Override
  public Pair<Node, Map<String, NodeProperty>> fillOutDefaults(Node node, ParameterScope parameterScope,
                                                               FlowEditSession flowEditSession,
                                                               Map<String, String> connectionAttributes)
      throws LoomException {
    InputNode<?> inputNode = (InputNode<?>) node;
    // Fields already defined: nothing to fill out.
    if (inputNode.getFields() != null) {
      return Pair.of(inputNode, ImmutableMap.of());
    }
    SimpleConnectionMetadataProvider metadataProvider = new SimpleConnectionMetadataProvider(
        inputNode.getConnectionId(), DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes));
    Pair<List<FieldParameter>, Map<String, NodeProperty>> fieldsAndKeys =
        metadataProvider.getFieldsAndKeys(inputNode, parameterScope, flowEditSession);
    inputNode.setFields(fieldsAndKeys.getLeft());
    return Pair.of(inputNode, fieldsAndKeys.getRight());
  }
}
