/*
 * Writes a metadata record whose element name is supplied at run time, with the escaped value as
 * its indented content between matching open and close tags.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

public class ColumnMetadataGenericRecord extends ColumnMetadataRecord {

    private final String m_tag;
    private final String m_value;
    
    public ColumnMetadataGenericRecord(int complexity, String tag, String value) {
        super(complexity);
        m_tag = tag;
        m_value = value;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // The tag string is used directly as the element name, while the value is escaped as
        // content. The indent raised here is lowered again in endXmlSerialization before the
        // closing tag.
        formatter.append("<" + m_tag + ">");
        formatter.increaseIndent();
        formatter.append(formatter.escapeString(m_value));
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.decreaseIndent();
        formatter.append("</" + m_tag + ">");
    }
}
