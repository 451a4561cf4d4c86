package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A list of indices
 * 
 * 
 * <p>Java class for ListOfIndicesType complex type.
 * 
 * <pre>
 *  &lt;complexType name="ListOfIndicesType">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="indices" type="{}Indices"/>
 *        &lt;/sequence>
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListOfIndicesType", propOrder = {
    "indices"
})
public class ListOfIndices
{

    // Null until getIndices() is first called. There is no setter.
    protected Indices indices;

    /**
     * Gets the value of the indices property.
     * 
     * @return
     *     possible object is
     *     {@link Indices }
     *     
     */
    public Indices getIndices()
    {
        // Never returns null. An empty Indices is created and kept on first read.
        if (indices == null)
        {
            indices = new Indices();
        }
        return indices;
    }
}
