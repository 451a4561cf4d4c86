/*
 * Describes a leaf operator that reads one relation of a connection and builds the matching relate
 * element from its own attributes and column list. The nested Field class carries one column's
 * name and type. createExternalRepresentation turns the column list into a schema, wraps it in a
 * relation type, and adds the relation itself as the single child. No children are reported, so
 * nothing is taken off the element stack. After cacheHashCode(), the reflective hash is computed
 * once and reused by hashCode and equals.
 */
package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.builder.RelateBuilder;
import com.elverel.maestro.logicalQuery.builder.RelateRelationBuilder;
import com.elverel.maestro.logicalQuery.builder.RelateRelationTypeBuilder;
import com.elverel.maestro.logicalQuery.builder.RelateRelationTypeSchemaBuilder;
import com.elverel.maestro.logicalQuery.builder.RelateRelationTypeSchemaFieldBuilder;
import java.util.ArrayList;
import java.util.List;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A logical operator reading a relation (a table, or the text of a custom query) of a connection. Bound as
 * "relationOp" wherever an operator is expected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RelateType", propOrder = {
    "field"
})
public class RelateType
    extends LogicalOpBase
{

    @XmlAttribute(name = "connection")
    protected String connection;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "relation-name")
    protected String relationName;
    @XmlAttribute(name = "table")
    protected String table;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "text")
    protected String text;
    @XmlElement(name = "field")
    protected List<Field> field;
    // A static constant, the same for every instance, so the reflective hash and equality skip it.
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    /**
     * A column of the relation: its name and data type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Field {
        @XmlAttribute(name = "name")
        protected String name;
        @XmlAttribute(name = "type")
        protected String type;

        public Field() {
        }

        public Field(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        /**
         * Compares name and type by reflection, with no caching, so two columns are equal when
         * both strings match or both are null.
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

    /** The relation's columns, in order. */
    public List<Field> getField() {
        // Created on first read; the returned list is live, so adding to it adds columns to this
        // operator.
        if (field == null) {
            field = new ArrayList<Field>();
        }
        return this.field;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String value) {
        this.connection = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String value) {
        this.relationName = value;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String value) {
        this.table = value;
    }

    /** "table" for a table, "text" for a custom query. */
    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    /** The custom query's text. */
    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        // A computed hash of 0 counts as not yet cached and is recomputed on each call; field
        // changes made after cacheHashCode() are not picked up.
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
            // With caching on, a differing hash code from the other object ends the comparison
            // before any field is read.
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        // hash and cacheHashCode are excluded so caching does not make otherwise equal operators
        // differ.
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // A leaf: the relation is built from this operator's attributes.
    @Override
    public Deque<Visitable> children() {
        return new ArrayDeque<Visitable>();
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        RelateBuilder bldr = new RelateBuilder();
        RelateRelationTypeSchemaBuilder schema = new RelateRelationTypeSchemaBuilder();
        // Columns enter the schema in list order, and a null name or type is passed on as null. An
        // empty list still yields one type holding an empty schema.
        for (Field f : getField()) {
            schema.addField(new RelateRelationTypeSchemaFieldBuilder().setFieldName(f.name).setFieldType(f.type).build());
        }
        bldr.addType(new RelateRelationTypeBuilder().addSchema(schema.build()).build());
        bldr.setConnection(connection);
        bldr.setName(name);
        // All four attributes are passed as they stand, null or not, and the custom query text
        // becomes the relation's value.
        bldr.addChild(new RelateRelationBuilder()
            .setName(relationName)
            .setTable(table)
            .setType(type)
            .setValue(text)
            .build());
        return bldr.build();
    }

}
