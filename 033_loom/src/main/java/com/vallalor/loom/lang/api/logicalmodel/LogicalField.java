/*
 * Describes one field of a logical model as an immutable value: its name, datatype, collation,
 * nullability, constraints, the node that scopes it, the graph field it came from, and free-form
 * props. Static helpers convert between a plain name and its bracketed expression form, in which a
 * closing bracket inside the name is doubled. Concrete subclasses supply toBuilder, so a field is
 * changed by copying it into a builder, adjusting values and building a new field. Jackson records
 * the concrete subclass in the "fieldType" property and writes repeated references to one field
 * instance as a numeric "@id".
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.FieldClassification;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A semantic field: which does not have the implicit or explicit positional orientation
 * of its JSON columnar data representation field, just name, type, and the graph nodeId
 * which is the source of the field.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.MINIMAL_CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "fieldType")
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
@Immutable
public abstract class LogicalField {

    /**
     * Placeholders meaning "not set": a null node id, ordinal -1 and a null semantic role.
     */
    public static String UNDEFINED_NODEID = null;
    public static int UNDEFINED_ORDINAL = -1;
    public static SemanticRole UNDEFINED_SEMANTICROLE = null;

    @JsonProperty("name")
    private final String name;
    @JsonProperty("datatype")
    private final String datatype;
    @JsonProperty("collation")
    private final String collation;
    @JsonProperty("containsNulls")
    private final boolean containsNulls;
    @JsonProperty("constraints")
    private final String constraints;
    // The nodeId of the logical node that provides scope for this field.
    @JsonProperty("nodeId")
    private final String nodeId;
    // An id identifying the graph field that was the ultimate source of this field.
    @JsonProperty("fieldId")
    private final String fieldId;
    /**
     * Position and node id the field had at its source; MappedField copies both from the field it
     * wraps, so a renamed field keeps its original provenance.
     */
    @JsonProperty("originalOrdinal")
    private final int originalOrdinal;
    @JsonProperty("originalNodeId")
    private final String originalNodeId;
    @JsonProperty("errorField")
    private final boolean errorField;
    @JsonProperty("semanticRole")
    public final SemanticRole semanticRole;
    /**
     * Extra string properties, such as the "preJoinName" tag that JoinedEntityBuilder adds through
     * addProp.
     */
    @JsonProperty("props")
    private final ImmutableMap<String, String> props;
    /**
     * Read by getFieldClassification together with the field id to pick out generated row-number
     * fields.
     */
    @JsonProperty("isGenerated")
    @Nullable
    boolean isGenerated;

    @JsonCreator
    public LogicalField(
            @JsonProperty("name") String name,
            @JsonProperty("datatype") String datatype,
            @JsonProperty("collation") String collation,
            @JsonProperty("containsNulls") boolean containsNulls,
            @JsonProperty("constraints") String constraints,
            @JsonProperty("nodeId") String nodeId,
            @JsonProperty("fieldId") String fieldId,
            @JsonProperty("originalNodeId") String originalNodeId,
            @JsonProperty("originalOrdinal") int originalOrdinal,
            @JsonProperty("errorField") boolean errorField,
            @JsonProperty("semanticRole") SemanticRole semanticRole,
            @JsonProperty("props") ImmutableMap<String, String> props,
            @JsonProperty("isGenerated") boolean isGenerated) {
        this.name = name;
        this.datatype = datatype;
        this.collation = collation;
        this.containsNulls = containsNulls;
        this.constraints = constraints;
        this.nodeId = nodeId;
        this.fieldId = fieldId;
        this.originalNodeId = originalNodeId;
        this.originalOrdinal = originalOrdinal;
        this.errorField = errorField;
        this.props = props;
        this.semanticRole = semanticRole;
        this.isGenerated = isGenerated;
    }

    /**
     * Wraps the name in square brackets and doubles each closing bracket inside it, e.g. a]b
     * becomes [a]]b].
     */
    public static String nameToExpression(String fieldName) {
        return "["+fieldName.replace("]", "]]")+"]";
    }

    /**
     * Reverses nameToExpression by taking the text between the first '[' and the last ']' and
     * turning each doubled bracket back into one, so [a]]b] gives a]b; throws
     * IllegalStateException when either bracket is absent.
     */
    public static String expressionToName(String fieldExpression) {
        int firstBracket = fieldExpression.indexOf('[');
        int lastBracket = fieldExpression.lastIndexOf(']');
        Preconditions.checkState(firstBracket != -1 && lastBracket != -1,
                "Field expressions must start and end with '[' and ']'");
        return fieldExpression.substring(firstBracket+1, lastBracket).replaceAll("]]", "]");
    }

    /**
     * Applies the same bracket test as expressionToName, but returns false instead of throwing,
     * for null or for a string lacking either bracket.
     */
    public static boolean isValidLogicalExpressionFormat(String fieldExpression) {
        if(fieldExpression == null) return false;
        int firstBracket = fieldExpression.indexOf('[');
        int lastBracket = fieldExpression.lastIndexOf(']');
        return (firstBracket != -1 && lastBracket != -1);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns this field itself; MappedField overrides it to return the field it wraps.
     */
    @JsonIgnore
    public LogicalField getOriginalField() {
        return this;
    }

    public String getOriginalNodeId() {
        return originalNodeId;
    }

    public int getOriginalOrdinal() {
        return originalOrdinal;
    }

    public String nameAsExpression() {
        return nameToExpression(getName());
    }

    public String getDatatype() {
        return datatype;
    }

    public String getCollation() {
        return collation;
    }

    public boolean isContainsNulls() {
        return containsNulls;
    }

    public String getConstraints() {
        return constraints;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getFieldId() {
        return fieldId;
    }

    /**
     * A field counts as a row number only when its field id contains "Source Row Number" and it is
     * also flagged as generated; every other field, including a generated one with a different id,
     * is user data.
     */
    @JsonIgnore
    public FieldClassification getFieldClassification() {
        if ( getFieldId().contains("Source Row Number") && isGenerated ) {
            return FieldClassification.rowNumber;
        }
        return FieldClassification.user;
    }

    public boolean isErrorField() {
        return errorField;
    }

    public SemanticRole getSemanticRole() {
        return semanticRole;
    }

    public ImmutableMap<String, String> getProps() {
        return props;
    }

    public boolean getIsGenerated() {
        return isGenerated;
    }

    /**
     * Gets this LogicalField as a builder. Useful when you want to tweak the values of a LogicalField.
     * @return The builder.
     */
    abstract public <T extends LogicalFieldBuilder<T>> T toBuilder();

    /**
     * Reflection compares every non-static, non-transient field, including those declared by
     * subclasses such as MappedField's wrapped field, so two separately built fields with equal
     * values are equal; hashCode uses the same reflection, so equal fields hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
