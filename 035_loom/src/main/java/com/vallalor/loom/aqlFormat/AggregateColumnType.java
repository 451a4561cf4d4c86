/*
 * Leaf node of a logical query tree that holds a single field name. It takes part in traversal
 * with no children and converts to an aggregate-column element carrying that field. Equality and
 * hashing compare all fields by reflection, and the hash can optionally be cached.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.AggregateColumnBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AggregateColumnType", propOrder = {"field"})
public class AggregateColumnType implements Visitable, ExternallyRepresentable {

    @XmlElement(required = true)
    protected String field;

    public String getField() {
        return field;
    }

    public void setField(String value) {
        this.field = value;
    }

    // Hash-caching state. Both fields are excluded from reflective hashing and equality, so they
    // never change the result.
    @XmlTransient private boolean cacheHashCode = false;
    @XmlTransient private int hash = 0;

    private void updateHashCode() {
        // Zero means not yet computed, so an object whose real hash is 0 is recomputed on every
        // call.
        if (hash == 0) {
            hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public int hashCode() {
        if (cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // With caching on, a differing hash rejects at once, while matching hashes still go on to
        // the full field comparison.
        if (cacheHashCode && obj != null) {
            updateHashCode();
            if (hash != obj.hashCode()) {
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        // Clears any stored value so the next hashCode recomputes it. A field changed after that
        // computation leaves the cached hash stale until this method is called again.
        hash = 0;
        cacheHashCode = true;
    }

    @Override
    public Deque<Visitable> children() {
        return new ArrayDeque<Visitable>();
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        AggregateColumnBuilder builder = new AggregateColumnBuilder();
        builder.setField(field);
        return builder.build();
    }
}
