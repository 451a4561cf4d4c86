/*
 * Builds a FieldValuePair from a field name, a data type and a value string, with the data type
 * converted to DataTypeEncodingsEnum as soon as it is set.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.elverel.maestro.logicalQuery.instance.FieldValuePair;

import java.util.Objects;

public class FieldValuePairBuilder extends Builder
{
    private String m_field;
    private DataTypeEncodingsEnum m_datatype;
    private String m_value;

    public FieldValuePairBuilder setField(String field)
    {
        this.m_field = field;
        return this;
    }

    /**
     * Conversion happens here through DataTypeEncodingsEnum.fromValue, so the builder keeps only
     * the enum, and build hashes the enum rather than the raw string.
     */
    public FieldValuePairBuilder setDatatype(String datatype)
    {
        this.m_datatype = DataTypeEncodingsEnum.fromValue(datatype);
        return this;
    }

    public FieldValuePairBuilder setValue(String value)
    {
        this.m_value = value;
        return this;
    }

    public FieldValuePair build()
    {
        int hashCode = Objects.hash(FieldValuePair.class, m_field, m_datatype, m_value);
        return new FieldValuePair(hashCode, m_field, m_datatype, m_value);
    }
}
