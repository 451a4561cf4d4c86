package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * This is the per-node-class contract that NodeLoaders looks up by runtime class. NodeLoaders
 * calls refresh only for input union nodes, and always with an empty parameter scope.
 */
public interface Loader {
  Node load(
      Node node,
      ParameterScope parameterScope,
      FlowEditSession flowEditSession,
      Map<String, String> connectionAttributes)
      throws LoomException;

  Node refresh(
      Node node,
      ParameterScope parameterScope,
      FlowEditSession flowEditSession,
      Map<String, String> connectionAttributes)
      throws LoomException;

  /**
  * This method loads the node and also returns keys for the node if keys can be found.
  * Keys are identifiers of a table which identify every row uniquely.
  */
  Pair<Node, Map<String, NodeProperty>> loadWithKeys(
      Node node,
      ParameterScope parameterScope,
      FlowEditSession flowEditSession,
      Map<String, String> connectionAttributes)
      throws LoomException;
}
