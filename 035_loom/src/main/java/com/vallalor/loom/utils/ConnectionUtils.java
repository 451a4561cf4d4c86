package com.vallalor.loom.utils;

import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.Relation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers over an input node's connection attributes and relation.
 */
public final class ConnectionUtils {
    /** Connection classes of files kept in cloud storage rather than on this machine. */
    private static final Set<String> CLOUD_FILE_CONNECTION_CLASSES =
            ImmutableSet.of("google-drive", "onedrive", "box", "dropbox");
    private static final String UNKNOWN_COLLATION = "UNKNOWN";

    private ConnectionUtils() {
    }

    /** True when the attributes describe a file in cloud storage. */
    public static boolean isCloudFileConnection(Map<String, String> connectionAttributes) {
        return connectionAttributes != null
                && CLOUD_FILE_CONNECTION_CLASSES.contains(connectionAttributes.get("class"));
    }

    /** The node's own attributes, overridden by the connection's. */
    public static Map<String, String> combineAndPreferAttributesFromConnection(InputNode inputNode,
                                                                               Map<String, String> attributesFromConnection,
                                                                               ParameterScope parameterScope) {
        Map<String, String> combined = new HashMap<>();
        Map<String, String> nodeAttributes = inputNode.getConnectionAttributes(parameterScope);
        if (nodeAttributes != null) {
            combined.putAll(nodeAttributes);
        }
        combined.putAll(attributesFromConnection);
        return combined;
    }

    /** The relation's table, or the connection's "table" attribute when the relation names none. */
    public static String getTableNameFromRelation(Relation relation, Map<String, String> connectionAttributes,
                                                  ParameterScope parameterScope) {
        String table = relation == null ? null : valueOf(relation.getTable(), parameterScope);
        return StringUtils.isNotEmpty(table) ? table : connectionAttributes.get("table");
    }

    /** The relation's custom query, or null. */
    public static String getQueryFromRelation(Relation relation, ParameterScope parameterScope) {
        return relation == null ? null : valueOf(relation.getQuery(), parameterScope);
    }

    /**
     * A declared string field that carries no collation (or an unknown one) takes the collation the
     * file reported for the field of the same name.
     */
    public static void rationalizeFileFieldCollations(List<FieldParameter> declaredFields,
                                                      List<FieldParameter> originalFields,
                                                      ParameterScope parameterScope) {
        if (declaredFields == null || originalFields == null) {
            return;
        }
        Map<String, String> originalCollations = new HashMap<>();
        for (FieldParameter original : originalFields) {
            String collation = valueOf(original.getCollation(), parameterScope);
            if (StringUtils.isNotEmpty(collation) && !UNKNOWN_COLLATION.equals(collation)) {
                originalCollations.put(valueOf(original.getName(), parameterScope), collation);
            }
        }
        for (FieldParameter declared : declaredFields) {
            String collation = valueOf(declared.getCollation(), parameterScope);
            if (declared.getCollation() != null && (StringUtils.isEmpty(collation) || UNKNOWN_COLLATION.equals(collation))) {
                String originalCollation = originalCollations.get(valueOf(declared.getName(), parameterScope));
                if (originalCollation != null) {
                    declared.setCollation(new StringParameter(originalCollation));
                }
            }
        }
    }

    private static String valueOf(StringParameter parameter, ParameterScope parameterScope) {
        return parameter == null ? null : parameter.getValue(parameterScope);
    }
}
