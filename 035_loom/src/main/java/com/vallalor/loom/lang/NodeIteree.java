/*
 * Generic per-node step: run turns a node and its string-keyed inputs into string-keyed outputs,
 * and the second method lists nodes for a given node.
 */
package com.vallalor.loom.lang;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.List;
import java.util.Map;

public interface NodeIteree<T> {

    Map<String, T> run(PrecompiledNode node, Map<String, T> inputs) throws LoomException;

    List<PrecompiledNode> minimumRequiredInputsToRun(PrecompiledNode node);
}
