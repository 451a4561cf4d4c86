/*
 * Builds a Domain from an input operator and a DomainInstanceEnum type; the operator may come
 * through addChild, but the type only through setType.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.Domain;
import com.elverel.maestro.logicalQuery.instance.DomainInstanceEnum;

import java.util.Objects;

public class DomainBuilder extends Builder
{
    private LogicalOperator m_logicalOp;
    private DomainInstanceEnum m_type;

    public DomainBuilder setLogicalOp(LogicalOperator logicalOp)
    {
        this.m_logicalOp = logicalOp;
        return this;
    }

    public DomainBuilder setType(DomainInstanceEnum type)
    {
        this.m_type = type;
        return this;
    }

    /**
     * Unlike the other builders' addChild, a child that is not a LogicalOperator, including null,
     * is ignored without an error.
     */
    public void addChild(Element child)
    {
        if (child instanceof LogicalOperator)
            setLogicalOp((LogicalOperator) child);
    }

    public Domain build()
    {
        int hashCode = Objects.hash(Domain.class, m_logicalOp, m_type);
        return new Domain(hashCode, m_logicalOp, m_type);
    }
}
