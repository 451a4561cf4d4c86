package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.LogicalQueryBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Top-level encoding of a logical query
 * 
 * 
 * <p>Java class for LogicalQueryType complex type.
 * 
 * <pre>
 * &lt;complexType name="LogicalQueryType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}selects"/>
 *         &lt;choice>
 *           &lt;element ref="{}tuplesOp"/>
 *           &lt;element ref="{}relationOp"/>
 *           &lt;element ref="{}selectOp"/>
 *           &lt;element ref="{}projectOp"/>
 *           &lt;element ref="{}unpivotOp"/>
 *           &lt;element ref="{}aggregateOp"/>
 *           &lt;element ref="{}analyticOp"/>
 *           &lt;element ref="{}orderOp"/>
 *           &lt;element ref="{}topnOp"/>
 *           &lt;element ref="{}joinOp"/>
 *           &lt;element ref="{}unionOp"/>
 *           &lt;element ref="{}domainOp"/>
 *           &lt;element ref="{}valuesToColumnsOp"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalQueryType", propOrder = {
    "selects",
    "logicalOp"
})
public class LogicalQueryType implements Visitable, ExternallyRepresentable
{

    // Required by the schema but may be null in Java. children() and createExternalRepresentation
    // both skip it when null.
    @XmlElement(required = true)
    protected SelectsType selects;
    // Holds exactly one root operator, unlike the input list in JoinType. The element name picks
    // the concrete class on read.
    @XmlElements({
        @XmlElement(name = "tuplesOp", type = TuplesType.class),
        @XmlElement(name = "relationOp", type = RelateType.class),
        @XmlElement(name = "selectOp", type = SelectType.class),
        @XmlElement(name = "projectOp", type = ProjectType.class),
        @XmlElement(name = "unpivotOp", type = UnpivotType.class),
        @XmlElement(name = "aggregateOp", type = AggregateType.class),
        @XmlElement(name = "analyticOp", type = AnalyticsType.class),
        @XmlElement(name = "orderOp", type = OrderType.class),
        @XmlElement(name = "topnOp", type = TopNType.class),
        @XmlElement(name = "joinOp", type = JoinType.class),
        @XmlElement(name = "unionOp", type = UnionType.class),
        @XmlElement(name = "domainOp", type = DomainType.class),
        @XmlElement(name = "valuesToColumnsOp", type = ValuesToColumnsType.class)
    })
    protected LogicalOpBase logicalOp;

    /**
     * Gets the value of the selects property.
     * 
     * @return
     *     possible object is
     *     {@link SelectsType }
     *     
     */
    public SelectsType getSelects()
    {
        return selects;
    }

    /**
     * Sets the value of the selects property.
     * 
     * @param value
     *     allowed object is
     *     {@link SelectsType }
     *     
     */
    public void setSelects(SelectsType value)
    {
        this.selects = value;
    }

    /**
     * Gets the value of the logicalOp property.
     * 
     * @return
     *     possible object is
     *     {@link TuplesType }
     *     {@link RelateType }
     *     {@link SelectType }
     *     {@link ProjectType }
     *     {@link UnpivotType }
     *     {@link AggregateType }
     *     {@link AnalyticsType }
     *     {@link OrderType }
     *     {@link TopNType }
     *     {@link JoinType }
     *     {@link UnionType }
     *     {@link DomainType }
     *     {@link ValuesToColumnsType }
     *     
     */
    public LogicalOpBase getLogicalOp()
    {
        return logicalOp;
    }

    /**
     * Sets the value of the logicalOp property.
     * 
     * @param value
     *     allowed object is
     *     {@link TuplesType }
     *     {@link RelateType }
     *     {@link SelectType }
     *     {@link ProjectType }
     *     {@link UnpivotType }
     *     {@link AggregateType }
     *     {@link AnalyticsType }
     *     {@link OrderType }
     *     {@link TopNType }
     *     {@link JoinType }
     *     {@link UnionType }
     *     {@link DomainType }
     *     {@link ValuesToColumnsType }
     *     
     */
    public void setLogicalOp(LogicalOpBase value)
    {
        this.logicalOp = value;
    }

    // Set only by cacheHashCode(). Until then every hashCode and equals call works from the
    // current fields.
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

    // After cacheHashCode(), later changes to selects or logicalOp do not change the returned hash
    // until cacheHashCode() is called again.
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

    // Clears the stored hash, so the next use computes it from the current fields.
    @Override
    public void cacheHashCode()
    {
        this.hash = 0;
        this.cacheHashCode = true;
    }

    // Order is selects first, then the root operator, each only when non-null.
    @Override
    public Deque<Visitable> children()
    {
        Deque<Visitable> visitablePath = new ArrayDeque<Visitable>();

        if (this.selects != null)
        {
            visitablePath.add(this.selects);
        }

        if (this.logicalOp != null)
        {
            visitablePath.add(this.logicalOp);
        }

        return visitablePath;
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children)
    {
        // No reverseLists call is made here. The first pop takes whatever element is on top of the
        // stack, so this depends on the order in which the caller pushed the children's elements.
        LogicalQueryBuilder builder = new LogicalQueryBuilder();

        // Each pop is guarded by the same null check as in children(), so the number popped is
        // zero, one or two and always matches that count.
        if (this.selects != null)
        {
            builder.addChild(children.pop());
        }

        if (this.logicalOp != null)
        {
            builder.addChild(children.pop());
        }

        return builder.build();
    }
}
