package com.vallalor.loom.unionFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The columns of an input file; the file's parse settings (separator, header, ...) are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnsType", propOrder = {
    "column"
})
public class ColumnsType {

    @XmlElement(name = "column")
    protected List<ColumnType> column;
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * The live list of columns, created on first read.
     */
    public List<ColumnType> getColumn() {
        if (column == null) {
            column = new ArrayList<ColumnType>();
        }
        return this.column;
    }

    /**
     * The live map of the attributes of this element.
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }
}
