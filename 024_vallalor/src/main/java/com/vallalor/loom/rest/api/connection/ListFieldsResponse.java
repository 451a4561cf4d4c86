/*
 * Pairs a list of FieldParameter entries with a flag saying whether the resource exists; both
 * constructor arguments are stored unchanged and there are no setters.
 */
package com.vallalor.loom.rest.api.connection;

import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.List;

public class ListFieldsResponse {
  private List<FieldParameter> fields;
  private boolean resourceExists;

  public ListFieldsResponse(List<FieldParameter> fields, boolean resourceExists) {
    this.fields = fields;
    this.resourceExists = resourceExists;
  }

  public List<FieldParameter> getFields() {
    return fields;
  }

  public boolean isResourceExists() {
    return resourceExists;
  }
}
