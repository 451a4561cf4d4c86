/*
 * Describes an inline table: a list of columns and a list of tuple strings, which
 * createExternalRepresentation turns into a tuples element holding column metadata, the rows and
 * an optional alias. Each Column becomes one column record list holding two tagged records, so the
 * metadata follows the column list in order. As a leaf it reports no children and pops nothing
 * from the element stack. After cacheHashCode(), hashCode and equals reuse one reflective hash
 * computed on first use.
 */
package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.ColumnMetadataGenericRecordBuilder;
import com.elverel.maestro.logicalQuery.builder.ColumnMetadataRecordListBuilder;
import com.elverel.maestro.logicalQuery.builder.ColumnsBuilder;
import com.elverel.maestro.logicalQuery.builder.TupleListBuilder;
import com.elverel.maestro.logicalQuery.builder.TuplesBuilder;
import com.elverel.maestro.logicalQuery.instance.ColumnMetadataRecordClassEnum;
import com.elverel.maestro.logicalQuery.instance.TupleList;
import com.vallalor.loom.lang.api.Visitable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A logical operator over literal tuples, an in-memory table. Bound as "tuplesOp" wherever an operator is expected.
 * Its columns are described by metadata records (remote-name, local-type); each tuple is one row, its values in
 * column order as AQL string literals or %null%, separated by commas (e.g. {@code "1", "East", %null%}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TuplesType", propOrder = {
    "column",
    "tuple"
})
public class TuplesType
    extends LogicalOpBase
{

    // Neither list is annotated; with field access, JAXB binds each one as elements named after
    // the field, column before tuple as propOrder sets.
    protected List<Column> column;
    protected List<String> tuple;
    // Has a setter but no getter here; a null alias is passed to the builder as it is.
    @XmlAttribute(name = "alias")
    protected String alias;
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    /** One column of the tuples: its name and AQL type. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Column {
        @XmlAttribute(name = "name")
        protected String name;
        @XmlAttribute(name = "datatype")
        protected String datatype;

        public Column() {
        }

        public Column(String name, String datatype) {
            this.name = name;
            this.datatype = datatype;
        }

        /**
         * Columns compare by name and datatype through reflection, with no caching.
         */
        @Override
        public boolean equals(final Object obj) {
            return EqualsBuilder.reflectionEquals(this, obj);
        }

        @Override
        public int hashCode() {
            return HashCodeBuilder.reflectionHashCode(this);
        }
    }

    // A live list, created on first read; the column order here becomes the metadata order.
    public List<Column> getColumn() {
        if (column == null) {
            column = new ArrayList<Column>();
        }
        return this.column;
    }

    public List<String> getTuple() {
        if (tuple == null) {
            tuple = new ArrayList<String>();
        }
        return this.tuple;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        // Zero doubles as the not-yet-computed marker, so a real hash of 0 is recomputed each
        // call; later field changes are not picked up.
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    @Override
    public int hashCode() {
        if(cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public boolean equals (final Object obj) {
        if(cacheHashCode) {
            updateHashCode();
            if(obj == null || hash != obj.hashCode()){
                // With caching on, a differing hash code rejects the other object before any
                // reflective comparison.
                return false;
            }
        }
        // The caching fields are excluded so caching never changes the equality result.
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // A leaf: the columns and tuples are plain values, built here.
    @Override
    public Deque<Visitable> children() {
        return new ArrayDeque<Visitable>();
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        ColumnsBuilder columns = new ColumnsBuilder();
        // A column ("region", "integer") yields one COLUMN record list with remote-name=region and
        // local-type=integer; no columns gives an empty columns element.
        for (Column c : getColumn()) {
            columns.addChildColumnMetadataRecordList(new ColumnMetadataRecordListBuilder()
                .setRecordClass(ColumnMetadataRecordClassEnum.COLUMN)
                .addChildRecord(new ColumnMetadataGenericRecordBuilder().setTag("remote-name").setValue(c.name).build())
                .addChildRecord(new ColumnMetadataGenericRecordBuilder().setTag("local-type").setValue(c.datatype).build())
                .build());
        }
        // The tuple strings are copied into a new list, so later changes to this operator's list
        // do not reach the built element. Each string stays one whole row and is not split into
        // values.
        TupleList tuples = new TupleListBuilder().setContent(new ArrayList<>(getTuple())).build();
        return new TuplesBuilder().setColumns(columns.build()).setTuples(tuples).setAlias(alias).build();
    }

}
