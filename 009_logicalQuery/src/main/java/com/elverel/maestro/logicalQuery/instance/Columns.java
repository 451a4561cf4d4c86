/*
 * Collects metadata record lists under a columns element. children() returns the non-null lists in
 * order, and the start and end methods write the surrounding columns tags.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class Columns extends Element {
    private final List<ColumnMetadataRecordList> m_metadataRecord;

    public Columns(int complexity, List<ColumnMetadataRecordList> metadataRecordG) {
        super(complexity);
        m_metadataRecord = metadataRecordG;
    }

    public Deque<Element> children()
    {
        // Same pattern as the record lists: a null list gives an empty deque, null entries are
        // skipped, and the remaining order is preserved.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_metadataRecord != null) {
            for (ColumnMetadataRecordList record : m_metadataRecord) {
                if (record != null) {
                    result.add(record);
                }
            }
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        formatter.append("<columns>");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</columns>");
    }
}
