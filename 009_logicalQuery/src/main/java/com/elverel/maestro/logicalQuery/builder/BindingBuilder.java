/*
 * Pairs a name with one logical expression to build a Binding; the expression can arrive through
 * setLogicalExp or addChild, while the name can only be set directly.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.Binding;

import java.util.Objects;

public class BindingBuilder extends Builder
{
    private LogicalExpression m_logicalExp;
    private String m_name;

    public BindingBuilder setLogicalExp(LogicalExpression logicalExp)
    {
        this.m_logicalExp = logicalExp;
        return this;
    }

    public BindingBuilder setName(String name)
    {
        this.m_name = name;
        return this;
    }

    public void addChild(Element child)
    {
        if (child instanceof LogicalExpression)
            setLogicalExp((LogicalExpression) child);
        else
            throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }

    /**
     * Either field may still be null here; Objects.hash counts a null as 0, so an unnamed binding
     * still gets a hash.
     */
    public Binding build()
    {
        int hashCode = Objects.hash(Binding.class, m_logicalExp, m_name);
        return new Binding(hashCode, m_logicalExp, m_name);
    }
}
