/*
 * Registers with JAXB the element declarations the input-union types need: one global root element
 * and twelve child elements scoped to a metadata record. Each create method wraps a value in a
 * JAXBElement carrying its element name, declared value class and scope, which is the form the
 * record's mixed content list stores and the form needed to marshal a root type that has no root
 * annotation of its own.
 */
package com.vallalor.loom.unionFormat;

import com.vallalor.formats.tds.AggTypeST;
import com.vallalor.formats.tds.DataTypeST;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Creates the elements of the input-union document: the root element and the child elements of a
 * metadata record.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every name uses the empty namespace, so the XML elements are unqualified; the QNames are
     * shared by all elements the factory creates.
     */
    private final static QName _InputUnion_QNAME = new QName("", "input-union");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordRemoteType_QNAME = new QName("", "remote-type");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordRemoteName_QNAME = new QName("", "remote-name");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordLocalName_QNAME = new QName("", "local-name");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordParentName_QNAME = new QName("", "parent-name");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordRemoteAlias_QNAME = new QName("", "remote-alias");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordOrdinal_QNAME = new QName("", "ordinal");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordLocalType_QNAME = new QName("", "local-type");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordContainsNull_QNAME = new QName("", "contains-null");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordCollation_QNAME = new QName("", "collation");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordAggregation_QNAME = new QName("", "aggregation");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordScale_QNAME = new QName("", "scale");
    private final static QName _InputUnionTypeMetadataRecordsMetadataRecordWidth_QNAME = new QName("", "width");

    /**
     * The factory keeps no state, so one instance can create any number of elements.
     */
    public ObjectFactory() {
    }

    /**
     * InputUnionType carries no root annotation, so a whole document is marshalled by wrapping it
     * here; the null scope makes input-union a global element.
     */
    @XmlElementDecl(namespace = "", name = "input-union")
    public JAXBElement<InputUnionType> createInputUnion(InputUnionType value) {
        return new JAXBElement<InputUnionType>(_InputUnion_QNAME, InputUnionType.class, null, value);
    }

    /**
     * Scoped to MetadataRecord: remote-type is recognised only inside a record's content, where
     * the record's element references resolve to this declaration.
     */
    @XmlElementDecl(namespace = "", name = "remote-type", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createInputUnionTypeMetadataRecordsMetadataRecordRemoteType(String value) {
        return new JAXBElement<String>(_InputUnionTypeMetadataRecordsMetadataRecordRemoteType_QNAME, String.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * remote-name, like local-name, parent-name and remote-alias, is carried as a plain string;
     * the factory neither trims nor validates it.
     */
    @XmlElementDecl(namespace = "", name = "remote-name", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createInputUnionTypeMetadataRecordsMetadataRecordRemoteName(String value) {
        return new JAXBElement<String>(_InputUnionTypeMetadataRecordsMetadataRecordRemoteName_QNAME, String.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    @XmlElementDecl(namespace = "", name = "local-name", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createInputUnionTypeMetadataRecordsMetadataRecordLocalName(String value) {
        return new JAXBElement<String>(_InputUnionTypeMetadataRecordsMetadataRecordLocalName_QNAME, String.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    @XmlElementDecl(namespace = "", name = "parent-name", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createInputUnionTypeMetadataRecordsMetadataRecordParentName(String value) {
        return new JAXBElement<String>(_InputUnionTypeMetadataRecordsMetadataRecordParentName_QNAME, String.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    @XmlElementDecl(namespace = "", name = "remote-alias", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<String> createInputUnionTypeMetadataRecordsMetadataRecordRemoteAlias(String value) {
        return new JAXBElement<String>(_InputUnionTypeMetadataRecordsMetadataRecordRemoteAlias_QNAME, String.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Build each content entry through these methods so that it carries the element name that
     * tells readers which child it is.
     */
    @XmlElementDecl(namespace = "", name = "ordinal", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createInputUnionTypeMetadataRecordsMetadataRecordOrdinal(Integer value) {
        return new JAXBElement<Integer>(_InputUnionTypeMetadataRecordsMetadataRecordOrdinal_QNAME, Integer.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * local-type wraps a DataTypeST, so a reader of the content casts entries named local-type to
     * that class.
     */
    @XmlElementDecl(namespace = "", name = "local-type", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<DataTypeST> createInputUnionTypeMetadataRecordsMetadataRecordLocalType(DataTypeST value) {
        return new JAXBElement<DataTypeST>(_InputUnionTypeMetadataRecordsMetadataRecordLocalType_QNAME, DataTypeST.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * contains-null is a Boolean element; its value is written as the element's text, not as an
     * attribute.
     */
    @XmlElementDecl(namespace = "", name = "contains-null", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Boolean> createInputUnionTypeMetadataRecordsMetadataRecordContainsNull(Boolean value) {
        return new JAXBElement<Boolean>(_InputUnionTypeMetadataRecordsMetadataRecordContainsNull_QNAME, Boolean.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * collation is the one child with structure: its value is a Collation object whose name is
     * written as an attribute.
     */
    @XmlElementDecl(namespace = "", name = "collation", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<InputUnionType.MetadataRecords.MetadataRecord.Collation> createInputUnionTypeMetadataRecordsMetadataRecordCollation(InputUnionType.MetadataRecords.MetadataRecord.Collation value) {
        return new JAXBElement<InputUnionType.MetadataRecords.MetadataRecord.Collation>(_InputUnionTypeMetadataRecordsMetadataRecordCollation_QNAME, InputUnionType.MetadataRecords.MetadataRecord.Collation.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * aggregation wraps an AggTypeST and, like every other child here, is declared with the record
     * scope.
     */
    @XmlElementDecl(namespace = "", name = "aggregation", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<AggTypeST> createInputUnionTypeMetadataRecordsMetadataRecordAggregation(AggTypeST value) {
        return new JAXBElement<AggTypeST>(_InputUnionTypeMetadataRecordsMetadataRecordAggregation_QNAME, AggTypeST.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * scale and width, like ordinal, are Integer-valued, so the value class alone does not tell
     * them apart; readers must use the element name.
     */
    @XmlElementDecl(namespace = "", name = "scale", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createInputUnionTypeMetadataRecordsMetadataRecordScale(Integer value) {
        return new JAXBElement<Integer>(_InputUnionTypeMetadataRecordsMetadataRecordScale_QNAME, Integer.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }

    /**
     * Entries are marshalled in content-list order, not in the order of this file; e.g. adding
     * ordinal 2 then width 10 writes ordinal before width.
     */
    @XmlElementDecl(namespace = "", name = "width", scope = InputUnionType.MetadataRecords.MetadataRecord.class)
    public JAXBElement<Integer> createInputUnionTypeMetadataRecordsMetadataRecordWidth(Integer value) {
        return new JAXBElement<Integer>(_InputUnionTypeMetadataRecordsMetadataRecordWidth_QNAME, Integer.class, InputUnionType.MetadataRecords.MetadataRecord.class, value);
    }
}
