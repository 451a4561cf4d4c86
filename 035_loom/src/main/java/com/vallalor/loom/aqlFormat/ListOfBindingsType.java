package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.ListOfBindingsBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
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
 * A list of bindings
 *
 *
 * <p>Java class for ListOfBindingsType complex type.
 *
 * <pre>
 * &lt;complexType name="ListOfBindingsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="binding" type="{}BindingType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListOfBindingsType", propOrder = {
    "binding"
})
public class ListOfBindingsType implements Visitable, ExternallyRepresentable
{

    // Null until getBinding() is first called or setBinding() supplies a list.
    protected List<BindingType> binding;
    // Excluded from XML and set only through setKind. As an ordinary field it still takes part in
    // the reflection-based equals and hashCode.
    @XmlTransient
    protected String kind;

    /**
     * Gets the value of the binding property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.</p>
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBinding().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BindingType }
     *
     *
     */
    public List<BindingType> getBinding()
    {
        if (binding == null)
        {
            binding = new ArrayList<BindingType>();
        }
        return this.binding;
    }

    public void setBinding(List<BindingType> binding)
    {
        this.binding = binding;
    }

    // Returns this so the call can be chained.
    public ListOfBindingsType setKind(String kind)
    {
        this.kind = kind;

        return this;
    }

    // Same caching scheme as the other operator types: the stored hash is reused only after
    // cacheHashCode() has been called.
    @XmlTransient
    private boolean cacheHashCode = false;
    @XmlTransient
    private int hash = 0;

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

        // Goes through getBinding(), so visiting a fresh object leaves an empty list in place of
        // null.
        for (BindingType binding : this.getBinding())
        {
            if (binding != null)
            {
                visitablePath.add(binding);
            }
        }

        return visitablePath;
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children)
    {
        ListOfBindingsBuilder builder = new ListOfBindingsBuilder();

        // One pop per non-null binding, matching what children() returned. An empty list pops
        // nothing.
        for (BindingType binding : this.getBinding())
        {
            if (binding != null)
            {
                builder.addChild(children.pop());
            }
        }

        // Children come off the stack in reverse order; restore their original order.
        builder.reverseLists();
        // Passed as is, so kind is null unless setKind was called.
        builder.setKind(this.kind);

        return builder.build();
    }
}
