package com.vallalor.formats.tds;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * <p>Java class for Attribute-CT complex type.
 *
 * <p>Each nested class stands for the element named after it ("column-instance" for
 * ColumnInstance) and holds its child elements of those kinds; the elements that the
 * ObjectFactory declares in its scope are kept in order in "content", and any other element or
 * attribute is kept in "any" and "otherAttributes", so a document reads and writes back whole.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attribute-CT")
public class AttributeCT {

    @XmlAnyElement(lax = true)
    protected List<Object> any;
    @XmlAnyAttribute
    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    public java.util.Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }
}
