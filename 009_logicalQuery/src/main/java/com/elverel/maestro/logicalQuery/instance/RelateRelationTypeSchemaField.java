/*
 * Writes one schema field as a field element named by the escaped field name, holding a nested
 * self-closing type element. The closing field tag comes from the end call.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * Field of a relation type schema, with its name and type name.
 */
public class RelateRelationTypeSchemaField extends Element
{
    private final String m_fieldName;

    private final String m_fieldType;

    public RelateRelationTypeSchemaField( int hashCode, String fieldName,
            String fieldType )
    {
        super( hashCode );
        this.m_fieldName = fieldName;
        this.m_fieldType = fieldType;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        // Escape characters in the field name
        String escapedFieldName = formatter.escapeString(m_fieldName);
        formatter.append("<field name=\"" + escapedFieldName + "\">");
        // The indent goes up only for the nested type line and then comes back down, so the
        // closing tag aligns with the opening one. The type name is copied as given.
        formatter.increaseIndent();
        formatter.append("<type name=\"" + m_fieldType + "\"/>");
        formatter.decreaseIndent();
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</field>");
    }
}
