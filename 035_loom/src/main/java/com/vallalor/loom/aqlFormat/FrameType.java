/*
 * Represents a window frame with no settings of its own and turns it into a default frame element.
 * It has no children, and createExternalRepresentation builds a fresh element without touching the
 * shared stack. Hashing and equality follow the same reflective scheme as the other types here,
 * with an optional cached hash.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.FrameBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The window frame of an over expression (the default, whole-partition frame).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FrameType")
public class FrameType
    implements Visitable, ExternallyRepresentable
{

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    /**
     * No field remains once hash and cacheHashCode are excluded, so any two FrameType instances
     * compare equal and share one hash value.
     */
    @Override
    public int hashCode() {
        if(cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public boolean equals (final Object obj) {
        if(cacheHashCode) {
            updateHashCode();
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    @Override
    public Deque<Visitable> children() {
        // The deque is empty, so a traversal has nothing to visit below a frame.
        return new ArrayDeque<Visitable>();
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        // The stack is left untouched because a leaf pops nothing, so no entry is consumed on
        // behalf of a frame.
        return new FrameBuilder().build();
    }
}
