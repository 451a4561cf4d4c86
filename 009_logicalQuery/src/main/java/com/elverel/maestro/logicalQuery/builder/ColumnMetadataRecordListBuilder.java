/*
 * Collects column metadata records under one record class and builds a ColumnMetadataRecordList.
 * Records are appended with addChildRecord, since addChild keeps the default that throws, and
 * reverseLists flips their order before build.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.builder.utility.Canonicalize;
import com.elverel.maestro.logicalQuery.instance.ColumnMetadataRecord;
import com.elverel.maestro.logicalQuery.instance.ColumnMetadataRecordClassEnum;
import com.elverel.maestro.logicalQuery.instance.ColumnMetadataRecordList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ColumnMetadataRecordListBuilder extends Builder
{
    private List<ColumnMetadataRecord> m_content;
    private ColumnMetadataRecordClassEnum m_recordClass;

    /**
     * Stores the caller's list, which addChildRecord and reverseLists then modify in place.
     */
    public ColumnMetadataRecordListBuilder setContent(List<ColumnMetadataRecord> content)
    {
        this.m_content = content;
        return this;
    }

    public ColumnMetadataRecordListBuilder setRecordClass(ColumnMetadataRecordClassEnum recordClass)
    {
        this.m_recordClass = recordClass;
        return this;
    }

    public ColumnMetadataRecordListBuilder addChildRecord(ColumnMetadataRecord child)
    {
        if (m_content == null) {
            m_content = new ArrayList<>();
        }
        m_content.add(child);
        return this;
    }

    public void reverseLists()
    {
        if (m_content != null)
            Collections.reverse(m_content);
    }

    /**
     * The hash covers Canonicalize.list(m_content) and the record class, while the constructor is
     * given m_content itself; Element.equals compares this precomputed hash before any field.
     */
    public ColumnMetadataRecordList build()
    {
        List<ColumnMetadataRecord> content = Canonicalize.list(m_content);
        int hashCode = Objects.hash(ColumnMetadataRecordList.class, content, m_recordClass);
        return new ColumnMetadataRecordList(hashCode, m_content, m_recordClass);
    }
}
