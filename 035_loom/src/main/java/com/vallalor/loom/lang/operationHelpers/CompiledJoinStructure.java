/*
 * Contract for a compiled join: its type, its conditions, and whether it is empty.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;

public interface CompiledJoinStructure {
    public JoinType getJoinType();
    public ImmutableList<CompiledJoinCondition> getJoinConditions();
    public boolean isEmptyJoin();
}
