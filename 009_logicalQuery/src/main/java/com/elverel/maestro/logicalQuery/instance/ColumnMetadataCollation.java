/*
 * Writes a collation record as a single self-closing collation element whose name attribute is the
 * stored name, inserted as given.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

public class ColumnMetadataCollation extends ColumnMetadataRecord {

    private final String m_name;
    
    public ColumnMetadataCollation(int complexity, String name) {
        super(complexity);
        m_name = name;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        formatter.append("<collation name=\"" + m_name + "\" />");
    }
}
