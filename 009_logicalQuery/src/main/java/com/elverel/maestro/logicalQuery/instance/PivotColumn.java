/*
 * Writes a pivot column as an escaped field name inside field and pivotColumn elements, with the
 * output split across the start and end calls.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * Pivot column holding a single field name.
 */
public class PivotColumn  extends Element
{
    private final String m_field;

    public PivotColumn( int hashCode, String field )
    {
        super( hashCode );
        this.m_field = field;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("<pivotColumn>");

        // Start raises the indent twice and leaves it raised, and end lowers it twice. The two
        // calls must run as a pair, or later output is indented too deep.
        formatter.increaseIndent();
        formatter.append("<field>");
        formatter.increaseIndent();

        // Escape characters in the field
        String escapedField = formatter.escapeString(m_field);
        formatter.append(escapedField);
    }


    @Override
    public void endXmlSerialization(XmlFormatter formatter)
    {
        formatter.decreaseIndent();
        formatter.append("</field>");

        formatter.decreaseIndent();
        formatter.append("</pivotColumn>");
    }
}
