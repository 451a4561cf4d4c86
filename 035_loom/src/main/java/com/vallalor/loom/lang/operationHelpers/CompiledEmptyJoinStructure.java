/*
 * Join structure for an empty join. It holds an optional join type and a one-element list
 * containing the shared empty compiled condition.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;

import java.util.Optional;

public class CompiledEmptyJoinStructure implements CompiledJoinStructure {

    private final Optional<JoinType> joinType;
    private final ImmutableList<CompiledJoinCondition> emptyConditionList;

    public CompiledEmptyJoinStructure(Optional<JoinType> joinType) {
        this.joinType = joinType;
        this.emptyConditionList = ImmutableList.of(SimpleJoinCompilerConstants.EMPTY_COMPILED_CONDITION);
    }

    @Override
    public JoinType getJoinType() {
        // An absent join type falls back to inner join, so Optional.empty() reads as InnerJoin.
        return joinType.isPresent() ? joinType.get() : JoinType.InnerJoin;
    }

    @Override
    public ImmutableList<CompiledJoinCondition> getJoinConditions() {
        return emptyConditionList;
    }

    @Override
    public boolean isEmptyJoin() {
        return true;
    }
}
