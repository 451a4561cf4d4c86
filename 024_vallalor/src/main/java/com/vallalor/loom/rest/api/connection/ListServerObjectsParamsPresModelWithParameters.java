/*
 * Extends ListServerObjectsParamsPresModel so that connection attributes arrive as StringParameter
 * values under the JSON key connectionAttrs. It also resolves those values into plain strings for
 * a given ParameterScope.
 */
package com.vallalor.loom.rest.api.connection;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.nativeapi.presmodels.ListServerObjectsParamsPresModel;

import java.util.HashMap;
import java.util.Map;

public class ListServerObjectsParamsPresModelWithParameters extends ListServerObjectsParamsPresModel {

  /**
   * The field is public and annotated, so Jackson binds it directly. The getter below takes an
   * argument, so Jackson does not treat it as an accessor.
   */
  @JsonProperty("connectionAttrs")
  public HashMap<String, StringParameter> connectionAttributes;

  public HashMap<String, String> getConnectionAttributes(ParameterScope parameterScope) {
    HashMap<String, String> resolvedConnectionAttributes = new HashMap<>();
    for (Map.Entry<String, StringParameter> attributeEntry : connectionAttributes.entrySet()) {
      String resolvedAttributeValue = null;
      // A null parameter is kept as a null value rather than dereferenced, so an entry mapping
      // host to null yields host to null. The map itself must still be non-null.
      if (attributeEntry.getValue() != null) {
        resolvedAttributeValue = attributeEntry.getValue().getValue(parameterScope);
      }
      resolvedConnectionAttributes.put(attributeEntry.getKey(), resolvedAttributeValue);
    }

      return resolvedConnectionAttributes;
  }
}
