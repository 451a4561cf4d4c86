package com.vallalor.formats.tds;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * List of buckets.
 *             
 * 
 * <p>Java class for BucketList-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="BucketList-CT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}bucket" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BucketList-CT", propOrder = {
    "bucketG"
})
public class BucketListCT {

    // Each entry is a JAXBElement, so the element name travels with its list of strings, one list
    // per bucket. Zero buckets is valid.
    @XmlElementRef(name = "bucket", type = JAXBElement.class, required = false)
    protected List<JAXBElement<List<String>>> bucketG;

    /**
     * Gets the value of the bucketG property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bucketG property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBucketG().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link List }{@code <}{@link String }{@code >>}
     * 
     * 
     */
    public List<JAXBElement<List<String>>> getBucketG() {
        // Created on first access, so callers never get null. The returned list is the live one,
        // and whatever is added is marshalled.
        if (bucketG == null) {
            bucketG = new ArrayList<>();
        }
        return this.bucketG;
    }

}
