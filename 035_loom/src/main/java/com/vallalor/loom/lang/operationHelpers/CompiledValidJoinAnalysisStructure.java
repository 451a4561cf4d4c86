/*
 * Join analysis result for a join with real conditions. It stores the condition list and the
 * generated left, right and join-type output columns exactly as passed in, and always reports
 * itself non-empty. Unlike the empty analysis structure, which supplies a placeholder condition,
 * it returns the caller's list.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.operationHelpers.JoinAnalysisFrontendHelpers.CompiledGeneratedField;

/*
 * General description of compiled join analysis
 */
public class CompiledValidJoinAnalysisStructure implements CompiledJoinAnalysisStructure{

    /**
     * Returned unchanged by getJoinConditions. Because the list is immutable, it can be handed out
     * without copying.
     */
    private final ImmutableList<CompiledJoinCondition> joinConditions;
    private final CompiledGeneratedField leftInputColumnName;
    private final CompiledGeneratedField rightInputColumnName;
    private final CompiledGeneratedField joinTypeOutputColumnName;

    public CompiledValidJoinAnalysisStructure(ImmutableList<CompiledJoinCondition> joinConditions,
                                              CompiledGeneratedField leftInputColumnName,
                                              CompiledGeneratedField rightInputColumnName,
                                              CompiledGeneratedField joinTypeOutputColumnName) {
        this.joinConditions = joinConditions;
        this.leftInputColumnName = leftInputColumnName;
        this.rightInputColumnName = rightInputColumnName;
        this.joinTypeOutputColumnName = joinTypeOutputColumnName;
    }

    @Override
    public ImmutableList<CompiledJoinCondition> getJoinConditions() {
        return joinConditions;
    }

    @Override
    public CompiledGeneratedField getLeftInputColumn() {
        return leftInputColumnName;
    }

    @Override
    public CompiledGeneratedField getRightInputColumn() {
        return rightInputColumnName;
    }

    @Override
    public CompiledGeneratedField getJoinTypeOutputColumn() {
        return joinTypeOutputColumnName;
    }

    /**
     * Fixed at false regardless of the condition list, so a structure built with an empty list
     * still reports non-empty.
     */
    @Override
    public boolean isEmptyJoin() {
        return false;
    }
}
