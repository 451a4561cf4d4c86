/*
 * Builds a Condition from an operator string and an ordered list of operand expressions. The
 * operands are appended one at a time by addChild or supplied whole by setLogicalExp, and build
 * hashes both fields with the class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.Condition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ConditionBuilder extends Builder
{
    private String m_op;
    private List<LogicalExpression> m_logicalExp;

    public ConditionBuilder setOp(String op)
    {
        this.m_op = op;
        return this;
    }

    public ConditionBuilder setLogicalExp(List<LogicalExpression> logicalExp)
    {
        this.m_logicalExp = logicalExp;
        return this;
    }

    /**
     * Creates the list on first use, so a condition with no operands keeps a null list rather than
     * an empty one; after setLogicalExp it appends to the caller's list.
     */
    public ConditionBuilder addExpression(LogicalExpression logicalExp)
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
     * Reverses in place; calling it twice restores the original order.
     */
    public void reverseLists()
    {
        if (m_logicalExp != null)
            Collections.reverse(m_logicalExp);
    }

    public Condition build()
    {
        int hashCode = Objects.hash(Condition.class, m_op, m_logicalExp);
        return new Condition(hashCode, m_op, m_logicalExp);
    }
}
