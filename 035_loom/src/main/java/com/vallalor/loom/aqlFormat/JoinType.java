package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.instance.JoinConstraintEnum;
import com.elverel.maestro.logicalQuery.instance.JoinEnum;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.JoinBuilder;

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
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A logical join operator
 * 
 * 
 *             JoinType elements
 *               <ul>
 *               <li>the left relation input</li>    
 *               <li>the right relation input</li>
 *               <li>a aql query relation</li>
 *               <li>the join kind</li>
 *               <li>a list of conditions (equi-join pairs or a filtering expression)</li>
 *               </ul>
 *          
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JoinType", propOrder = {
    "logicalOp",
    "conditions",
    "imports"
})
public class JoinType extends LogicalOpBase
{

    // Each element name maps to one concrete operator class, so an operator type not listed here
    // cannot be read from or written to XML as an input of a join.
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
    protected List<LogicalOpBase> logicalOp;
    protected ConditionsType conditions;
    protected ImportsType imports;
    @XmlAttribute(name = "lookup", required = true)
    protected String lookup;
    @XmlAttribute(name = "comparison")
    protected String comparison;
    @XmlAttribute(name = "join")
    protected JoinEnum join;
    @XmlAttribute(name = "join-constraints")
    protected JoinConstraintEnum joinConstraints;
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    /**
     * Gets the value of the logicalOp property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the logicalOp property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLogicalOp().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TuplesType }
     * {@link RelateType }
     * {@link SelectType }
     * {@link ProjectType }
     * {@link UnpivotType }
     * {@link AggregateType }
     * {@link AnalyticsType }
     * {@link OrderType }
     * {@link TopNType }
     * {@link JoinType }
     * {@link UnionType }
     * {@link DomainType }
     * {@link ValuesToColumnsType }
     */
    public List<LogicalOpBase> getLogicalOp()
    {
        // Created on first access so callers can always add to the returned list. Reading a fresh
        // object therefore turns a null field into an empty list, which the reflection-based
        // equals and hashCode then see.
        if (logicalOp == null)
        {
            logicalOp = new ArrayList<LogicalOpBase>();
        }
        return this.logicalOp;
    }

    /**
     * Gets the value of the conditions property.
     * 
     * @return
     *     possible object is
     *     {@link ConditionsType }
     *     
     */
    public ConditionsType getConditions()
    {
        return conditions;
    }

    /**
     * Sets the value of the conditions property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConditionsType }
     *     
     */
    public void setConditions(ConditionsType value)
    {
        this.conditions = value;
    }

    /**
     * Gets the value of the imports property.
     * 
     * @return
     *     possible object is
     *     {@link ImportsType }
     *     
     */
    public ImportsType getImports()
    {
        return imports;
    }

    /**
     * Sets the value of the imports property.
     * 
     * @param value
     *     allowed object is
     *     {@link ImportsType }
     *     
     */
    public void setImports(ImportsType value)
    {
        this.imports = value;
    }

    /**
     * Gets the value of the lookup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLookup()
    {
        return lookup;
    }

    /**
     * Sets the value of the lookup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLookup(String value)
    {
        this.lookup = value;
    }

    /**
     * Gets the value of the comparison property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComparison()
    {
        return comparison;
    }

    /**
     * Sets the value of the comparison property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComparison(String value)
    {
        this.comparison = value;
    }

    /**
     * Gets the value of the join property.
     * 
     * @return
     *     possible object is
     *     {@link JoinEnum }
     *     
     */
    public JoinEnum getJoin()
    {
        // A missing join attribute is reported as INNER, so this getter never returns null while
        // the field itself stays null.
        if (join == null)
        {
            return JoinEnum.INNER;
        }
        else
        {
            return join;
        }
    }

    /**
     * Sets the value of the join property.
     * 
     * @param value
     *     allowed object is
     *     {@link JoinEnum }
     *     
     */
    public void setJoin(JoinEnum value)
    {
        this.join = value;
    }

    /**
     * Gets the value of the joinConstraints property.
     * 
     * @return
     *     possible object is
     *     {@link JoinConstraintEnum }
     *     
     */
    public JoinConstraintEnum getJoinConstraints()
    {
        return joinConstraints;
    }

    /**
     * Sets the value of the joinConstraints property.
     * 
     * @param value
     *     allowed object is
     *     {@link JoinConstraintEnum }
     *     
     */
    public void setJoinConstraints(JoinConstraintEnum value)
    {
        this.joinConstraints = value;
    }

    @XmlTransient
    private boolean cacheHashCode = false;
    @XmlTransient
    private int hash = 0;

    // Zero doubles as the not-yet-computed marker, so a reflection hash that comes out as 0 is
    // recomputed on each call.
    private void updateHashCode()
    {
        if (hash == 0)
        {
            hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    // Once cacheHashCode() has been called, the hash is taken from the fields as they are at first
    // use. Later field changes are not reflected until cacheHashCode() is called again.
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

    // With caching on, a differing hashCode rules out equality before the full field-by-field
    // reflection comparison runs.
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

    // Clears the stored hash, so the next hashCode() or equals() computes it from the current
    // fields.
    @Override
    public void cacheHashCode()
    {
        this.hash = 0;
        this.cacheHashCode = true;
    }

    // Order is inputs, then conditions, then imports, with nulls skipped.
    // createExternalRepresentation applies the same null checks, so it pops one built element for
    // each entry returned here.
    @Override
    public Deque<Visitable> children()
    {
        Deque<Visitable> visitablePath = new ArrayDeque<Visitable>();

        if (this.logicalOp != null)
        {
            for (LogicalOpBase operator : this.logicalOp)
            {
                if (operator != null)
                {
                    visitablePath.add(operator);
                }
            }
        }

        if (this.conditions != null)
        {
            visitablePath.add(this.conditions);
        }

        if (this.imports != null)
        {
            visitablePath.add(this.imports);
        }

        return visitablePath;
    }

    // Pops exactly one element per non-null child reported by children(). With two inputs and
    // conditions but no imports, three elements are popped and the rest of the stack is left
    // alone.
    @Override
    public Element createExternalRepresentation(Stack<Element> children)
    {
        JoinBuilder builder = new JoinBuilder();

        for (LogicalOpBase logicalOperator : this.getLogicalOp())
        {
            if (logicalOperator != null)
            {
                builder.addChild(children.pop());
            }
        }

        if (this.conditions != null)
        {
            builder.addChild(children.pop());
        }

        if (this.imports != null)
        {
            builder.addChild(children.pop());
        }

        // Children come off the stack in reverse order; restore their original order.
        builder.reverseLists();

        builder.setComparison(this.comparison);
        // Goes through getJoin() rather than the field, so an absent join attribute is emitted as
        // INNER.
        builder.setJoin(this.getJoin().value());
        if (this.joinConstraints != null)
        {
            builder.setJoinConstraints(this.joinConstraints.value());
        }

        return builder.build();
    }
}
