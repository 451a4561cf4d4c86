/*
 * Keeps all properties in one map, and content is read and written through that map under the key
 * "content", so content(...) and the any-setter fill the same entry.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Utterance of the content service's JSON API. Its properties are carried as they come, by name, and
 * written back the same way.
 */
public class Utterance {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonAnySetter
  public Utterance put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  public Utterance content(String content) {
    return put("content", content);
  }

  /**
   * JsonIgnore stops content from being written as a second property, since the any-getter already
   * writes it. The value is cast, so anything other than a String or null under "content" throws
   * ClassCastException.
   */
  @JsonIgnore
  public String getContent() {
    return (String) properties.get("content");
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Utterance && properties.equals(((Utterance) o).properties));
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties);
  }

  @Override
  public String toString() {
    return "Utterance " + properties;
  }
}
