package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.ProjectBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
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
 * <p>Java class for ProjectType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProjectType">
 *   &lt;complexContent>
 *     &lt;extension base="{com.elverel.loom.aqlFormat}LogicalOpBase">
 *       &lt;sequence>
 *         &lt;element name="expressions" type="{com.elverel.loom.aqlFormat}ListOfBindingsType"/>
 *         &lt;choice>
 *           &lt;element name="tuplesOp" type="{com.elverel.loom.aqlFormat}TuplesType"/>
 *           &lt;element name="relationOp" type="{com.elverel.loom.aqlFormat}RelateType"/>
 *           &lt;element name="selectOp" type="{com.elverel.loom.aqlFormat}SelectType"/>
 *           &lt;element name="projectOp" type="{com.elverel.loom.aqlFormat}ProjectType"/>
 *           &lt;element name="unpivotOp" type="{com.elverel.loom.aqlFormat}UnpivotType"/>
 *           &lt;element name="aggregateOp" type="{com.elverel.loom.aqlFormat}AggregateType"/>
 *           &lt;element name="analyticOp" type="{com.elverel.loom.aqlFormat}AnalyticsType"/>
 *           &lt;element name="orderOp" type="{com.elverel.loom.aqlFormat}OrderType"/>
 *           &lt;element name="topnOp" type="{com.elverel.loom.aqlFormat}TopNType"/>
 *           &lt;element name="joinOp" type="{com.elverel.loom.aqlFormat}JoinType"/>
 *           &lt;element name="unionOp" type="{com.elverel.loom.aqlFormat}UnionType"/>
 *           &lt;element name="domainOp" type="{com.elverel.loom.aqlFormat}DomainType"/>
 *           &lt;element name="valuesToColumnsOp" type="{com.elverel.loom.aqlFormat}ValuesToColumnsType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *       &lt;attribute name="class" use="required" type="{http://www.w3.org/2001/XMLSchema}string" fixed="logical-operator" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectType", propOrder = {
    "expressions",
    "logicalOp"
})
public class ProjectType
    extends LogicalOpBase
{

    // Required by the schema, but not enforced. If null, it is omitted from children() and from
    // the built element.
    @XmlElement(required = true)
    protected ListOfBindingsType expressions;
    // The choice allows one input operator. During unmarshalling, its element name selects which
    // operator subclass is created.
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
    // The value is fixed by the schema and is the same on every logical operator type.
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    /**
     * Gets the value of the expressions property.
     * 
     * @return
     *     possible object is
     *     {@link ListOfBindingsType }
     *     
     */
    public ListOfBindingsType getExpressions() {
        return expressions;
    }

    /**
     * Sets the value of the expressions property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListOfBindingsType }
     *     
     */
    public void setExpressions(ListOfBindingsType value) {
        this.expressions = value;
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
    public LogicalOpBase getLogicalOp() {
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
    public void setLogicalOp(LogicalOpBase value) {
        this.logicalOp = value;
    }

    // Only cacheHashCode() sets this. Until then, hashing and equality always use the current
    // field values.
    @XmlTransient
    private boolean cacheHashCode=false;
    // Zero doubles as "not yet computed", so a true zero hash is recomputed each time rather than
    // cached.
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    // Once cached, the value does not track later changes to expressions or logicalOp. Enable
    // caching only after the tree is final.
    @Override
    public int hashCode() {
        if(cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    // A cached hash mismatch rejects immediately. A match is confirmed by comparing every field
    // reflectively.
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

    // Discards any previously cached value before enabling caching, so the next hashCode() call
    // recomputes it.
    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // Lists expressions before the input operator. Changing this order or the null checks requires
    // the same change in createExternalRepresentation.
    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if(expressions!=null) {
            children.add(expressions);
        }
        if(logicalOp!=null) {
            children.add(logicalOp);
        }
        return children;
    }

    // One element is popped for each present field, matching children(), and the most recently
    // pushed comes off first. With only logicalOp set, a single element is popped.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        ProjectBuilder bldr = new ProjectBuilder();
        if (expressions != null) {
            bldr.addChild(children.pop());
        }
        if (logicalOp != null) {
            bldr.addChild(children.pop());
        }
        return bldr.build();
    }

}
