/*
 * Collects field names in order for a Fields node. The list is created on the first addField, so
 * with none added build passes null; there is no reverseLists override, so that call throws.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.Fields;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FieldsBuilder extends Builder
{
    private List<String> m_field;

    public FieldsBuilder setField(List<String> field)
    {
        this.m_field = field;
        return this;
    }

    public FieldsBuilder addField(String field)
    {
        if (m_field == null)
        {
            m_field = new ArrayList<String>();
        }
        m_field.add(field);
        return this;
    }

    public Fields build()
    {
        int hashCode = Objects.hash(Fields.class, m_field);
        return new Fields(hashCode, m_field);
    }
}
