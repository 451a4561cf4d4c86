package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A refresh event of a data connection.
 * 
 * <p>Java class for DataConnection-RefreshEvent-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataConnection-RefreshEvent-CT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="refresh-type" use="required" type="{}RefreshType-ST" />
 *       &lt;attribute name="timestamp-start" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="rows-inserted" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="add-from-file-path" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="increment-value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataConnection-RefreshEvent-CT")
public class DataConnectionRefreshEventCT {

    /**
     * Required only in the schema sense. Without schema validation a missing attribute leaves this
     * null.
     */
    @XmlAttribute(name = "refresh-type", required = true)
    protected RefreshTypeST refreshType;
    /**
     * The only optional attribute. It is kept as raw text and not parsed into a date or time here.
     */
    @XmlAttribute(name = "timestamp-start")
    protected String timestampStart;
    /**
     * Primitive long: a missing attribute reads as 0, indistinguishable from zero rows inserted.
     * It is always written when marshalling, even if never set.
     */
    @XmlAttribute(name = "rows-inserted", required = true)
    protected long rowsInserted;
    /**
     * Stored as given; no path resolution or file-system check happens here.
     */
    @XmlAttribute(name = "add-from-file-path", required = true)
    protected String addFromFilePath;
    /**
     * Kept as text; nothing in this class interprets or converts it.
     */
    @XmlAttribute(name = "increment-value", required = true)
    protected String incrementValue;

    /**
     * Gets the value of the refreshType property.
     * 
     * @return
     *     possible object is
     *     {@link RefreshTypeST }
     *     
     */
    public RefreshTypeST getRefreshType() {
        return refreshType;
    }

    /**
     * Sets the value of the refreshType property.
     * 
     * @param value
     *     allowed object is
     *     {@link RefreshTypeST }
     *     
     */
    public void setRefreshType(RefreshTypeST value) {
        this.refreshType = value;
    }

    /**
     * Gets the value of the timestampStart property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimestampStart() {
        return timestampStart;
    }

    /**
     * Sets the value of the timestampStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimestampStart(String value) {
        this.timestampStart = value;
    }

    /**
     * Gets the value of the rowsInserted property.
     * 
     */
    public long getRowsInserted() {
        return rowsInserted;
    }

    /**
     * Sets the value of the rowsInserted property.
     * 
     */
    public void setRowsInserted(long value) {
        this.rowsInserted = value;
    }

    /**
     * Gets the value of the addFromFilePath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddFromFilePath() {
        return addFromFilePath;
    }

    /**
     * Sets the value of the addFromFilePath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddFromFilePath(String value) {
        this.addFromFilePath = value;
    }

    /**
     * Gets the value of the incrementValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIncrementValue() {
        return incrementValue;
    }

    /**
     * Sets the value of the incrementValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIncrementValue(String value) {
        this.incrementValue = value;
    }

}
