/*
 * Request body meant for Jackson, carrying a script plus either inline column data, keyed at two
 * string levels, or a data path; data and dataPath are left out of the JSON when null, while
 * script is always written.
 */
package com.vallalor.loom.pythonSupport.requests;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabPyRequest {
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Map<String, Map<String, List<Object>>> data;
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String dataPath;
  private String script;

  public TabPyRequest() {
    // Starts as an empty map, so data is written as an empty object unless setData replaces it
    // with null.
    data = new HashMap<>();
  }

  public Map<String, Map<String, List<Object>>> getData() {
    return data;
  }

  public void setData(Map<String, Map<String, List<Object>>> data) {
    this.data = data;
  }

  public String getDataPath() {
    return dataPath;
  }

  public void setDataPath(final String dataPath) {
    this.dataPath = dataPath;
  }

  public String getScript() {
    return script;
  }

  public void setScript(String script) {
    this.script = script;
  }
}
