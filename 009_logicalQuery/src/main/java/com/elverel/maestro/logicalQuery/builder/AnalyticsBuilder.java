/*
 * Gathers a binding list and an input operator for an Analytics node, via the setters or addChild,
 * and build hashes both with the class and constructs the node. It does not override reverseLists,
 * so calling that throws.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.Analytics;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;

import java.util.Objects;

public class AnalyticsBuilder extends Builder
{
    private ListOfBindings m_bindings;
    private LogicalOperator m_logicalOp;

    public AnalyticsBuilder setBindings(ListOfBindings bindings)
    {
        this.m_bindings = bindings;
        return this;
    }

    public AnalyticsBuilder setLogicalOp(LogicalOperator logicalOp)
    {
        this.m_logicalOp = logicalOp;
        return this;
    }

    /**
     * Routing is by runtime type only: any ListOfBindings becomes the bindings whatever its kind,
     * a second child in a role overwrites the first, and other types throw.
     */
    public void addChild(Element child)
    {
        if (child instanceof LogicalOperator)
        {
            setLogicalOp((LogicalOperator) child);
        }
        else if (child instanceof ListOfBindings)
            setBindings((ListOfBindings) child);
        else
            throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }

    public Analytics build()
    {
        int hashCode = Objects.hash(Analytics.class, m_bindings, m_logicalOp);
        return new Analytics(hashCode, m_bindings, m_logicalOp);
    }
}
