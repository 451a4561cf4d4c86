/*
 * Wraps one logical expression in a DefaultValue node; the expression can come from setLogicalExp
 * or from addChild, and build hashes it with the class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.DefaultValue;

import java.util.Objects;

public class DefaultValueBuilder extends Builder
{
    private LogicalExpression m_logicalExp;

    public DefaultValueBuilder setLogicalExp(LogicalExpression logicalExp)
    {
        this.m_logicalExp = logicalExp;
        return this;
    }

    /**
     * A later expression child replaces the earlier one, and a child of any other type throws.
     */
    public void addChild(Element child)
    {
        if (child instanceof LogicalExpression)
            setLogicalExp((LogicalExpression) child);
        else
            throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }

    public DefaultValue build()
    {
        int hashCode = Objects.hash(DefaultValue.class, m_logicalExp);
        return new DefaultValue(hashCode, m_logicalExp);
    }
}
