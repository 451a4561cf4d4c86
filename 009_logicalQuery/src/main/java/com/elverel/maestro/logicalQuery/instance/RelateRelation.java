/*
 * Writes a relation element whose table, name and type attributes appear only when set, and whose
 * value, if non-empty, becomes escaped text content. Start chooses between a self-closing tag and
 * an open one, and end closes only the open form, so both depend on the same value test.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * Relation with optional table, name and type attributes and an optional text value.
 */
public class RelateRelation extends Element
{

    private final String m_value;

    private final String m_table;

    private final String m_name;

    private final String m_type;

    public RelateRelation( int hashCode, String value, String table,
            String name, String type )
    {
        super( hashCode );
        this.m_value = value;
        this.m_table = table;
        this.m_name = name;
        this.m_type = type;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        StringBuilder elem = new StringBuilder();
        elem.append("<relation ");

        // Each of the table and name attributes ends with a trailing space so the next attribute
        // can follow. Table and name are escaped, and type is copied as given.
        if ( m_table != null )
        {
            // Escape characters in the table
            String escapedTable = formatter.escapeString(m_table);

            elem.append("table=\"");
            elem.append(escapedTable);
            elem.append("\" ");
        }

        if ( m_name != null )
        {
            // Escape characters in the name
            String escapedName = formatter.escapeString(m_name);

            elem.append("name=\"");
            elem.append(escapedName);
            elem.append("\" ");
        }

        if ( m_type != null )
        {
            elem.append("type=\"");
            elem.append(m_type);
            elem.append("\"");
        }

        // Example: table t, no name, type x and an empty value produce a relation tag with table
        // and type attributes that closes itself. A non-empty value instead leaves the tag open
        // for the text and for the closing tag from end.
        if ( m_value == null || m_value.isEmpty() )
        {
            elem.append("/>");
        }
        else
        {
            elem.append(">");
        }

        formatter.append(elem.toString());

        // Escape characters in the value
        if ( m_value != null && !m_value.isEmpty() )
        {
            String escapedValue = formatter.escapeString(m_value);
            // The text is indented one step deeper than the tag. The indent is restored at once,
            // so the closing tag lines up with the opening one.
            formatter.increaseIndent();
            formatter.append(escapedValue);
            formatter.decreaseIndent();
        }
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        if ( m_value != null && !m_value.isEmpty() )
        {
            formatter.append("</relation>");
        }
    }
}
