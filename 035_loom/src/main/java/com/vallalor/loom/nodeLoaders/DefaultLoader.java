package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Load nodes with default values.
 * This class fills out default values of input nodes.
 */
public abstract class DefaultLoader implements Loader {

    /**
     * Fill out default values of the node.
     * You should override this method to implement specific logic of filling out attributes of input nodes.
     *
     * @param inputUnionNode node to be filled out with defaults
     * @param parameters Map of the parameter scopes
     * @param editSession Context for the edit session
     */
    public abstract Pair<Node, Map<String, NodeProperty>> fillOutDefaults(Node inputUnionNode,
                                                           ParameterScope parameters,
                                                           FlowEditSession editSession,
                                                           Map<String, String> origConnectionAttrs) throws LoomException;

    /**
     * Defaults are filled in first, then restricted field names are recorded on the result. The
     * property map from fillOutDefaults is dropped.
     */
    @Override
    public Node load(Node inputUnionNode, ParameterScope parameterScope, FlowEditSession editSession,
                     Map<String, String> origConnectionAttrs) throws LoomException {
        Pair<Node, Map<String, NodeProperty>> pairNodeKeys =
                fillOutDefaults(inputUnionNode, parameterScope, editSession, origConnectionAttrs);
        // addRestrictedFields casts to InputNode, so fillOutDefaults must return an input node or
        // this throws ClassCastException.
        return DefaultLoaderUtils.addRestrictedFields(pairNodeKeys.getLeft());
    }

    /**
     * Same steps as load, but the property map from fillOutDefaults is returned unchanged
     * alongside the node.
     */
    @Override
    public Pair<Node, Map<String, NodeProperty>> loadWithKeys(Node inputUnionNode, ParameterScope parameterScope,
                                                              FlowEditSession editSession,
                                                              Map<String, String> origConnectionAttrs) throws LoomException {
        Pair<Node, Map<String, NodeProperty>> pairNodeKeys =
                fillOutDefaults(inputUnionNode, parameterScope, editSession, origConnectionAttrs);
        Node loadedNode = DefaultLoaderUtils.addRestrictedFields(pairNodeKeys.getLeft());
        return Pair.of(loadedNode, pairNodeKeys.getRight());
    }

    /**
     * Refresh is a full load with the same arguments.
     */
    @Override
    public Node refresh(Node inputUnionNode, ParameterScope parameterScope, FlowEditSession editSession,
                        Map<String, String> origConnectionAttrs) throws LoomException {
        return load(inputUnionNode, parameterScope, editSession, origConnectionAttrs);
    }
}
