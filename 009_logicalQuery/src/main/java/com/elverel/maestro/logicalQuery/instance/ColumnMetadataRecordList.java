/*
 * Groups metadata records of one record class. children() yields the non-null records in list
 * order, and the serialization pair wraps them in a metadata-record element tagged with the class
 * string.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class ColumnMetadataRecordList extends Element {

    private final List<ColumnMetadataRecord> m_content;
    private final ColumnMetadataRecordClassEnum m_recordClass;
    
    public ColumnMetadataRecordList(int complexity, List<ColumnMetadataRecord> content, ColumnMetadataRecordClassEnum recordClass) {
        super(complexity);
        m_content = content;
        m_recordClass = recordClass;
    }

    public Deque<Element> children()
    {
        // A null list yields an empty deque. Null records are skipped because ArrayDeque does not
        // accept them.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_content != null) {
            for (ColumnMetadataRecord record : m_content) {
                if (record != null) {
                    result.add(record);
                }
            }
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // m_recordClass must be non-null because value() is called on it. For example, FOREIGN_KEY
        // produces class="foreign-key".
        formatter.append("<metadata-record class=\"" + m_recordClass.value() + "\">");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</metadata-record>");
    }
}
