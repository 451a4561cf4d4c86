/*
 * Keeps a SQL connection's attributes as parameterizable strings and returns them resolved for a
 * parameter scope. The raw map and two resolved maps, one general and one for the empty scope, go
 * together to ParameterizableConnectionAttributesHelpers on each read. Each mutator returns this
 * and either replaces both resolved maps or, on delete, removes that key from them, so resolved
 * values follow raw edits. Attributes read from JSON first pass through a nested deserializer that
 * drops the server-userid key.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.parameters.EntityWithMutableConnectionAttributes;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.ParameterizableConnectionAttributesHelpers;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.serialization.StringParameterSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class SqlConnection extends DataConnection<SqlConnection> implements EntityWithMutableConnectionAttributes {
  /**
   * Read through the nested deserializer, so a server-userid entry in the JSON never reaches this
   * map; on write each value goes through StringParameterSerializer.
   */
  @JsonDeserialize(using = ConnectionAttributesDeserializer.class)
  @JsonSerialize(contentUsing = StringParameterSerializer.class)
  private Map<String, StringParameter> connectionAttributes = new HashMap<>();

  /**
   * Resolved-value caches supplied to the helper in getConnectionAttributes; equals ignores both
   * of them.
   */
  private Map<String, String> resolvedConnectionAttributes = new HashMap<>();
  private Map<String, String> resolvedConnectionAttributesForEmptyScope = new HashMap<>();

  @Override
  public String getConnectionClass() {
    // A missing class attribute falls back to a StringParameter over an empty string rather than
    // null, so the native value can still be read.
    return connectionAttributes.getOrDefault("class", new StringParameter("")).getNativeParameter();
  }

  @Override
  public Map<String, StringParameter> getRawConnectionAttributes() {
    return connectionAttributes;
  }

  @Override
  public SqlConnection upsertConnectionAttribute(String attributeKey, String updatedValue) {
    // The value is wrapped as a plain StringParameter and overwrites any existing entry under the
    // same key.
    connectionAttributes.put(attributeKey, new StringParameter(updatedValue));

    // flush caches
    resolvedConnectionAttributes = new HashMap<>();
    resolvedConnectionAttributesForEmptyScope = new HashMap<>();

    return this;
  }

  public SqlConnection upsertConnectionAttributes(Map<String, StringParameter> attributes) {
    connectionAttributes.putAll(attributes);

    // flush caches
    resolvedConnectionAttributes = new HashMap<>();
    resolvedConnectionAttributesForEmptyScope = new HashMap<>();

    return this;
  }

  @Override
  public SqlConnection deleteConnectionAttribute(String attributeKey) {
    connectionAttributes.remove(attributeKey);

    // sync caches
    resolvedConnectionAttributes.remove(attributeKey);
    resolvedConnectionAttributesForEmptyScope.remove(attributeKey);

    return this;
  }

  @Override
  public Map<String, String> getConnectionAttributes(ParameterScope parameterScope) {
    // Resolution for the scope and use of the caches are left to the helper; this object only
    // supplies the raw map and both caches.
    return ParameterizableConnectionAttributesHelpers.resolveAttributesFromCacheUsingScope(
        connectionAttributes,
        resolvedConnectionAttributes,
        resolvedConnectionAttributesForEmptyScope,
        parameterScope);
  }

  public SqlConnection setConnectionAttributes(Map<String, String> attributes) {
    // A null argument yields an empty map; otherwise each plain string is wrapped in a
    // StringParameter, and the whole map is replaced rather than merged.
    this.connectionAttributes = attributes == null ? new HashMap<>() : attributes
        .entrySet()
        .stream()
        .collect(Collectors.toMap(Map.Entry::getKey, attrEntry -> new StringParameter(attrEntry.getValue())));

    // flush caches
    resolvedConnectionAttributes = new HashMap<>();
    resolvedConnectionAttributesForEmptyScope = new HashMap<>();

    return this;
  }

  public SqlConnection setIsPackaged(boolean isPackaged) {
    this.isPackaged = isPackaged;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof SqlConnection)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    SqlConnection other = (SqlConnection) obj;
    // Only raw attributes are compared, after the superclass check.
    return Objects.equals(this.connectionAttributes, other.connectionAttributes);
  }

  @Override
  public boolean areAttributesParameterized(ParameterScope parameterScope) {
    // False for a null or empty map; true as soon as any raw attribute reports being parameterized
    // in the given scope.
    return connectionAttributes != null && connectionAttributes.values().stream()
        .anyMatch(attr -> attr.isParameterized(parameterScope));
  }

  private static class ConnectionAttributesDeserializer extends StdDeserializer<Map<String, String>> {
    ConnectionAttributesDeserializer() {
      this(null);
    }

    ConnectionAttributesDeserializer(Class<?> vc) {
      super(vc);
    }

    @Override
    public Map<String, String> deserialize(JsonParser parser, DeserializationContext ctxt)
        throws IOException {
      // The whole attributes object is read as a tree, then converted into a String-to-String
      // HashMap with a fresh ObjectMapper.
      JsonNode node = parser.getCodec().readTree(parser);
      ObjectMapper mapper = new ObjectMapper();
      TypeFactory typeFactory = mapper.getTypeFactory();
      MapType mapType = typeFactory.constructMapType(
          HashMap.class,
          String.class,
          String.class);
      Map<String, String> connectionAttributes = mapper.convertValue(node, mapType);
      // Scrubbing runs on every read, so a server-userid key never survives deserialization.
      scrubSensitiveAttrs(connectionAttributes);
      return connectionAttributes;
    }

    // Drops sensitive connection attributes from the deserialized map.
    private void scrubSensitiveAttrs(Map<String, String> connectionAttrs) {
      connectionAttrs.remove("server-userid");
    }
  }
}
