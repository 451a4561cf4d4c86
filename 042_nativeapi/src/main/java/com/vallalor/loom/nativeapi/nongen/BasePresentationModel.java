/*
 * Gives the models a JSON text form: toString writes the instance with a shared mapper.
 * toDeterministicString uses a second mapper that sorts properties and map keys alphabetically, so
 * models with equal content give identical text whatever their field or map order.
 */
package com.vallalor.loom.nativeapi.nongen;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Fields that are null are dropped from the written JSON rather than emitted as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BasePresentationModel
{
  /**
   * Unknown properties are ignored on read rather than failing, so extra keys in incoming JSON do
   * not break deserialization.
   */
  public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().configure(
      DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  private static final ObjectMapper DETERMINISTIC_OBJECT_MAPPER = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
      .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
      .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);

  @Override
  public String toString()
  {
    try
    {
      return OBJECT_MAPPER.writeValueAsString(this);
    }
    catch (JsonProcessingException e)
    {
      // If serialization fails, the default Object text of class name and hash is returned instead
      // of throwing.
      return super.toString();
    }
  }

  public String toDeterministicString()
  {
    try
    {
      return DETERMINISTIC_OBJECT_MAPPER.writeValueAsString(this);
    }
    catch (JsonProcessingException e)
    {
      return super.toString();
    }
  }
}
