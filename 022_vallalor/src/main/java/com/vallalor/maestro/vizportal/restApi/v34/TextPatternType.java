package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the textPatternType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textPatternType", propOrder = {"regex"})
public class TextPatternType {

    @XmlElement(name = "regex")
    protected List<String> regex;

    /**
     * Gets the live list of the regex property; add to it to change the object.
     */
    public List<String> getRegex() {
        if (regex == null) {
            regex = new ArrayList<>();
        }
        return this.regex;
    }
}
