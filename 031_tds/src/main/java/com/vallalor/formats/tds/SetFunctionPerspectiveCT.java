package com.vallalor.formats.tds;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for SetFunction-Perspective-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SetFunction-Perspective-CT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element name="start" type="SetFunction-BoundsTuple-CT"/>
 *           &lt;element name="end">
 *             &lt;complexType>
 *               &lt;complexContent>
 *                 &lt;extension base="SetFunction-BoundsTuple-CT">
 *                 &lt;/extension>
 *               &lt;/complexContent>
 *             &lt;/complexType>
 *           &lt;/element>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SetFunction-Perspective-CT", propOrder = {
    "startAndEnd"
})
public class SetFunctionPerspectiveCT {

    // Start and end elements share one list in document order, so an interleaving such as start,
    // end, start is kept. Both wrap SetFunctionBoundsTupleCT, and only the element name of each
    // JAXBElement tells a start from an end.
    @XmlElementRefs({
        @XmlElementRef(name = "start", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "end", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<SetFunctionBoundsTupleCT>> startAndEnd;

    /**
     * Gets the value of the startAndEnd property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the startAndEnd property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStartAndEnd().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link SetFunctionBoundsTupleCT }{@code >}
     * {@link JAXBElement }{@code <}{@link SetFunctionBoundsTupleCT }{@code >}
     * 
     * 
     */
    public List<JAXBElement<SetFunctionBoundsTupleCT>> getStartAndEnd() {
        // Created on first access, so this getter never returns null. If the list was never
        // filled, or no start or end elements were unmarshalled, the caller gets an empty list
        // that it can add to directly.
        if (startAndEnd == null) {
            startAndEnd = new ArrayList<JAXBElement<SetFunctionBoundsTupleCT>>();
        }
        return this.startAndEnd;
    }

}
