/*
 * Builds an AggregateColumn from a single field name, hashed together with the class; it takes no
 * children, so the inherited addChild throws.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.AggregateColumn;

import java.util.Objects;

public class AggregateColumnBuilder extends Builder
{
    private String m_field;

    public AggregateColumnBuilder setField(String field)
    {
        this.m_field = field;
        return this;
    }

    public AggregateColumn build()
    {
        int hashCode = Objects.hash(AggregateColumn.class, m_field);
        return new AggregateColumn(hashCode, m_field);
    }
}
