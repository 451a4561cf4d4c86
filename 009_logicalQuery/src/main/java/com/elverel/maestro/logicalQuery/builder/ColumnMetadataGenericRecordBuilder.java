/*
 * Builds a ColumnMetadataGenericRecord from a tag and a value, both plain strings set through
 * fluent setters; an unset one stays null and hashes as 0.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.ColumnMetadataGenericRecord;

import java.util.Objects;

public class ColumnMetadataGenericRecordBuilder extends Builder
{
    private String m_tag;
    private String m_value;

    public ColumnMetadataGenericRecordBuilder setTag(String tag)
    {
        this.m_tag = tag;
        return this;
    }

    public ColumnMetadataGenericRecordBuilder setValue(String value)
    {
        this.m_value = value;
        return this;
    }

    public ColumnMetadataGenericRecord build()
    {
        int hashCode = Objects.hash(ColumnMetadataGenericRecord.class, m_tag, m_value);
        return new ColumnMetadataGenericRecord(hashCode, m_tag, m_value);
    }
}
