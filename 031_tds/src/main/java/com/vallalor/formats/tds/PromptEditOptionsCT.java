package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Holds an element whose text content is value and whose attributes carry editing and prompting
 * flags plus prompt text; each field has a plain getter and setter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PromptEditOptions-CT", propOrder = {
    "value"
})
public class PromptEditOptionsCT {

    // Bound with XmlValue, so this string is the element's text, not an attribute.
    @XmlValue
    protected String value;
    // Primitive flags default to false on a new instance, so an unset editable or prompt cannot be
    // told apart from an explicit false.
    @XmlAttribute(name = "editable", required = true)
    protected boolean editable;
    @XmlAttribute(name = "prompt", required = true)
    protected boolean prompt;
    @XmlAttribute(name = "prompt-text", required = true)
    protected String promptText;
    // Boxed Boolean: null means there is no responded attribute, and it is then left out when
    // written.
    @XmlAttribute(name = "responded")
    protected Boolean responded;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public void setPrompt(boolean value) {
        this.prompt = value;
    }

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String value) {
        this.promptText = value;
    }

    // May return null; unboxing the result directly into a boolean throws NullPointerException.
    public Boolean isResponded() {
        return responded;
    }

    public void setResponded(Boolean value) {
        this.responded = value;
    }

}
