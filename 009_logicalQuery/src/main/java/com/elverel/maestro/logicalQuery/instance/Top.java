/*
 * Holds a count and a unit for a top clause and writes them as one self-closing top tag with two
 * attributes, with no children and no closing call.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.math.BigInteger;

public class Top extends Element {
    private final BigInteger m_count;
    private final SortUnitsEnum m_units;

    public Top(int hashCode, BigInteger count, SortUnitsEnum units) {
        super(hashCode);
        m_count = count;
        m_units = units;
    }

    @Override
    public void startXmlSerialization(XmlFormatter formatter) {
        // Count and units go in unescaped, and a null units throws when value() is called.
        formatter.append("<top count=\"" + m_count + "\" units=\"" + m_units.value() + "\"/>");
    }
}
