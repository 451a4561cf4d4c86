package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoin;
import com.vallalor.loom.doc.fileformat.v1.Unpivot;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtended;
import com.vallalor.loom.doc.fileformat.v2021_2_1.SimpleJoinAnalysis;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Set;

/**
 * Centralized semantic that adds row limits to bound the number of cached cells.
 * Input nodes are limited by the given number of cell units divided by the units of a row,
 * clamped between the minimum and maximum row counts. Nodes the user has explicitly selected
 * are limited to the maximum row count, unpivots and joins to three times that.
 */
public class AddRowLimitFromCellUnitsSemantic extends ChainingSemantic {

    private final Set<NodePath> nodesToRunTo;
    private final long cellUnits;
    private final long maxRows;
    private final long minRows;

    /**
     * Each user field costs one unit, or 15 units for a "string" field. Fields that are not user
     * fields cost nothing.
     */
    protected static long fieldUnit(LogicalField logicalField) {
        if (logicalField.getFieldClassification() == FieldClassification.user) {
           return (logicalField.getDatatype().equals("string") ? 15 : 1);
        }
        return 0;
    }

    /**
     * For example, two string fields and three other user fields give 2*15 + 3 = 33 units per row.
     */
    protected static long rowUnit(Entity entity) {
        long retVal = 0;
        for (LogicalField field : entity.getFields().values()) {
            retVal += fieldUnit(field);
        }
        // Since we divide by it, force it to be at least one.
        return Math.max(retVal, 1);
    }

    /**
     * For example, cellUnits 1,000,000 and 33 row units give 30,303 rows by integer division. With
     * minRows 1,000 and maxRows 10,000 that is clamped to 10,000. If minRows exceeds maxRows,
     * maxRows wins.
     */
    protected long calculateRowLimit(Entity entity) {
        long rowUnits = rowUnit(entity);
        return Math.min(Math.max(cellUnits / rowUnits, minRows), maxRows);
    }

    public AddRowLimitFromCellUnitsSemantic(SemanticsTransform next, Set<NodePath> nodesToRunTo, long cellUnits, long maxRows, long minRows) {
        super(next);
        this.nodesToRunTo = nodesToRunTo;
        this.cellUnits = cellUnits;
        this.maxRows = maxRows;
        this.minRows = minRows;
    }

    /**
     * The order of the checks decides the limit. Inputs always get the computed limit and unpivots
     * always get three times maxRows, even when selected. Selection is checked before joins, so a
     * selected join gets maxRows, not three times it. Null means no limit is added.
     */
    private Long getMaxRowCountForEntity(PrecompiledNode precompiledNode, Entity entity) {
        Node originalNode = precompiledNode.getOriginalNode();
        // A null set means no node counts as selected.
        boolean isSelected = (nodesToRunTo != null && nodesToRunTo.contains(precompiledNode.getNodePath()));
        if (originalNode instanceof InputNode) {
            return calculateRowLimit(entity);
        } else if (originalNode instanceof UnpivotExtended
                || originalNode instanceof Unpivot) {
            return 3 * maxRows;
        } else if (isSelected) {
            return maxRows;
        } else if (originalNode instanceof SimpleJoin
        || originalNode instanceof SimpleJoinAnalysis) {
            return 3 * maxRows;
        }

        return null;
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        LogicalModel currModel = logicalModel;
        Entity originalEntity = logicalModel.getEntity();
        // Check no row limit is present, otherwise preserve it (it may be sampling something)
        if (originalEntity.getRowLimit() == null) {
            Long rowLimit = getMaxRowCountForEntity(precompiledNode, originalEntity);
            if (rowLimit != null) {
                Entity entityWithRowLimit = originalEntity.toBuilder().setRowLimit(rowLimit).build();
                currModel = new LogicalModel(entityWithRowLimit);
            }
        }

        return next.applySemantics(outputNamespace, currModel, precompiledNode, flowEditSession);
    }
}
