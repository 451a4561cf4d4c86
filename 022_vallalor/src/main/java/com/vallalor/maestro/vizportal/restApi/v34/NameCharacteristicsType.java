/*
 * Wraps a single optional text pattern element, so a name's characteristics bind as one nested
 * object.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the nameCharacteristicsType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameCharacteristicsType", propOrder = {"textPattern"})
public class NameCharacteristicsType {

    // This is null when no textPattern element is present, so check it before reading its regex
    // list.
    @XmlElement(name = "textPattern")
    protected TextPatternType textPattern;

    public TextPatternType getTextPattern() {
        return textPattern;
    }

    public void setTextPattern(TextPatternType value) {
        this.textPattern = value;
    }
}
