/*
 * Gathers the metadata record lists of a Columns node in the order they arrive, through addChild
 * or addChildColumnMetadataRecordList, and build hashes that list with the class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.ColumnMetadataRecordList;
import com.elverel.maestro.logicalQuery.instance.Columns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ColumnsBuilder extends Builder
{
    private List<ColumnMetadataRecordList> m_metadataRecords;

    public ColumnsBuilder setMetadataRecords(List<ColumnMetadataRecordList> metadataRecords)
    {
        this.m_metadataRecords = metadataRecords;
        return this;
    }

    public ColumnsBuilder addChildColumnMetadataRecordList(ColumnMetadataRecordList metadataRecord)
    {
        if (this.m_metadataRecords == null) {
            this.m_metadataRecords = new ArrayList<>();
        }
        this.m_metadataRecords.add(metadataRecord);
        return this;
    }

    /**
     * Only a ColumnMetadataRecordList is accepted; any other element throws with its class name,
     * and a null child fails with a NullPointerException when that message is built.
     */
    public void addChild(Element child)
    {
        if (child instanceof ColumnMetadataRecordList) {
            addChildColumnMetadataRecordList((ColumnMetadataRecordList) child);
        } else {
            throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
        }
    }

    /**
     * Reverses the stored list in place; this only matters before build, where the list's order
     * feeds its hash.
     */
    public void reverseLists()
    {
        if (m_metadataRecords != null) {
            Collections.reverse(m_metadataRecords);
        }
    }

    public Columns build()
    {
        int hashCode = Objects.hash(Columns.class, m_metadataRecords);
        return new Columns(hashCode, m_metadataRecords);
    }
}
