/*
 * Contract for a compiled join analysis: its conditions, the generated left and right input
 * columns, the join-type output column, and whether the join is empty.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.operationHelpers.JoinAnalysisFrontendHelpers.CompiledGeneratedField;

public interface CompiledJoinAnalysisStructure {
    public ImmutableList<CompiledJoinCondition> getJoinConditions();
    public CompiledGeneratedField getLeftInputColumn();
    public CompiledGeneratedField getRightInputColumn();
    public CompiledGeneratedField getJoinTypeOutputColumn();

    /**
     * @return whether this is an empty join
     */
    public boolean isEmptyJoin();
}
