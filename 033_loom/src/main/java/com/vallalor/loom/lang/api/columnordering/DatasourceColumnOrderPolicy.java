package com.vallalor.loom.lang.api.columnordering;

import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A column ordering policy that orders columns based on their position within the original data
 * source.
 */
public class DatasourceColumnOrderPolicy extends ColumnOrderingPolicy {
    /**
     * The policy holds no state of its own, so one shared instance can serve every caller.
     */
    public static final DatasourceColumnOrderPolicy INSTANCE = new DatasourceColumnOrderPolicy();

    public static String getOrderingPolicyName() {
        return DatasourceColumnOrderPolicy.class.getName();
    }
    
    @Override
    public List<OutputField> orderColumns(List<OutputField> schema) {
        // Sorts a copy so the caller's list is left unchanged; the stable sort keeps the input
        // order for fields that compare equal.
        List<OutputField> ordered_schema = new ArrayList<>(schema);
        Collections.sort(ordered_schema, new DataSourceColumnSort());
        return ordered_schema;
    }

    /**
     * Orders by namespace, then puts fields without a physical node ahead of those with one, then
     * orders by node id, then by ordinal. For example, within one namespace, n1/ordinal 2, no-node
     * and n1/ordinal 1 sort as no-node, n1/1, n1/2.
     */
    public class DataSourceColumnSort implements Comparator<OutputField> {
        @Override
        public int compare(OutputField col1, OutputField col2) {
            // First order columns by namespace, then by node,
            // then by ordinal within that node.
            if (col1.inputNamespace.compareTo(col2.inputNamespace) != 0) {
                return col1.inputNamespace.compareTo(col2.inputNamespace);
            }
            else if (col1.physicalNodeId == LogicalField.UNDEFINED_NODEID &&
                     col2.physicalNodeId != LogicalField.UNDEFINED_NODEID) {
                return -1; // Sort non-physical columns to the top.
            }
            else if (col1.physicalNodeId != LogicalField.UNDEFINED_NODEID  &&
                     col2.physicalNodeId == LogicalField.UNDEFINED_NODEID) {
                return 1; // Sort non-physical columns to the top.
            }
            else if (col1.physicalNodeId == LogicalField.UNDEFINED_NODEID  &&
                    col2.physicalNodeId == LogicalField.UNDEFINED_NODEID) {
                // Non-physical columns follow their own stable order.
                return compareNonPhysical(col1, col2);
            } else if (col1.physicalNodeId.compareTo(col2.physicalNodeId) != 0) {
                return col1.physicalNodeId.compareTo(col2.physicalNodeId);
            } else {
                if (col1.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL ||
                    col2.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL) {
                    // Fields without an ordinal come first and compare equal to each other, rather than throwing an exception.
                    return Boolean.compare(col2.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL,
                                           col1.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL);
                }
                // Ordinals are compared by difference, so 3 against 5 gives -2 and the lower
                // ordinal comes first.
                return col1.physicalOrdinal - col2.physicalOrdinal;
            }
        }

        /* We order non-physical columns by ordinal or alphabetically.  Columns without an ordinal
         * come first, ordered by name; the rest follow in ordinal order.
         */
        private int compareNonPhysical(OutputField col1, OutputField col2) {
            // For example, unordinaled fields "b" and "a" and ordinaled fields 2 and 1 sort as a,
            // b, 1, 2.
            if (col1.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL  &&
                    col2.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL) {
                return col1.name.compareTo(col2.name);
            }
            else if (col1.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL) {
                return -1;
            }
            else if (col2.physicalOrdinal == LogicalField.UNDEFINED_ORDINAL) {
                return 1;
            }
            else {
                return col1.physicalOrdinal - col2.physicalOrdinal;
            }
        }
    }
}
