/*
 * Builds a ColumnMetadataCollation from one name; its hash mixes in the class, so it depends on
 * both the node type and the name.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.ColumnMetadataCollation;

import java.util.Objects;

public class ColumnMetadataCollationBuilder extends Builder
{
    private String m_name;

    public ColumnMetadataCollationBuilder setName(String name)
    {
        this.m_name = name;
        return this;
    }

    public ColumnMetadataCollation build()
    {
        int hashCode = Objects.hash(ColumnMetadataCollation.class, m_name);
        return new ColumnMetadataCollation(hashCode, m_name);
    }
}
