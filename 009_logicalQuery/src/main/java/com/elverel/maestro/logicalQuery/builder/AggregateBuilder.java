/*
 * Collects the measures list, the group-by list and the input operator of an aggregate, either
 * through the fluent setters or through addChild, which sorts each child by its runtime type.
 * build hashes the three fields together with the class and hands the new Aggregate to
 * InstanceCache.get.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.builder.utility.InstanceCache;
import com.elverel.maestro.logicalQuery.instance.Aggregate;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;

import java.util.Objects;

public class AggregateBuilder extends Builder
{
    private ListOfBindings m_measures;
    private ListOfBindings m_groupbys;
    private LogicalOperator m_logicalOp;

    public AggregateBuilder setMeasures(ListOfBindings measures)
    {
        this.m_measures = measures;
        return this;
    }

    public AggregateBuilder setGroupbys(ListOfBindings groupbys)
    {
        this.m_groupbys = groupbys;
        return this;
    }

    public AggregateBuilder setLogicalOp(LogicalOperator logicalOp)
    {
        this.m_logicalOp = logicalOp;
        return this;
    }

    /**
     * A LogicalOperator becomes the input, a ListOfBindings whose getKind() is "measures" becomes
     * the measures, and a list of any other kind becomes the group-bys. A later child in the same
     * role replaces the earlier one, and any other type throws.
     */
    public void addChild(Element child)
    {
        if (child instanceof LogicalOperator)
        {
            setLogicalOp((LogicalOperator) child);
        }
        else if (child instanceof ListOfBindings)
        {
            ListOfBindings listOfBindings = (ListOfBindings) child;
            if (listOfBindings.getKind().equals("measures"))
                setMeasures(listOfBindings);
            else
                setGroupbys(listOfBindings);
        }
        else
            throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }

    /**
     * Returns the result of InstanceCache.get for the freshly built node rather than the node
     * directly.
     */
    public Aggregate build()
    {
        int hashCode = Objects.hash(Aggregate.class, m_measures, m_groupbys, m_logicalOp);
        return InstanceCache.get(new Aggregate(hashCode, m_measures, m_groupbys, m_logicalOp));
    }
}
