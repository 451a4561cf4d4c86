package com.vallalor.loom.doc.fileformat.v2019_3_1;

import com.vallalor.loom.doc.fileformat.v1.LoadRelational;

/**
 * Input node that loads a relation of a published data source through the data source proxy.
 */
public class LoadSqlProxy extends LoadRelational {

  public LoadSqlProxy() {
    super();
  }

  /**
   * Copies an input node that loads a relation; the parameter objects are shared, not cloned.
   */
  public LoadSqlProxy(LoadRelational other) {
    super(other);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof LoadSqlProxy && super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
