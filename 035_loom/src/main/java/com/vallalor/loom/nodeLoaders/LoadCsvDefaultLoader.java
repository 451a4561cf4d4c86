/*
 * Fills in a CSV load node's defaults. When the node has no fields yet, it reads them from the
 * source file through a metadata provider and sets up the source row number transform.
 * loadWithKeys runs that step and then adds restricted fields to the resulting node; both return
 * paths of fillOutDefaults give an empty key map.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.docutils.GenerateSourceRowNumberUtils;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.exceptions.GetTextFileMetadataException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadCsvDefaultLoader extends DefaultLoader {
    protected static Logger logger = LoggerFactory.getLogger(LoadCsvDefaultLoader.class);

    @Override
    public Pair<Node, Map<String, NodeProperty>> loadWithKeys(
        Node node,
        ParameterScope parameterScope,
        FlowEditSession flowEditSession,
        Map<String, String> connectionAttributes) throws LoomException {
        // The node returned by fillOutDefaults, not the node passed in, is the one given
        // restricted fields.
        Pair<Node, Map<String, NodeProperty>> pairNodeKeys = fillOutDefaults(node, parameterScope, flowEditSession, connectionAttributes);
        node = DefaultLoaderUtils.addRestrictedFields(pairNodeKeys.getLeft());

        // The key map from fillOutDefaults passes through untouched; in this class it is always
        // empty.
        return Pair.of(node, pairNodeKeys.getRight());
    }

    @Override
    public Pair<Node, Map<String, NodeProperty>> fillOutDefaults(
        Node initialNode,
        ParameterScope parameterScope,
        FlowEditSession flowEditSession,
        Map<String, String> connectionAttributes) throws MaestroDocumentException, LangUserException {

        LoadCsv loadCsv = (LoadCsv) initialNode;
        // Guava throws NullPointerException for null attributes and IllegalArgumentException for
        // an empty map, and both checks run before the field check, so a node that already has
        // fields still needs attributes.
        Preconditions.checkNotNull(connectionAttributes, "connection attributes must not be null");
        Preconditions.checkArgument(!connectionAttributes.isEmpty(), "connection attributes must not be empty");

        // Fields already defined, nothing to fill out.
        List<FieldParameter> fields;
        // A non-null field list, even an empty one, returns the node as it is, without reading the
        // file or touching the transforms.
        if (loadCsv.getFields() != null) {
            return Pair.of(loadCsv, ImmutableMap.of());
        }

        // else load the fields from the file and set up the source row number transform
        SimpleConnectionMetadataProvider metadataProvider = new SimpleConnectionMetadataProvider(loadCsv.getConnectionId(),
            DefaultLoaderUtils.stripLocalFlowFilePathAttribute(connectionAttributes));

        String sourceFileAbsolutePath = DefaultLoaderUtils.getSourceFileAbsolutePathStringFromAttrs(connectionAttributes);

        Map<String, String> updatedAttrs = loadCsv.getConnectionAttributes(parameterScope);
        updatedAttrs.put("filename", sourceFileAbsolutePath);

        try {
            fields = metadataProvider.getFields(loadCsv, flowEditSession, parameterScope);
        } catch (GetTextFileMetadataException e) {
            // An empty text file yields no fields instead of an error
            if (!e.getMessage().contains("std::exception: Text file is empty")) {
                throw e;
            } else {
                logger.warn("Empty text file read while loading node {}, error {}", loadCsv.getName(), e);
                // An empty list rather than null, so a later call sees the fields as defined and
                // returns early.
                fields = new ArrayList<>();
            }
        }

        loadCsv.setFields(fields);

        // Fill out some default transforms.
        GenerateSourceRowNumberUtils.initializeRemoveRowNumberTransform((InputNode) loadCsv);

        // An empty key map, as in the early return.
        return Pair.of(loadCsv, ImmutableMap.of());
    }

}
