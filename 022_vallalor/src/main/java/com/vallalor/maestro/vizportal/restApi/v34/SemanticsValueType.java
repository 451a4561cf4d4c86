/*
 * Holds a value in up to four typed attribute slots: string, number, boolean or time.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Java class for the semanticsValueType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "semanticsValueType", propOrder = {})
public class SemanticsValueType {

    @XmlAttribute(name = "stringValue")
    protected String stringValue;
    // These fields use wrapper types rather than primitives, so an absent attribute stays null
    // instead of turning into 0 or false. A reader can therefore see which slots were actually
    // sent.
    @XmlAttribute(name = "numberValue")
    protected Double numberValue;
    @XmlAttribute(name = "boolValue")
    protected Boolean boolValue;
    @XmlAttribute(name = "timeValue")
    protected XMLGregorianCalendar timeValue;

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String value) {
        this.stringValue = value;
    }

    public Double getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(Double value) {
        this.numberValue = value;
    }

    // Returns a Boolean that may be null; unboxing it directly in a condition throws
    // NullPointerException when boolValue was absent.
    public Boolean isBoolValue() {
        return boolValue;
    }

    public void setBoolValue(Boolean value) {
        this.boolValue = value;
    }

    public XMLGregorianCalendar getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(XMLGregorianCalendar value) {
        this.timeValue = value;
    }
}
