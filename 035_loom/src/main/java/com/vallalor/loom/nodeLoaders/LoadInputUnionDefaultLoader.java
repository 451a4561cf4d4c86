package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

/**
 * Loads an input union node: besides filling the union out, it can find the inputs (files, sheets or tables) the union
 * matches without loading them, for the editor to show.
 */
public abstract class LoadInputUnionDefaultLoader extends DefaultLoader {

  /** Finds the inputs the union matches and records them on the node, which is returned. */
  public abstract Node getMatches(Node node, ParameterScope parameterScope, Map<String, String> connectionAttributes,
                                  FlowEditSession flowEditSession) throws LoomException;
}
