/*
 * Mutable base builder for entities, holding the same settings an Entity holds. Collections taken
 * from an existing entity stay immutable until a caller asks for them, when they are swapped for
 * mutable copies. Fluent setters return the subclass type through an unchecked cast so calls
 * chain, and subclasses implement build, using the immutable helpers to freeze collections.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Setters return this cast to T without a check, so the cast is only as correct as the type
 * argument a subclass or caller picks.
 */
public abstract class EntityBuilder<T extends EntityBuilder> {

    protected String name;
    protected Map<String, LogicalField> fields = new HashMap<>();
    protected Long rowLimit = null;
    protected Boolean randomSampling = null;
    protected List<String> associatedNodeIds = new ArrayList<>();
    protected ImmutableList<FieldParameter> groupByFields = null;
    protected InputNode.SamplingType samplingType = null;
    protected Map<String, String> options = new HashMap<>();

    public EntityBuilder() {}

    /**
     * Shares the entity's immutable collections rather than copying them; the getters below swap
     * in mutable copies on first access, so the entity itself is never changed.
     */
    public EntityBuilder(Entity entity) {
        this.name = entity.getName();
        this.fields = entity.getFields();
        this.rowLimit = entity.getRowLimit();
        this.randomSampling = entity.getRandomSampling();
        this.associatedNodeIds = entity.getAssociatedNodeIds();
        this.groupByFields = entity.getGroupByFields();
        this.samplingType = entity.getSamplingType();
        this.options = entity.getOptions();
    }

    public EntityBuilder(String name,
                         Map<String, LogicalField> fields,
                         Long rowLimit,
                         Boolean randomSampling,
                         List<String> associatedNodeIds,
                         ImmutableList<FieldParameter> groupByFields,
                         InputNode.SamplingType samplingType) {
        this.name = name;
        this.fields = fields;
        this.rowLimit = rowLimit;
        this.randomSampling = randomSampling;
        // Null node ids become an empty list; options are left at the empty map from the field
        // initializer.
        this.associatedNodeIds = associatedNodeIds == null ? ImmutableList.of() : associatedNodeIds;
        this.groupByFields = groupByFields;
        this.samplingType = samplingType;
    }

    public String getName() { return name; }

    public T setName(String name) {
        this.name = name;
        return (T)this;
    }

    /**
     * returns a mutable map
     * @return
     */
    public Map<String, LogicalField> getFields() {
        // Copy-on-write: an immutable map is replaced once by a HashMap copy, and later calls
        // return that same map, so edits through it reach build.
        if (fields instanceof ImmutableMap) {
            fields = new HashMap<>(fields);
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    public ImmutableMap<String, LogicalField> assureFieldsImmutable() {
        // Freezes the current fields in place and returns them; a later getFields call copies them
        // back into a mutable map.
        fields = immutable(fields);
        return (ImmutableMap)fields;
    }

    public T setFields(Map<String, LogicalField> fields) {
        this.fields = fields;
        return (T)this;
    }

    /**
     * Goes through getFields so an immutable map is copied first instead of throwing on put.
     */
    public T putField(String name, LogicalField field) {
        getFields().put(name, field);
        return (T)this;
    }

    public Long getRowLimit() {
        return rowLimit;
    }

    public T setRowLimit(Long rowLimit) {
        this.rowLimit = rowLimit;
        return (T)this;
    }

    public Boolean getRandomSampling() {
        return randomSampling;
    }

    public T setRandomSampling(Boolean randomSampling) {
        this.randomSampling = randomSampling;
        return (T)this;
    }


    /**
     * returns a mutable list
     * @return
     */
    public List<String> getAssociatedNodeIds() {
        if (associatedNodeIds instanceof ImmutableList) {
            associatedNodeIds = new ArrayList<>(associatedNodeIds);
        }
        return associatedNodeIds;
    }

    public T setAssociatedNodeIds(List<String> associatedNodeIds) {
        this.associatedNodeIds = associatedNodeIds;
        return (T)this;
    }

    public T addAssociatedNodeId(String associatedNodeId) {
        // Null ids are skipped, so this method never adds a null entry.
        if (associatedNodeId != null) {
            getAssociatedNodeIds().add(associatedNodeId);
        }
        return (T)this;
    }

    public ImmutableList<FieldParameter> getGroupByFields() {
        return groupByFields;
    }

    public T setGroupByFields(ImmutableList<FieldParameter> groupByFields) {
        this.groupByFields = groupByFields;
        return (T)this;
    }

    public InputNode.SamplingType getSamplingType() {
        return samplingType;
    }

    public T setSamplingType(InputNode.SamplingType samplingType) {
        this.samplingType = samplingType;
        return (T)this;
    }

    /**
     * Same copy-on-write as getFields.
     */
    public Map<String, String> getOptions() {
        if (options instanceof ImmutableMap) {
            options = new HashMap<>(options);
        }
        return options;
    }

    public T setOptions(final Map<String, String> options) {
        this.options = options;
        return (T)this;
    }

    /**
     * The Guava copies reject null input and null keys, values or elements, throwing instead.
     */
    protected static <K,V> ImmutableMap<K,V> immutable(Map<K,V> in) { return ImmutableMap.copyOf(in);}
    protected static <V> ImmutableList<V> immutable(List<V> in) { return ImmutableList.copyOf(in);}
    protected static <V> ImmutableSet<V> immutable(Set<V> in) { return ImmutableSet.copyOf(in);}

    public abstract <T extends Entity> T build();
}
