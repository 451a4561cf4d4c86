/*
 * Immutable pairing of a Relationship with a JoinType, serialized by Jackson through the annotated
 * fields and creator, and edited by round-tripping through JoinBuilder.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class Join
{
    @JsonProperty(value = "relationship")
    private final Relationship relationship;
    @JsonProperty(value = "joinType")
    private final JoinType joinType;

    public static JoinBuilder builder()
    {
        return new JoinBuilder();
    }

    @JsonCreator
    public Join(
            @JsonProperty(value = "relationship") Relationship relationship,
            @JsonProperty(value = "joinType") JoinType joinType)
    {
        this.relationship = relationship;
        this.joinType = joinType;
    }

    public Relationship getRelationship()
    {
        return relationship;
    }

    public JoinType getJoinType()
    {
        return joinType;
    }

    /**
     * Copies both values into a new builder; its setters replace the builder's fields and leave
     * this join unchanged.
     */
    public JoinBuilder toBuilder()
    {
        return new JoinBuilder(this.relationship, this.joinType);
    }

    /**
     * Uses instanceof, so a subclass instance with an equal relationship and join type compares
     * equal; null values match null.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj instanceof Join)
        {
            Join that = (Join) obj;

            return Objects.equals(this.relationship, that.relationship) &&
                   Objects.equals(this.joinType, that.joinType);
        }

        return false;
    }

    /**
     * Hashes the same two fields that equals compares.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(relationship, joinType);
    }
}
