package com.vallalor.loom.doc.fileformat.v1;

/**
 * Input node that loads a table or custom SQL query of a database connection.
 */
public class LoadSql extends LoadRelational {

  public LoadSql() {
    super();
  }

  /**
   * Copies an input node that loads a relation; the parameter objects are shared, not cloned.
   */
  public LoadSql(LoadRelational other) {
    super(other);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof LoadSql && super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
