/*
 * Binds the input-union root content through JAXB field access: the inputs child, an optional
 * metadata-records child holding a list of records, and four string attributes. Each record keeps
 * its children as one ordered list of JAXBElement entries, whose element names and value types
 * come from the scoped declarations in ObjectFactory, plus a class attribute. List getters create
 * their lists on first read and have no setters, so content is added through the returned lists.
 */
package com.vallalor.loom.unionFormat;

import com.vallalor.formats.tds.MetadataRecordClassST;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An input union: the files whose rows are appended, the columns naming each row's source, and the
 * metadata records of the union's output columns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InputUnionType", propOrder = {
    "inputs",
    "metadataRecords"
})
public class InputUnionType {

    // The getter does no null check; the required flag adds no check inside this class.
    @XmlElement(name = "inputs", required = true)
    protected InputsType inputs;
    // Null when the document has no metadata-records child; nothing creates it on read.
    @XmlElement(name = "metadata-records")
    protected InputUnionType.MetadataRecords metadataRecords;
    @XmlAttribute(name = "unionid")
    protected String unionid;
    // These three attributes hold column names, not values; each is null when its attribute is
    // absent.
    @XmlAttribute(name = "tablenamecol")
    protected String tablenamecol;
    @XmlAttribute(name = "filepathcol")
    protected String filepathcol;
    @XmlAttribute(name = "filecreationtimecol")
    protected String filecreationtimecol;

    public InputsType getInputs() {
        return inputs;
    }

    public void setInputs(InputsType value) {
        this.inputs = value;
    }

    public InputUnionType.MetadataRecords getMetadataRecords() {
        return metadataRecords;
    }

    public void setMetadataRecords(InputUnionType.MetadataRecords value) {
        this.metadataRecords = value;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String value) {
        this.unionid = value;
    }

    public String getTablenamecol() {
        return tablenamecol;
    }

    public void setTablenamecol(String value) {
        this.tablenamecol = value;
    }

    public String getFilepathcol() {
        return filepathcol;
    }

    public void setFilepathcol(String value) {
        this.filepathcol = value;
    }

    public String getFilecreationtimecol() {
        return filecreationtimecol;
    }

    public void setFilecreationtimecol(String value) {
        this.filecreationtimecol = value;
    }

    // An anonymous type (empty name), so it is bound only as the content of the metadata-records
    // element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "metadataRecordG"
    })
    public static class MetadataRecords {

        // Each repeated metadata-record child becomes one entry, in document order.
        @XmlElement(name = "metadata-record")
        protected List<InputUnionType.MetadataRecords.MetadataRecord> metadataRecordG;

        /**
         * The live list of records, created on first read.
         */
        public List<InputUnionType.MetadataRecords.MetadataRecord> getMetadataRecordG() {
            // With no setter, this lazily created list is the only way to add records.
            if (metadataRecordG == null) {
                metadataRecordG = new ArrayList<InputUnionType.MetadataRecords.MetadataRecord>();
            }
            return this.metadataRecordG;
        }

        /**
         * One column's metadata: its child elements in the order they were added to the content.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "content"
        })
        public static class MetadataRecord {

            // One mixed list instead of a field per child keeps the children in list order when
            // marshalled and lets any of them be absent or repeated; entries are typed
            // Serializable, so readers must check each JAXBElement's name before casting its
            // value, e.g. an entry named ordinal holds an Integer and one named local-type a
            // DataTypeST.
            @XmlElementRefs({
                @XmlElementRef(name = "remote-name", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "remote-type", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "local-name", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "parent-name", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "remote-alias", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "ordinal", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "local-type", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "aggregation", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "contains-null", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "collation", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "scale", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "width", type = JAXBElement.class, required = false)
            })
            protected List<Serializable> content;
            // Marked required, but the setter accepts null and nothing here checks it.
            @XmlAttribute(name = "class", required = true)
            protected MetadataRecordClassST clazz;

            /**
             * The live list of child elements, created on first read.
             */
            public List<Serializable> getContent() {
                if (content == null) {
                    content = new ArrayList<Serializable>();
                }
                return this.content;
            }

            public MetadataRecordClassST getClazz() {
                return clazz;
            }

            public void setClazz(MetadataRecordClassST value) {
                this.clazz = value;
            }

            // Holds only a name attribute; it appears in a record's content wrapped in a
            // JAXBElement named collation.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Collation {

                @XmlAttribute(name = "name")
                protected String name;

                public String getName() {
                    return name;
                }

                public void setName(String value) {
                    this.name = value;
                }
            }
        }
    }
}
