/*
 * Input node that carries a single Relation, with a copy constructor, a fluent setter and equality
 * that adds the relation to InputNode's.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.InputNode;

import java.util.Objects;

public class LoadRelational extends InputNode<LoadRelational> {
    @JsonProperty("relation")
    private Relation relation;
    
    public LoadRelational() {
        super();
    }

    public LoadRelational(LoadRelational other) {
        super(other);
        // Shares the Relation instance with other rather than copying it.
        this.relation = other.relation;
    }

    public Relation getRelation() {
        return this.relation;
    }
    
    public LoadRelational setRelation(Relation relation) {
        this.relation = relation;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LoadRelational)) return false;
        if (!super.equals(obj)) return false;
        LoadRelational other = (LoadRelational)obj;

        return Objects.equals(this.relation, other.relation);
    }

    @Override
    public int hashCode() {
        // Hashes only the inherited state, so nodes that differ just in relation get the same hash
        // but still compare unequal; the hash contract still holds.
        return Objects.hash(super.hashCode());
    }
}
