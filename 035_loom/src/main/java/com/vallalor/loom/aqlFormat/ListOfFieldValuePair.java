package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.ListOfFieldValuePairBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A list of field/value pairs
 *
 *
 * <p>Java class for ListOfFieldValuePair complex type.
 *
 * <pre>
 * &lt;complexType name="ListOfFieldValuePair">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="fieldValuePair" type="{}fieldValuePairType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListOfFieldValuePair", propOrder = {
    "fieldValuePair"
})
public class ListOfFieldValuePair implements Visitable, ExternallyRepresentable
{

    // The schema requires at least one pair, but the Java list can still be null or empty, and
    // nothing in this class checks that.
    @XmlElement(required = true)
    protected List<FieldValuePairType> fieldValuePair;

    /**
     * Gets the value of the fieldValuePair property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.</p>
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFieldValuePair().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FieldValuePairType }
     *
     *
     */
    public List<FieldValuePairType> getFieldValuePair()
    {
        // Created on first access, so the getter never returns null and the first read changes the
        // object.
        if (fieldValuePair == null)
        {
            fieldValuePair = new ArrayList<FieldValuePairType>();
        }
        return this.fieldValuePair;
    }

    // The given list becomes the live list, so later changes by the caller show up here.
    public void setFieldValuePair(List<FieldValuePairType> fieldValuePair)
    {
        this.fieldValuePair = fieldValuePair;
    }

    @XmlTransient
    private boolean cacheHashCode = false;
    @XmlTransient
    private int hash = 0;

    // A reflection hash that comes out as 0 looks unset and is recomputed on each call.
    private void updateHashCode()
    {
        if (hash == 0)
        {
            hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public int hashCode()
    {
        if (cacheHashCode)
        {
            updateHashCode();
            return hash;
        }

        return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    // With caching on, a hashCode mismatch returns false before the reflection comparison runs.
    @Override
    public boolean equals(Object obj)
    {
        if (cacheHashCode)
        {
            updateHashCode();
            if (obj == null || hash != obj.hashCode())
            {
                return false;
            }
        }

        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode()
    {
        this.hash = 0;
        this.cacheHashCode = true;
    }

    @Override
    public Deque<Visitable> children()
    {
        Deque<Visitable> visitablePath = new ArrayDeque<Visitable>();

        // Nulls are skipped, and createExternalRepresentation applies the same check when popping.
        for (FieldValuePairType type : this.getFieldValuePair())
        {
            if (type != null)
            {
                visitablePath.add(type);
            }
        }

        return visitablePath;
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children)
    {
        ListOfFieldValuePairBuilder builder = new ListOfFieldValuePairBuilder();

        // Pops one element per non-null pair. With three pairs of which one is null, two elements
        // are popped.
        for (FieldValuePairType type : this.getFieldValuePair())
        {
            if (type != null)
            {
                builder.addChild(children.pop());
            }
        }

        // Children come off the stack in reverse order; restore their original order.
        builder.reverseLists();

        return builder.build();
    }
}
