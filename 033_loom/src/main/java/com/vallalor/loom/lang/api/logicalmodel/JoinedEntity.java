/*
 * Entity formed by joining other entities onto a base entity, recording the joins in order, which
 * output fields each input contributed, and whether nulls compare equal. A fresh one starts from
 * its base through builder, which takes the base's name and fields; toBuilder copies every stored
 * value back out for edits. The fields declared here are final except nullComparesEqual, which has
 * a setter and changes the instance in place.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;

public class JoinedEntity extends Entity
{
    @JsonProperty(value = "baseEntity")
    private final Entity baseEntity;

    @JsonProperty(value = "joins")
    private final ImmutableList<Join> joins;

    /**
     * For each input entity (the base entity first, then each joined entity in order), the output fields
     * that were picked up from that input.
     */
    @JsonProperty(value = "fieldsIntroduced")
    private final ImmutableList<ImmutableList<String>> fieldsIntroduced;

    /**
     * Whether nulls compare equal in this joined entity.
     */
    @JsonProperty(value = "nullComparesEqual")
    private boolean nullComparesEqual = false;

    /**
     * Inherits nullComparesEqual only when the base is itself a JoinedEntity, so joining onto an
     * earlier join keeps its null handling; joins, fieldsIntroduced and associatedNodeIds start
     * empty and rowLimit null rather than coming from the base.
     */
    public static JoinedEntityBuilder builder(Entity baseEntity)
    {
        boolean nullsCompareEqual = (baseEntity instanceof JoinedEntity) ?
                                    ((JoinedEntity) baseEntity).getNullComparesEqual() :
                                    false;
        return new JoinedEntityBuilder(
                baseEntity.getName(),
                baseEntity.getFields(),
                baseEntity,
                ImmutableList.of(),
                nullsCompareEqual,
                ImmutableList.of(),
                null,
                ImmutableList.of());
    }

    /**
     * Jackson constructor; the superclass gets the name, fields, row limit and node ids plus
     * constant arguments, among them TOP_N_SAMPLING.
     */
    @JsonCreator
    public JoinedEntity(
            @JsonProperty("name") String name,
            @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
            @JsonProperty("baseEntity") Entity baseEntity,
            @JsonProperty("joins") ImmutableList<Join> joins,
            @JsonProperty("nullComparesEqual") boolean nullComparesEqual,
            @JsonProperty("fieldsIntroduced") ImmutableList<ImmutableList<String>> fieldsIntroduced,
            @JsonProperty("rowLimit") Long rowLimit,
            @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds)
    {
        super(name, fields, rowLimit, false, associatedNodeIds, null,  InputNode.SamplingType.TOP_N_SAMPLING);
        this.baseEntity = baseEntity;
        this.joins = joins;
        this.fieldsIntroduced = fieldsIntroduced;
        this.nullComparesEqual = nullComparesEqual;
    }

    public Entity getBaseEntity()
    {
        return baseEntity;
    }

    public ImmutableList<Join> getJoins()
    {
        return joins;
    }

    public ImmutableList<ImmutableList<String>> getFieldsIntroduced()
    {
        return fieldsIntroduced;
    }

    public boolean getNullComparesEqual()
    {
        return nullComparesEqual;
    }

    /**
     * Changes this instance in place, so every holder of the reference sees the new value, and
     * later builder or toBuilder calls seed from it.
     */
    public void setNullComparesEqual(boolean nullComparesEqual)
    {
        this.nullComparesEqual = nullComparesEqual;
    }

    /**
     * Carries rowLimit and associatedNodeIds over, unlike builder(Entity), so a round trip through
     * build keeps them.
     */
    @Override
    public JoinedEntityBuilder toBuilder()
    {
        return new JoinedEntityBuilder(
                getName(),
                getFields(),
                baseEntity,
                joins,
                getNullComparesEqual(),
                fieldsIntroduced,
                getRowLimit(),
                getAssociatedNodeIds());
    }
}
