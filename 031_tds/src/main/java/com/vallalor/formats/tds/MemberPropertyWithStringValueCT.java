/*
 * Holds one member property as two XML attributes: key, a list of strings, and value, a single
 * string.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MemberProperty-WithStringValue-CT")
public class MemberPropertyWithStringValueCT {

    /**
     * A List bound as an attribute is written and read as one whitespace-separated attribute
     * value, so a key item containing a space would come back as two items.
     */
    @XmlAttribute(name = "key", required = true)
    protected List<String> key;
    @XmlAttribute(name = "value", required = true)
    protected String value;

    /**
     * No setter exists; the list is created on first call and returned live, so callers add items
     * to it directly.
     */
    public List<String> getKey() {
        if (key == null) {
            key = new ArrayList<String>();
        }
        return this.key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
