/*
 * Binds one input element of the input-union XML through JAXB field access: the optional columns
 * child maps to a ColumnsType and the four attributes map to strings, each left null when absent
 * from the document. The getters and setters only read and write the fields, with no checks or
 * derived values.
 */
package com.vallalor.loom.unionFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One input of an input union: a file (and, for a workbook, its sheet or table) and its columns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InputType", propOrder = {
    "columns"
})
public class InputType {

    // Unlike the list getters of the sibling types, nothing creates this on read, so callers must
    // handle null.
    @XmlElement(name = "columns")
    protected ColumnsType columns;
    @XmlAttribute(name = "table")
    protected String table;
    @XmlAttribute(name = "tablename")
    protected String tablename;
    @XmlAttribute(name = "filename")
    protected String filename;
    @XmlAttribute(name = "filepath")
    protected String filepath;

    public ColumnsType getColumns() {
        return columns;
    }

    public void setColumns(ColumnsType value) {
        this.columns = value;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String value) {
        this.table = value;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String value) {
        this.tablename = value;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String value) {
        this.filename = value;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String value) {
        this.filepath = value;
    }
}
