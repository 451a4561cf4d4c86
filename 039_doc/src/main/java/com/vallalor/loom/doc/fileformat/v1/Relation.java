/*
 * Models a data source in the v1 document format as either a named table or a custom query, mapped
 * to and from JSON by Jackson. The Type enum reads its JSON string without regard to case and
 * writes it in lowercase. The query is kept in its escaped form. For Query relations, getQuery and
 * getDisplayName read it through unescapeCustomSql, which caches the result until setQuery
 * replaces the query.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Null fields are left out of the JSON output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Relation {
  @JsonProperty("type")
  private Type type;
  @JsonProperty("table")
  private StringParameter table;
  @JsonProperty("query")
  private StringParameter query;
  @JsonProperty("attributes")
  private Map<String, String> attributes;

  // storing the unescaped query to avoid repeated string parsing
  private StringParameter cachedUnescapedQuery;

  public enum Type {
    Table("table"),
    Query("query");

    private String type;

    Type(String type) {
      this.type = type;
    }

    /**
     * Compares against the lowercase names ignoring case, so "TABLE" and "Query" both parse; a
     * null, empty or unknown string throws.
     */
    @JsonCreator
    public static Type fromString(String type) {
      if (StringUtils.isNotEmpty(type)) {
        for (Type t : values()) {
          if (type.equalsIgnoreCase(t.toString())) {
            return t;
          }
        }
      }
      throw new RuntimeException("Unrecognized type " + type);
    }

    @JsonValue
    public String toValue() {
      if (this == Table) {
        return "table";
      } else if (this == Query) {
        return "query";
      } else {
        throw new RuntimeException("Unrecognized type " + type);
      }
    }

    @Override
    public String toString() {
      return type;
    }
  }

  public Type getType() {
    return type;
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }

  public StringParameter getTable() {
    return table;
  }

  @JsonIgnore
  public StringParameter getQuery() {
    if (type == Type.Query) {
      return unescapeCustomSql();
    }
    return query;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public void setTable(StringParameter table) {
    this.table = table;
  }

  public void setQuery(StringParameter query) {
    this.query = query;
    // Dropping the cache makes the next read build its text from the new query rather than the old
    // one.
    this.cachedUnescapedQuery = null;
  }

  public void setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
  }

  /**
   * Resolves either the table name or the unescaped query against the given scope; a null type
   * makes the switch throw NullPointerException.
   */
  public String getDisplayName(ParameterScope parameterScope) {
    switch (type) {
      case Table:
        return table.getValue(parameterScope);
      case Query:
        return unescapeCustomSql().getValue(parameterScope);
      default:
        throw new RuntimeException("Unrecognized type " + type);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Relation)) {
      return false;
    }
    Relation other = (Relation) obj;
    // Table and query are compared by their native parameter text, with a null on either side
    // allowed; the cached copy takes no part.
    return Objects.equals(type, other.type)
      && Objects.equals(table == null ? null : table.getNativeParameter(),
          other.table == null ? null : other.table.getNativeParameter())
      && Objects.equals(query == null ? null : query.getNativeParameter(),
          other.query == null ? null : other.query.getNativeParameter())
      && Objects.equals(attributes, other.attributes);
  }

  @Override
  public int hashCode() {
    // Throwing here makes any use of a Relation as a key in a hash-based map or as a member of a
    // hash-based set fail at once.
    throw new RuntimeException("Hashing relations is not supported");
  }

  private StringParameter unescapeCustomSql() {
    if (type != Type.Query) {
      throw new RuntimeException("Invalid unescapeCustomSql call for Relation type " + type);
    }
    if (cachedUnescapedQuery == null) {
      // Turns double-angle parameter references into single-angle ones, so "id =
      // <<Parameters.p-1>>" becomes "id = <Parameters.p-1>". Names with uppercase letters or
      // underscores after the dot stay as they are. The query must already be set.
      String unescapedString = query.getNativeParameter().replaceAll("<<(Parameters\\.[a-z0-9-]*)>>", "<$1>");
      cachedUnescapedQuery = new StringParameter(unescapedString);
    }
    return cachedUnescapedQuery;
  }
}
