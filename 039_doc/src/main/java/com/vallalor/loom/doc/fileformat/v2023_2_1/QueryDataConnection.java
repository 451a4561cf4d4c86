package com.vallalor.loom.doc.fileformat.v2023_2_1;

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

import org.apache.commons.lang3.NotImplementedException;

/** Data connection that uses an existing connection, but overrides its attributes. */
public class QueryDataConnection extends DataConnection<QueryDataConnection>
    implements EntityWithMutableConnectionAttributes {
  /** Stores the id of the connection that this QueryDataConnection is based on. */
  private String baseConnectionId;

  /** Stores overridden connection attributes with any StringExpressionParameter attrs preserved. */
  @JsonDeserialize(using = ConnectionAttributesDeserializer.class)
  @JsonSerialize(contentUsing = StringParameterSerializer.class)
  private Map<String, StringParameter> modifiedConnectionAttributes = new HashMap<>();

  /** Stores fully resolved {attr_key, attr_val}, based on the ParameterScope. **/
  private Map<String, String> resolvedModifiedConnectionAttributes = new HashMap<>();

  /** Stores fully resolved {attr_key, attr_val}, but without resolving ParameterValues. */
  private Map<String, String> resolvedModifiedConnectionAttributesForEmptyScope = new HashMap<>();

  /** Retrieves the ID of the connection this one is based on. */
  public String getBaseConnectionId() {
    return baseConnectionId;
  }

  /** Sets the ID of the connection this one is based on. */
  public QueryDataConnection setBaseConnectionId(final String baseConnectionId) {
    this.baseConnectionId = baseConnectionId;
    return this;
  }

  /**
   * Callers must resolve the class through baseConnectionId themselves, because this method always
   * throws.
   */
  @Override
  public String getConnectionClass() {
    // The connection class has to be looked up from the base connection.
    throw new NotImplementedException(
        String.format(
            "Look up class connection attribute from the base connection %s", baseConnectionId));
  }

  @Override
  public Map<String, StringParameter> getRawConnectionAttributes() {
    return modifiedConnectionAttributes;
  }

  @Override
  public QueryDataConnection upsertConnectionAttribute(String attributeKey, String updatedValue) {
    // The value is stored as a literal StringParameter, so a parameterized value already held for
    // this key is replaced by plain text.
    modifiedConnectionAttributes.put(attributeKey, new StringParameter(updatedValue));

    // Both resolved caches are replaced rather than patched, so the next getConnectionAttributes
    // call resolves every key again from modifiedConnectionAttributes.
    this.resolvedModifiedConnectionAttributes = new HashMap<>();
    this.resolvedModifiedConnectionAttributesForEmptyScope = new HashMap<>();
    return this;
  }

  @Override
  public QueryDataConnection deleteConnectionAttribute(String attributeKey) {
    // Only this key leaves the two caches; other cached resolutions stay, since their raw values
    // are unchanged.
    modifiedConnectionAttributes.remove(attributeKey);
    resolvedModifiedConnectionAttributes.remove(attributeKey);
    resolvedModifiedConnectionAttributesForEmptyScope.remove(attributeKey);
    return this;
  }

  @Override
  public Map<String, String> getConnectionAttributes(ParameterScope parameterScope) {
    return ParameterizableConnectionAttributesHelpers.resolveAttributesFromCacheUsingScope(
        modifiedConnectionAttributes,
        resolvedModifiedConnectionAttributes,
        resolvedModifiedConnectionAttributesForEmptyScope,
        parameterScope);
  }

  /**
   * Sets the connection attributes for a query data source.
   *
   * @param attributes A map containing the name - value pairs for the connection attributes to be
   *                   used.
   */
  public QueryDataConnection setModifiedConnectionAttributes(final Map<String, String> attributes) {
    // A null argument yields an empty map. The result is always a new map, so later changes to the
    // caller's map are not seen, and every value becomes a literal StringParameter.
    modifiedConnectionAttributes =
        attributes == null ?
            new HashMap<>() :
            attributes
                .entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, attrEntry -> new StringParameter(attrEntry.getValue())));

    // Cached resolutions belong to the old attributes and must be discarded.
    resolvedModifiedConnectionAttributes = new HashMap<>();
    resolvedModifiedConnectionAttributesForEmptyScope = new HashMap<>();

    return this;
  }

  /**
   * Sets whether the connection is packaged or not.
   */
  public QueryDataConnection setIsPackaged(boolean isPackaged) {
    // Writes the field inherited from DataConnection and returns this for chaining.
    this.isPackaged = isPackaged;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof QueryDataConnection)) return false;
    if (!super.equals(obj)) return false;

    QueryDataConnection other = (QueryDataConnection) obj;
    // The two resolved caches are derived data and take no part in equality.
    return Objects.equals(modifiedConnectionAttributes, other.modifiedConnectionAttributes) &&
        Objects.equals(baseConnectionId, other.baseConnectionId);
  }

  @Override
  public boolean areAttributesParameterized(ParameterScope parameterScope) {
    // False for a null or empty map, and true as soon as one value is parameterized in the given
    // scope.
    return modifiedConnectionAttributes != null &&
        modifiedConnectionAttributes.values()
            .stream()
            .anyMatch(attr -> attr.isParameterized(parameterScope));
  }

  /** Removes sensitive connection attributes that should not be deserialized
   *  from twb/tfl */
  private static class ConnectionAttributesDeserializer extends StdDeserializer<Map<String, String>> {

    ConnectionAttributesDeserializer() {
      this(null);
    }

    ConnectionAttributesDeserializer(Class<?> vc) {
      super(vc);
    }
    @Override
    public Map<String, String> deserialize(JsonParser parser, DeserializationContext ctxt) throws
        IOException {
      JsonNode node = parser.getCodec().readTree(parser);
      // A new default ObjectMapper does the conversion, so features set on the calling mapper do
      // not apply here.
      ObjectMapper mapper = new ObjectMapper();
      TypeFactory typeFactory = mapper.getTypeFactory();
      MapType mapType = typeFactory.constructMapType(HashMap.class, String.class, String.class);
      Map<String, String> connectionAttributes = mapper.convertValue(node, mapType);
      // Scrubbing runs after conversion, so server-userid is never loaded into the object from a
      // file.
      scrubSensitiveAttrs(connectionAttributes);
      return connectionAttributes;
    }

    private void scrubSensitiveAttrs(Map<String, String> connectionAttrs) {
      connectionAttrs.remove("server-userid");
    }
  }
}
