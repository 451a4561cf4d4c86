package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the remap compilers.
 */
public final class RemapCompilerUtils {

  private RemapCompilerUtils() {
  }

  /**
   * A remap's values resolved in the parameter scope: each new value with the old values it replaces, in the node's
   * order. A null old value (the null value) stays null.
   */
  public static Map<String, List<String>> processValuesParam(Map<StringParameter, List<StringParameter>> values,
                                                             ParameterScope parameterScope) {
    Map<String, List<String>> resolved = new LinkedHashMap<>();
    if (values == null) {
      return resolved;
    }
    for (Map.Entry<StringParameter, List<StringParameter>> entry : values.entrySet()) {
      List<String> oldValues = new ArrayList<>();
      if (entry.getValue() != null) {
        for (StringParameter oldValue : entry.getValue()) {
          oldValues.add(oldValue == null ? null : oldValue.getValue(parameterScope));
        }
      }
      resolved.put(entry.getKey() == null ? null : entry.getKey().getValue(parameterScope), oldValues);
    }
    return resolved;
  }
}
