/*
 * Static helpers behind the bulk-rename compiler. getAffectedColumns narrows the input columns to
 * those a selection covers, and getNewColumnName dispatches on the operation subtype to compute
 * each new name. generateRenamedColumns compiles a reference to each source column and builds the
 * renamed field type. Blank new names go into the caller's error list rather than being thrown,
 * and compiled expressions come back through a map the caller supplies. A selection rule of an
 * unrecognized type selects nothing, and an operation of an unrecognized type leaves names
 * unchanged.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation.AddColumnPrefixOperation;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation.AddColumnSuffixOperation;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation.BulkRenameColumnsOperation;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation.ReplaceColumnAllSubStringOperation;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation.ReplaceColumnPrefixOperation;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation.ReplaceColumnSuffixOperation;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection.BulkRenameColumnSelectionRule;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection.BulkRenameColumnsSelection;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection.ContainsBasedColumnsSelection;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection.PrefixBasedColumnsSelection;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection.SuffixBasedColumnsSelection;
import com.vallalor.loom.exceptions.frontend.EmptyColumnNameForBulkRenameColumns;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.OpenOperationTypeProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Utils functions for compiler for bulk rename columns node
 *
 */
public class BulkRenameColumnsUtils {

    /**
     * Get the set of columns that matches this selection rule
     * @param selectedColumns A set that collects the columns that match the selection rule
     * @param columnsToConsider A subset of all columns in the input table
     */
    public static HashSet<String> getAffectedColumnsBasedOnSelectionType(
            BulkRenameColumnSelectionRule rule, HashSet<String> selectedColumns, Set<String> columnsToConsider) {
        // Rules are matched by subtype; a rule of none of the three types, or a null rule, adds
        // nothing to the set.
        if (rule instanceof PrefixBasedColumnsSelection) {
            PrefixBasedColumnsSelection prefixBasedColumnsSelection = (PrefixBasedColumnsSelection) rule;
            String prefix = prefixBasedColumnsSelection.getColumnNamePrefix();
            for (String columnName : columnsToConsider) {
                // Matching is case-sensitive, e.g. prefix "In_" selects "In_Sales" but not
                // "in_Sales".
                if (columnName.startsWith(prefix)) {
                    selectedColumns.add(columnName);
                }
            }
        } else if (rule instanceof SuffixBasedColumnsSelection) {
            SuffixBasedColumnsSelection suffixBasedColumnsSelection = (SuffixBasedColumnsSelection) rule;
            String suffix = suffixBasedColumnsSelection.getColumnNameSuffix();
            for (String columnName : columnsToConsider) {
                if (columnName.endsWith(suffix)) {
                    selectedColumns.add(columnName);
                }
            }
        } else if (rule instanceof ContainsBasedColumnsSelection) {
            ContainsBasedColumnsSelection containsBasedColumnsSelection = (ContainsBasedColumnsSelection) rule;
            String substring = containsBasedColumnsSelection.getColumnNameSubStr();
            for (String columnName : columnsToConsider) {
                if (columnName.contains(substring)) {
                    selectedColumns.add(columnName);
                }
            }
        }
        // Returns the same set that was passed in, now with the matches added.
        return selectedColumns;
    }

    /**
     * Apply add prefix operations to selected column names
     */
    public static String getNewColumnNameForAddPrefixOperation(
            String existingColumnName, AddColumnPrefixOperation addColumnPrefixOperation) {
        String prefix = addColumnPrefixOperation.getColumnNamePrefix();
        // A null, empty or whitespace-only prefix leaves the name as is, e.g. "Q1_" with "Sales"
        // gives "Q1_Sales", but "  " gives "Sales".
        return StringUtils.isNotBlank(prefix) ? prefix + existingColumnName : existingColumnName;
    }

    /**
     * Apply replace prefix operations to selected column names
     */
    public static String getNewColumnNameForReplacePrefixOperation(String existingColumnName,
            ReplaceColumnPrefixOperation replaceColumnPrefixOperation) {
        String existingPrefix = replaceColumnPrefixOperation.getExistingPrefix();
        String newPrefix = replaceColumnPrefixOperation.getNewPrefix();
        // Only the leading occurrence is swapped, e.g. existing "old_" and new "new_" turn
        // "old_old_x" into "new_old_x"; names without the prefix come back unchanged.
        return existingColumnName.startsWith(existingPrefix)
                ? newPrefix + existingColumnName.substring(existingPrefix.length()) : existingColumnName;
    }

    /**
     * Apply add suffix operations to selected column names
     */
    public static String getNewColumnNameForAddSuffixOperation(
            String existingColumnName, AddColumnSuffixOperation addColumnSuffixOperation) {
        String suffix = addColumnSuffixOperation.getColumnNameSuffix();
        // A blank suffix leaves the name as is; otherwise "Sales" with "_v2" gives "Sales_v2".
        return StringUtils.isNotBlank(suffix) ? existingColumnName + suffix : existingColumnName;
    }

    /**
     * Apply replace suffix operations to selected column names
     */
    public static String getNewColumnNameForReplaceSuffixOperation(
            String existingColumnName, ReplaceColumnSuffixOperation replaceColumnSuffixOperation) {
        String existingSuffix = replaceColumnSuffixOperation.getExistingSuffix();
        String newSuffix = replaceColumnSuffixOperation.getNewSuffix();
        // Cuts the suffix's length off the end and appends the new one, e.g. "_old" to "_new"
        // turns "Sales_old" into "Sales_new".
        return existingColumnName.endsWith(existingSuffix)
                ? existingColumnName.substring(0, existingColumnName.length() - existingSuffix.length()) + newSuffix
                : existingColumnName;
    }

    /**
     * Apply replace substring operations to selected column names
     */
    public static String getNewColumnNameForReplaceSubstringOperation(
            String existingColumnName, ReplaceColumnAllSubStringOperation replaceColumnAllSubStringOperation) {
        String existingSubstring = replaceColumnAllSubStringOperation.getExistingSubString();
        String newSubstring = replaceColumnAllSubStringOperation.getNewSubString();
        // Replaces every non-overlapping occurrence left to right, e.g. "_" to "-" turns "a_b_c"
        // into "a-b-c"; a result that is blank is reported later by generateRenamedColumns.
        return existingColumnName.contains(existingSubstring)
                ? existingColumnName.replace(existingSubstring, newSubstring) : existingColumnName;
    }

    /**
     * Get the set of columns that is affected by a nodes columns selection
     */
    public static Set<String> getAffectedColumns(TypeEnvironment inputEnv, BulkRenameColumnsSelection columnsSelection) {
        HashSet<String> selectedColumns = new HashSet<>();
        BulkRenameColumnSelectionRule rule = columnsSelection.getSelectionRule();
        Set<String> columnsToConsider = new HashSet<>();
        // An empty included list means every input column is considered; otherwise only listed
        // names that exist in the input environment are, so names missing from the input are
        // skipped.
        if (columnsSelection.getIncludedColumns().isEmpty()) {
            columnsToConsider = inputEnv.getTypes().keySet();
        } else {
            columnsToConsider = columnsSelection.getIncludedColumns().stream()
                    .filter(columnName -> inputEnv.getTypes().containsKey(columnName))
                    .collect(Collectors.toSet());
        }
        List<String> exemptedColumns = columnsSelection.getExemptedColumns();
        // The rule is applied first and exemptions are subtracted afterwards, so an exempted
        // column never appears in the result.
        selectedColumns = getAffectedColumnsBasedOnSelectionType(rule, selectedColumns, columnsToConsider);
        // A null or empty exemption list removes nothing; an exempted name that was not selected
        // is ignored.
        if (exemptedColumns != null && exemptedColumns.size() != 0) {
            for (String exemptedColumn : exemptedColumns) {
                if (selectedColumns.contains(exemptedColumn)) {
                    selectedColumns.remove(exemptedColumn);
                }
            }
            return selectedColumns;
        }
        return selectedColumns;
    }

    /**
     * Transform an existing column name to a new column name
     */
    public static String getNewColumnName(String existingColumnName, BulkRenameColumnsOperation bulkRenameColumnsOperation) {
        // The first matching operation subtype decides the new name.
        if (bulkRenameColumnsOperation instanceof AddColumnPrefixOperation) {
            return getNewColumnNameForAddPrefixOperation(existingColumnName,
                    (AddColumnPrefixOperation) bulkRenameColumnsOperation);
        } else if (bulkRenameColumnsOperation instanceof AddColumnSuffixOperation) {
            return getNewColumnNameForAddSuffixOperation(existingColumnName,
                    (AddColumnSuffixOperation) bulkRenameColumnsOperation);
        } else if (bulkRenameColumnsOperation instanceof ReplaceColumnPrefixOperation) {
            return getNewColumnNameForReplacePrefixOperation(existingColumnName,
                    (ReplaceColumnPrefixOperation) bulkRenameColumnsOperation);
        } else if (bulkRenameColumnsOperation instanceof ReplaceColumnSuffixOperation) {
            return getNewColumnNameForReplaceSuffixOperation(existingColumnName,
                    (ReplaceColumnSuffixOperation) bulkRenameColumnsOperation);
        } else if (bulkRenameColumnsOperation instanceof ReplaceColumnAllSubStringOperation) {
            return getNewColumnNameForReplaceSubstringOperation(existingColumnName,
                    (ReplaceColumnAllSubStringOperation) bulkRenameColumnsOperation);
        }
        // An unrecognized or null operation keeps the name, so the compiler records no rename for
        // it.
        return existingColumnName;
    }

    /**
     * Generate a map of source column names to their renamed field types
     */
    public static Map<String, FieldType> generateRenamedColumns(
            Map<String, String> resultColumnNames, OpenOperationTypeProvider operationTypeProvider, String nodeId,
            ExpressionCompiler fedExprCompiler, Map<String, CompiledExpression> renamedColumnExpressions, List<NodePropertyError> errors)
            throws LoomException {
        // Source column names mapped to their renamed field types
        Map<String, FieldType> changedColumns = new HashMap<>();
        TypeEnvironment inputTypeEnv = operationTypeProvider.getInTypeEnv();
        OutputEndpoint endpoint = OutputEndpoint.of(nodeId, "Default");
        // One property path is shared by every compilation in the loop below.
        NodeProperty nodeProperty = new NodeProperty(nodeId, "/expression");
        for (Map.Entry<String, String> resultColumnNameEntry : resultColumnNames.entrySet()) {
            String sourceColumnName = resultColumnNameEntry.getKey();
            String renamedColumnName = resultColumnNameEntry.getValue();
            // A blank derived name, e.g. replacing "Sales" with "" on column "Sales", is reported
            // and skipped, so that column gets neither a field type nor an expression.
            if (StringUtils.isBlank(renamedColumnName)) {
                EmptyColumnNameForBulkRenameColumns error = new EmptyColumnNameForBulkRenameColumns(
                        new TableauErrorCode(-1588967741), "BulkRenameColumns", sourceColumnName, renamedColumnName);
                errors.add(error);
                continue;
            }
            // The expression is just a reference to the source column by its old name.
            String nameExpression = LogicalField.nameToExpression(sourceColumnName);
            CompiledExpression compiledColumnExpression = null;
            try {
                // If compiling the reference throws an ExpressionError, the literal NULL is
                // compiled instead, so every non-blank rename still gets an expression; both calls
                // write into the same error list.
                compiledColumnExpression = fedExprCompiler.compileExpression(
                    nameExpression, nodeProperty, operationTypeProvider, ExpressionType.Scalar, errors);
            } catch (ExpressionError e) {
                compiledColumnExpression =
                    fedExprCompiler.compileExpression("NULL", nodeProperty, operationTypeProvider, ExpressionType.Scalar, errors);
            }
            // The source name came from the input environment's keys in getAffectedColumns, so its
            // type is looked up in the same environment.
            FieldType inputFieldType = inputTypeEnv.getType(sourceColumnName);
            // The new type takes the new name and the source name, copies collation, type
            // restrictions, field id and generated flag from the input type, and passes the input
            // type both directly and as a one-element list, with this node's default endpoint.
            FieldType outputFieldType =
                new FieldType(renamedColumnName, sourceColumnName, inputFieldType.collation, inputFieldType.typeRestrictions,
                        inputFieldType, endpoint, inputFieldType.fieldId, Collections.singletonList(inputFieldType),
                        inputFieldType.isGenerated);
            changedColumns.put(sourceColumnName, outputFieldType);
            // Stored under the new name, matching the lookup beCompile does with the rename map's
            // values.
            renamedColumnExpressions.put(renamedColumnName, compiledColumnExpression);
        }
        return changedColumns;
    }
}
