/*
 * Tracks, for an unpivot compilation, each output column name together with its combined field
 * type and the input expressions that feed it. The first column binding for a name takes its type
 * and collation straight from the input expression. Later bindings to the same name reconcile the
 * data type and collation with what is already stored, and add the input to the set. A literal
 * binding creates a binary-collated string column with no source inputs. Callers read the result
 * through the live map returned by the getter.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.Sets;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.utils.DataTypeCastUtils;
import com.vallalor.loom.lang.interactionOps.InteractionOpSourceInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * helper class for unpivot compiler to keep track of column updates and hold metadata
 */
public class UnpivotCompileColumnUpdates
{
    /**
     * Pairs the source expression text with its compiled form. No equals or hashCode is defined,
     * so sets compare these objects by identity.
     */
    static class UnpivotInputColumn
    {
        public final String expr;
        public final CompiledExpression compiledExpr;

        public UnpivotInputColumn(String expr, CompiledExpression compiledExpr)
        {
            this.expr = expr;
            this.compiledExpr = compiledExpr;
        }
    }

    /**
     * Mutable holder; its type is replaced each time a further binding with the same name is
     * reconciled.
     */
    static class UnpivotColumnInfo
    {
        FieldType unpivotColumnType;
        HashSet<UnpivotInputColumn> fromColumns;
    }

    /**
     * Keyed by unpivot output column name.
     */
    private final Map<String,UnpivotColumnInfo> unpivotColumnInfoMapping;

    public UnpivotCompileColumnUpdates()
    {
        unpivotColumnInfoMapping = new HashMap<>();
    }

    /**
     * Returns the internal map itself, so callers see and can change later updates.
     */
    public Map<String,UnpivotColumnInfo> getUnpivotColumnInfoMapping()
    {
        return unpivotColumnInfoMapping;
    }

    public void addColumnBindingUpdate(String unpivotColumnName, UnpivotInputColumn inputColumn, OutputEndpoint endpoint)
    {
        TypeRestrictions inputColumnTypeRestrictions = inputColumn.compiledExpr.getType();
        if (unpivotColumnInfoMapping.containsKey(unpivotColumnName))
        {
            //A column with that name already exists, so we need to reconcile type
            UnpivotColumnInfo unpivotColumnInfo = unpivotColumnInfoMapping.get(unpivotColumnName);
            // Reconciliation produces a type name, which is turned back into restrictions whose
            // source info names this node.
            String reconciledType = DataTypeCastUtils.reconcileTypes(   inputColumnTypeRestrictions,
                                                                        unpivotColumnInfo.unpivotColumnType.typeRestrictions);
            SourceInfo sourceInfo = new InteractionOpSourceInfo(endpoint.nodeId);
            TypeRestrictions coalescedTypeRestriction = TypeRestrictions.fromLoomType(  reconciledType,
                                                                                        sourceInfo);
            // Stays "UNKNOWN" unless the reconciled type accepts strings.
            String collation = "UNKNOWN";
            // If the reconciled type accepts strings, the new input's own collation is taken when
            // it is string-like, and "binary" otherwise.
            if (coalescedTypeRestriction.isSuperSetOf(BasicType.Str))
            {
                if (inputColumn.compiledExpr.getType().isSuperSetOf(BasicType.Str))
                {
                    collation = inputColumn.compiledExpr.getCollation();
                }
                else
                {
                    collation = "binary";
                }
            }

            // When the stored type is a string with a known collation, the two collations are
            // resolved together instead of the new one simply replacing it.
            if(unpivotColumnInfo.unpivotColumnType.typeRestrictions.isSuperSetOf(BasicType.Str)
                && unpivotColumnInfo.unpivotColumnType.collation != null)
            {
                // reconcile collation
                collation = CollationUtils.resolveCollation(unpivotColumnInfo.unpivotColumnType.collation, collation);
            }

            // Builds a new field type from the reconciled restrictions and collation; the input
            // set below is extended in place.
            unpivotColumnInfo.unpivotColumnType = new FieldType(    unpivotColumnName,
                                                                    collation,
                                                                    coalescedTypeRestriction,
                                                                    null,
                                                                    endpoint,
                                                                    null);
            unpivotColumnInfo.fromColumns.add(inputColumn);
        }
        else
        {
            //This is the first entry for the unpivot field
            UnpivotColumnInfo unpivotColumnInfo = new UnpivotColumnInfo();
            // The first binding copies the input expression's collation and type restrictions
            // directly, with no reconciliation.
            unpivotColumnInfo.unpivotColumnType = new FieldType(unpivotColumnName,
                                                                inputColumn.compiledExpr.getCollation(),
                                                                inputColumnTypeRestrictions,
                                                                null,
                                                                endpoint,
                                                                null);
            unpivotColumnInfo.fromColumns = Sets.newHashSet(inputColumn);
            unpivotColumnInfoMapping.put(unpivotColumnName, unpivotColumnInfo);
        }
    }

    /**
     * Registers a string column with binary collation and an empty set of input columns, replacing
     * any entry already stored under the same name.
     */
    public void addLiteralBindingUpdate(String newColumnName, OutputEndpoint endpoint)
    {
        UnpivotColumnInfo unpivotColumnInfo = new UnpivotColumnInfo();
        unpivotColumnInfo.unpivotColumnType = new FieldType(newColumnName,
                                                            "binary",
                                                            TypeRestrictions.STRING,
                                                            null,
                                                            endpoint,
                                                            null);
        unpivotColumnInfo.fromColumns = new HashSet<>();
        unpivotColumnInfoMapping.put(newColumnName, unpivotColumnInfo);
    }
}
