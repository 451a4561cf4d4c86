/*
 * Mutable, chainable staging area for a Join; with the no-arg constructor both fields start null,
 * and build passes them on without checks.
 */
package com.vallalor.loom.lang.api.logicalmodel;

public class JoinBuilder
{
    private Relationship relationship;
    private JoinType joinType;

    public JoinBuilder()
    {

    }

    public JoinBuilder(Relationship relationship, JoinType joinType)
    {
        this.relationship = relationship;
        this.joinType = joinType;
    }

    public Relationship getRelationship()
    {
        return relationship;
    }

    public JoinBuilder setRelationship(Relationship relationship)
    {
        this.relationship = relationship;
        return this;
    }

    /**
     * Replaces the relationship with a rebuilt one whose right-hand side is rightSideEntity; the
     * relationship must be set first, or this throws NullPointerException.
     */
    public JoinBuilder reparentRelationship(Entity rightSideEntity)
    {
        relationship = relationship.toBuilder().setRhs(rightSideEntity).build();
        return this;
    }

    public JoinType getJoinType()
    {
        return joinType;
    }

    public JoinBuilder setJoinType(JoinType joinType)
    {
        this.joinType = joinType;
        return this;
    }

    public Join build()
    {
        return new Join(
            this.relationship,
            this.joinType);
    }
}
