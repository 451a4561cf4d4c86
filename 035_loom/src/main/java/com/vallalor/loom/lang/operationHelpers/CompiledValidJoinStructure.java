/*
 * Join structure with an explicit join type and caller-supplied conditions, always reporting
 * itself non-empty. Unlike the empty structure it has no inner-join fallback, so getJoinType
 * returns the stored type as is, null included.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;

public class CompiledValidJoinStructure implements CompiledJoinStructure {
    private final JoinType joinType;
    private final ImmutableList<CompiledJoinCondition> joinConditions;

    public CompiledValidJoinStructure(JoinType joinType, ImmutableList<CompiledJoinCondition> joinConditions) {
        this.joinType = joinType;
        this.joinConditions = joinConditions;
    }

    @Override
    public JoinType getJoinType() {
        return joinType;
    }

    @Override
    public ImmutableList<CompiledJoinCondition> getJoinConditions() {
        return joinConditions;
    }

    @Override
    public boolean isEmptyJoin() {
        return false;
    }
}
