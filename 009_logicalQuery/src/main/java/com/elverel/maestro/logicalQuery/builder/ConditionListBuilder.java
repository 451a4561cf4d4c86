/*
 * Collects Condition nodes in order and builds a ConditionList whose hash covers the list, so both
 * the conditions and their order set the hash.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.Condition;
import com.elverel.maestro.logicalQuery.instance.ConditionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ConditionListBuilder extends Builder
{
    private List<Condition> m_condition;

    public ConditionListBuilder setCondition(List<Condition> condition)
    {
        this.m_condition = condition;
        return this;
    }

    public ConditionListBuilder addCondition(Condition condition)
    {
        if (m_condition == null)
        {
            m_condition = new ArrayList<Condition>();
        }
        m_condition.add(condition);
        return this;
    }

    /**
     * Only a Condition child is accepted and is appended after the ones already added; any other
     * element throws.
     */
    public void addChild(Element child)
    {
        if (child instanceof Condition)
            addCondition((Condition) child);
        else
            throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }

    /**
     * With nothing added the list is null and this does nothing.
     */
    public void reverseLists()
    {
        if (m_condition != null)
            Collections.reverse(m_condition);

    }

    public ConditionList build()
    {
        int hashCode = Objects.hash(ConditionList.class, m_condition);
        return new ConditionList(hashCode, m_condition);
    }
}
