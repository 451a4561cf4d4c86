/*
 * Binds one optional textPattern child element for JAXB through the field, with a getter and
 * setter that only read and write it.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the valueCharacteristicsType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueCharacteristicsType", propOrder = {"textPattern"})
public class ValueCharacteristicsType {

    // Stays null when the XML has no textPattern element, so callers must check it before use.
    @XmlElement(name = "textPattern")
    protected TextPatternType textPattern;

    public TextPatternType getTextPattern() {
        return textPattern;
    }

    public void setTextPattern(TextPatternType value) {
        this.textPattern = value;
    }
}
