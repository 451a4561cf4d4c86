/*
 * Accumulates the ordered operand expressions of a CaseExpression, appending each child through
 * addExpression, optionally reversing them, and hashing the list with the class in build.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.CaseExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CaseExpressionBuilder extends Builder
{
    private List<LogicalExpression> m_logicalExp;

    /**
     * Stores the caller's list itself, so later addExpression or reverseLists calls modify that
     * list.
     */
    public CaseExpressionBuilder setLogicalExp(List<LogicalExpression> logicalExp)
    {
        this.m_logicalExp = logicalExp;
        return this;
    }

    public CaseExpressionBuilder addExpression(LogicalExpression logicalExp)
    {
        if (m_logicalExp == null)
        {
            m_logicalExp = new ArrayList<LogicalExpression>();
        }
        m_logicalExp.add(logicalExp);
        return this;
    }

    public void addChild(Element child)
    {
        if (child instanceof LogicalExpression)
            addExpression((LogicalExpression) child);
        else
            throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }

    /**
     * Reverses in place, so a second call restores the order; it must run before build because
     * List.hashCode depends on order, e.g. [a, b] hashes to 31*(31+a)+b but [b, a] to 31*(31+b)+a.
     */
    public void reverseLists()
    {
        if (m_logicalExp != null)
            Collections.reverse(m_logicalExp);
    }

    public CaseExpression build()
    {
        int hashCode = Objects.hash(CaseExpression.class, m_logicalExp);
        return new CaseExpression(hashCode, m_logicalExp);
    }
}
