package com.vallalor.loom.plugin.compilers;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.ColumnType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts the columns a plugin script declares into typed output fields for the compiler, and
 * ties all of them to the plugin node's "Default" output endpoint.
 */
class PluginNodeUtils {
    /**
     * convert list of fields from script node to our list of field types
     *
     * @param inputFields input fields, we determine collation of output string columns from this.
     * @param fieldsFromScript output schema of the node.
     * @param nodeId id of plugin node, used to scope output endpoint.
     */
    public static List<FieldType> toOutputSchema(
            Map<String, FieldType> inputFields, List<Column> fieldsFromScript, String nodeId) {
        // With no declared columns, the node outputs its input fields unchanged, including their
        // original endpoints.
        if (fieldsFromScript == null || fieldsFromScript.size() == 0) {
            return new ArrayList<>(inputFields.values());
        }

        OutputEndpoint endpoint = OutputEndpoint.of(nodeId, "Default");

        List<FieldType> outputFields = new ArrayList<>();
        for (Column field : fieldsFromScript) {
            String fieldName = field.getName();
            ColumnType fieldType = field.getType();

            // Any column type other than the five checked below becomes a string field, and only
            // such string fields can get a collation.
            TypeRestrictions typeRestrictions = TypeRestrictions.STRING;
            String fieldCollation = null;

            if (fieldType == ColumnType.INT) {
                typeRestrictions = TypeRestrictions.INT;
            } else if (fieldType == ColumnType.DECIMAL) {
                typeRestrictions = TypeRestrictions.REAL;
            } else if (fieldType == ColumnType.BOOL) {
                typeRestrictions = TypeRestrictions.BOOLEAN;
            } else if (fieldType == ColumnType.DATE) {
                typeRestrictions = TypeRestrictions.DATE;
            } else if (fieldType == ColumnType.DATETIME) {
                typeRestrictions = TypeRestrictions.DATETIME;
            } else if (inputFields.containsKey(fieldName)) {
                // A string column reuses the collation of a same-named string input field, gets
                // "LROOT" if that input field has another type, and stays null when no input field
                // has its name. Example: an input name of string type keeps its collation, an
                // input id of int type yields "LROOT", and a new column note gets null.
                FieldType inputField = inputFields.get(fieldName);
                if (inputField.typeRestrictions.isSameType(TypeUnion.STRING_UNION)) {
                    fieldCollation = inputField.collation;
                } else {
                    fieldCollation = "LROOT";
                }
            }

            // The remaining constructor arguments, besides name, collation, type and endpoint, are
            // passed as null.
            FieldType outputField =
                    new FieldType(fieldName, fieldCollation, typeRestrictions, null, endpoint, null);
            outputFields.add(outputField);
        }

        return outputFields;
    }
}
