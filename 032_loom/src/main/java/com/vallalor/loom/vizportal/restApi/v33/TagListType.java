package com.vallalor.loom.vizportal.restApi.v33;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the tagListType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tagListType", propOrder = {"tag"})
public class TagListType {

    @XmlElement(name = "tag")
    protected List<TagType> tag;

    /**
     * Gets the live list of the tag property; add to it to change the object.
     */
    public List<TagType> getTag() {
        if (tag == null) {
            tag = new ArrayList<>();
        }
        return this.tag;
    }
}
