/*
 * Describes a link to another entity, rhs, as a list of join conditions. Each condition pairs a
 * left-hand field name with a right-hand field name under a ConditionType. Both Relationship and
 * its nested Condition compare by value over all their fields, with matching hash codes, so they
 * can serve as map or set keys. toBuilder hands the same rhs and condition list to
 * RelationshipBuilder, which copies the list only when it is edited.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

public class Relationship {

    /**
     * A single join condition with final, package-visible fields.
     */
    public static class Condition {

        final String leftHandField;
        final String rightHandField;
        final ConditionType type;

        @JsonCreator
        public Condition(
                @JsonProperty("leftHandField") String leftHandField,
                @JsonProperty("rightHandField") String rightHandField,
                @JsonProperty("type") ConditionType type
        ) {
            this.leftHandField = leftHandField;
            this.rightHandField = rightHandField;
            this.type = type;
        }

        /**
         * Default condition: type cAll with no field name on either side.
         */
        @JsonCreator
        public Condition() {
            this.type = ConditionType.cAll;
            leftHandField = null;
            rightHandField = null;
        }

        public String getLeftHandField() {
            return leftHandField;
        }

        public String getRightHandField() {
            return rightHandField;
        }

        public ConditionType getType() {
            return type;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;
            // instanceof also accepts subclasses of Condition, and a null obj fails the check and
            // returns false.
            if(obj instanceof Condition) {
                Condition condition = (Condition) obj;
                return Objects.equals(leftHandField, condition.leftHandField)
                    && Objects.equals(rightHandField, condition.rightHandField)
                    && Objects.equals(type, condition.type);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal conditions hash alike.
            return Objects.hash(leftHandField, rightHandField, type);
        }
    }

    private final Entity rhs;

    /**
     * Condition order counts for equality, because ImmutableList equality compares element by
     * element.
     */
    private final ImmutableList<Condition> conditions;

    @JsonCreator
    public Relationship(
            @JsonProperty("rhs") Entity rhs,
            @JsonProperty("conditions") ImmutableList<Condition> conditions
    ) {
        this.rhs = rhs;
        this.conditions = conditions;
    }

    public RelationshipBuilder toBuilder() {
        // The immutable list is passed as is; RelationshipBuilder copies it only when
        // getConditions is called.
        return new RelationshipBuilder().setRhs(rhs).setConditions(conditions);
    }

    public Entity getRhs() {
        return rhs;
    }

    public ImmutableList<Condition> getConditions() {
        return conditions;
    }

    public boolean usesField(LogicalField field) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj instanceof Relationship) {
            Relationship relationship = (Relationship) obj;
            // rhs is compared through Entity.equals, so the result depends on how Entity defines
            // equality.
            return Objects.equals(rhs, relationship.rhs)
                && Objects.equals(conditions, relationship.conditions);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(rhs, conditions);
    }
}
