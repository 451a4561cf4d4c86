/*
 * Holds one name with its locale, a weight and a primary flag. All are XML attributes and there
 * are no child elements, hence the empty propOrder.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the nameType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameType", propOrder = {})
public class NameType {

    @XmlAttribute(name = "locale")
    protected String locale;
    @XmlAttribute(name = "name")
    protected String name;
    // These are primitive fields: an absent weight reads as 0.0 and an absent isPrimary reads as
    // false.
    @XmlAttribute(name = "weight")
    protected double weight;
    @XmlAttribute(name = "isPrimary")
    protected boolean isPrimary;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double value) {
        this.weight = value;
    }

    // The doubled prefix comes from the field name isPrimary, with the usual is-prefix for boolean
    // getters added in front.
    public boolean isIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(boolean value) {
        this.isPrimary = value;
    }
}
