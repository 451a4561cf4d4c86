/*
 * Mutable builder for Relationship that keeps the condition list copy-on-write.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class RelationshipBuilder {
    Entity rhs;
    /**
     * Stays null until setConditions is called. build then passes null to ImmutableList.copyOf,
     * which throws NullPointerException, so conditions must be set before build.
     */
    List<Relationship.Condition> conditions;

    public Entity getRhs() {
        return rhs;
    }

    public RelationshipBuilder setRhs(Entity rhs) {
        this.rhs = rhs;
        return this;
    }

    public List<Relationship.Condition> getConditions() {
        // A list from Relationship.toBuilder is immutable, so it is swapped for a mutable copy
        // before callers add to it.
        if (conditions instanceof ImmutableList) {
            conditions = Lists.newArrayList(conditions);
        }
        return conditions;
    }

    public RelationshipBuilder setConditions(List<Relationship.Condition> conditions) {
        this.conditions = conditions;
        return this;
    }

    public Relationship build() {
        return new Relationship(rhs, ImmutableList.copyOf(conditions));
    }
}
