/*
 * Holds connection settings (host, port, user, scheme), a mappings version string and three index
 * metadata collections, serialized in the order given by @JsonPropertyOrder. Each of the eight
 * properties has a fluent method returning this, a setter and a nullable getter. The three
 * collection properties also have add or put methods that create an ArrayList or HashMap on first
 * use. Nothing validates or converts values, so any field may be null, and collections are shared
 * with whoever supplied them. equals, hashCode and toString each cover all eight fields.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

@JsonPropertyOrder({
  ElasticStatusRepresentation.JSON_PROPERTY_HOST,
  ElasticStatusRepresentation.JSON_PROPERTY_PORT,
  ElasticStatusRepresentation.JSON_PROPERTY_USER,
  ElasticStatusRepresentation.JSON_PROPERTY_SCHEME,
  ElasticStatusRepresentation.JSON_PROPERTY_CURRENT_MAPPINGS_VERSION,
  ElasticStatusRepresentation.JSON_PROPERTY_EXISTING_INDICES_METADATA,
  ElasticStatusRepresentation.JSON_PROPERTY_ALIASES_METADATA,
  ElasticStatusRepresentation.JSON_PROPERTY_CURRENT_INDEX_MAPPINGS
})
public class ElasticStatusRepresentation {
  public static final String JSON_PROPERTY_HOST = "host";
  private String host;

  public static final String JSON_PROPERTY_PORT = "port";
  // Boxed Integer, so an unset port stays null instead of defaulting to 0, and equals can tell a
  // missing port from port 0.
  private Integer port;

  public static final String JSON_PROPERTY_USER = "user";
  private String user;

  public static final String JSON_PROPERTY_SCHEME = "scheme";
  private String scheme;

  public static final String JSON_PROPERTY_CURRENT_MAPPINGS_VERSION = "currentMappingsVersion";
  private String currentMappingsVersion;

  public static final String JSON_PROPERTY_EXISTING_INDICES_METADATA = "existingIndicesMetadata";
  // A list of untyped maps; the class neither checks their keys nor removes duplicate entries.
  private List<Map<String, Object>> existingIndicesMetadata = null;

  public static final String JSON_PROPERTY_ALIASES_METADATA = "aliasesMetadata";
  // Maps a string key to a whole list of AliasMetadata, so one key can carry several entries.
  private Map<String, List<AliasMetadata>> aliasesMetadata = null;

  public static final String JSON_PROPERTY_CURRENT_INDEX_MAPPINGS = "currentIndexMappings";
  // Keyed by string, with one MappingMetadata per key; null until currentIndexMappings, the setter
  // or putCurrentIndexMappingsItem supplies a map.
  private Map<String, MappingMetadata> currentIndexMappings = null;

  public ElasticStatusRepresentation host(String host) {
    this.host = host;
    return this;
  }

   /**
   * Get host
   * @return host
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_HOST)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public ElasticStatusRepresentation port(Integer port) {
    // Accepts null, which clears a previously set port.
    this.port = port;
    return this;
  }

   /**
   * Get port
   * @return port
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_PORT)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public Integer getPort() {
    // May return null; unboxing the result into an int without a check throws
    // NullPointerException.
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public ElasticStatusRepresentation user(String user) {
    this.user = user;
    return this;
  }

   /**
   * Get user
   * @return user
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_USER)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public ElasticStatusRepresentation scheme(String scheme) {
    this.scheme = scheme;
    return this;
  }

   /**
   * Get scheme
   * @return scheme
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_SCHEME)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public String getScheme() {
    return scheme;
  }

  public void setScheme(String scheme) {
    this.scheme = scheme;
  }

  public ElasticStatusRepresentation currentMappingsVersion(String currentMappingsVersion) {
    this.currentMappingsVersion = currentMappingsVersion;
    return this;
  }

   /**
   * Get currentMappingsVersion
   * @return currentMappingsVersion
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CURRENT_MAPPINGS_VERSION)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public String getCurrentMappingsVersion() {
    return currentMappingsVersion;
  }

  public void setCurrentMappingsVersion(String currentMappingsVersion) {
    this.currentMappingsVersion = currentMappingsVersion;
  }

  public ElasticStatusRepresentation existingIndicesMetadata(List<Map<String, Object>> existingIndicesMetadata) {
    // Stores the given list itself, so later addExistingIndicesMetadataItem calls append to that
    // caller-owned list.
    this.existingIndicesMetadata = existingIndicesMetadata;
    return this;
  }

  public ElasticStatusRepresentation addExistingIndicesMetadataItem(Map<String, Object> existingIndicesMetadataItem) {
    // The first call replaces the null field with a new ArrayList holding only the given map;
    // later calls append in order, duplicates included.
    if (this.existingIndicesMetadata == null) {
      this.existingIndicesMetadata = new ArrayList<>();
    }
    this.existingIndicesMetadata.add(existingIndicesMetadataItem);
    return this;
  }

   /**
   * Get existingIndicesMetadata
   * @return existingIndicesMetadata
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_EXISTING_INDICES_METADATA)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public List<Map<String, Object>> getExistingIndicesMetadata() {
    return existingIndicesMetadata;
  }

  public void setExistingIndicesMetadata(List<Map<String, Object>> existingIndicesMetadata) {
    this.existingIndicesMetadata = existingIndicesMetadata;
  }

  public ElasticStatusRepresentation aliasesMetadata(Map<String, List<AliasMetadata>> aliasesMetadata) {
    this.aliasesMetadata = aliasesMetadata;
    return this;
  }

  public ElasticStatusRepresentation putAliasesMetadataItem(String key, List<AliasMetadata> aliasesMetadataItem) {
    // Sets the whole list for a key rather than appending, so calling it for key "a" with [x] and
    // then [y] leaves "a" mapped to [y], not [x, y].
    if (this.aliasesMetadata == null) {
      this.aliasesMetadata = new HashMap<>();
    }
    this.aliasesMetadata.put(key, aliasesMetadataItem);
    return this;
  }

   /**
   * Get aliasesMetadata
   * @return aliasesMetadata
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_ALIASES_METADATA)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public Map<String, List<AliasMetadata>> getAliasesMetadata() {
    // Returns the live map, so adding to one of its lists changes this object and its hash code.
    return aliasesMetadata;
  }

  public void setAliasesMetadata(Map<String, List<AliasMetadata>> aliasesMetadata) {
    this.aliasesMetadata = aliasesMetadata;
  }

  public ElasticStatusRepresentation currentIndexMappings(Map<String, MappingMetadata> currentIndexMappings) {
    this.currentIndexMappings = currentIndexMappings;
    return this;
  }

  public ElasticStatusRepresentation putCurrentIndexMappingsItem(String key, MappingMetadata currentIndexMappingsItem) {
    // Same lazy HashMap creation as aliasesMetadata; a repeated key overwrites the earlier
    // MappingMetadata.
    if (this.currentIndexMappings == null) {
      this.currentIndexMappings = new HashMap<>();
    }
    this.currentIndexMappings.put(key, currentIndexMappingsItem);
    return this;
  }

   /**
   * Get currentIndexMappings
   * @return currentIndexMappings
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CURRENT_INDEX_MAPPINGS)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public Map<String, MappingMetadata> getCurrentIndexMappings() {
    return currentIndexMappings;
  }

  public void setCurrentIndexMappings(Map<String, MappingMetadata> currentIndexMappings) {
    this.currentIndexMappings = currentIndexMappings;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison means a subclass instance never equals a plain
    // ElasticStatusRepresentation.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ElasticStatusRepresentation elasticStatusRepresentation = (ElasticStatusRepresentation) o;
    // All eight fields must match via Objects.equals; ports compare by value, so two separate
    // Integer objects holding 8080 are equal.
    return Objects.equals(this.host, elasticStatusRepresentation.host) &&
        Objects.equals(this.port, elasticStatusRepresentation.port) &&
        Objects.equals(this.user, elasticStatusRepresentation.user) &&
        Objects.equals(this.scheme, elasticStatusRepresentation.scheme) &&
        Objects.equals(this.currentMappingsVersion, elasticStatusRepresentation.currentMappingsVersion) &&
        Objects.equals(this.existingIndicesMetadata, elasticStatusRepresentation.existingIndicesMetadata) &&
        Objects.equals(this.aliasesMetadata, elasticStatusRepresentation.aliasesMetadata) &&
        Objects.equals(this.currentIndexMappings, elasticStatusRepresentation.currentIndexMappings);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, so equal objects hash alike; changing any
    // nested collection after the object is put into a hash-based set changes its hash.
    return Objects.hash(
        host, port, user, scheme, currentMappingsVersion, existingIndicesMetadata,
        aliasesMetadata, currentIndexMappings);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ElasticStatusRepresentation {\n");

    sb.append("    host: ").append(toIndentedString(host)).append("\n");
    sb.append("    port: ").append(toIndentedString(port)).append("\n");
    sb.append("    user: ").append(toIndentedString(user)).append("\n");
    sb.append("    scheme: ").append(toIndentedString(scheme)).append("\n");
    // Longer labels are split across two lines of code but follow the same pattern of label,
    // indented value and newline as the other fields.
    sb.append("    currentMappingsVersion: ")
        .append(toIndentedString(currentMappingsVersion)).append("\n");
    sb.append("    existingIndicesMetadata: ")
        .append(toIndentedString(existingIndicesMetadata)).append("\n");
    sb.append("    aliasesMetadata: ").append(toIndentedString(aliasesMetadata)).append("\n");
    sb.append("    currentIndexMappings: ")
        .append(toIndentedString(currentIndexMappings)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as "null"; a value whose toString spans several lines gets four extra
    // spaces after each newline, so it stays nested under its label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
