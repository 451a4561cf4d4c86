/*
 * Join analysis result for a join with no real conditions. It reports itself empty and returns a
 * one-element list holding the shared empty compiled condition. It still carries the generated
 * left, right and join-type output columns given at construction.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.operationHelpers.JoinAnalysisFrontendHelpers.CompiledGeneratedField;

public class CompiledEmptyJoinAnalysisStructure implements CompiledJoinAnalysisStructure {

    /**
     * Holds exactly one placeholder condition rather than none, so code iterating the conditions
     * sees one element. The list is built per instance but always from the same constant.
     */
    private final ImmutableList<CompiledJoinCondition> emptyConditionList =
        ImmutableList.of(SimpleJoinCompilerConstants.EMPTY_COMPILED_CONDITION);

    private final CompiledGeneratedField leftInputColumnName;
    private final CompiledGeneratedField rightInputColumnName;
    private final CompiledGeneratedField joinTypeOutputColumnName;

    public CompiledEmptyJoinAnalysisStructure(CompiledGeneratedField leftInputColumnName,
                                              CompiledGeneratedField rightInputColumnName, CompiledGeneratedField joinTypeOutputColumnName) {
        this.leftInputColumnName = leftInputColumnName;
        this.rightInputColumnName = rightInputColumnName;
        this.joinTypeOutputColumnName = joinTypeOutputColumnName;
    }

    @Override
    public ImmutableList<CompiledJoinCondition> getJoinConditions() {
        return emptyConditionList;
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


    @Override
    public boolean isEmptyJoin() {
        return true;
    }
}
