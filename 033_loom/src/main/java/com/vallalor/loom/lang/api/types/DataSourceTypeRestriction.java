/*
 * A type restriction whose source is the datasource, built from one basic type or from a union.
 */
package com.vallalor.loom.lang.api.types;

/**
 * A type restriction whose source is the datasource.
 */
public class DataSourceTypeRestriction extends TypeRestriction {

  public DataSourceTypeRestriction(BasicType typeRequirement, SourceInfo sourceInfo) {
    // A single type is wrapped in a TypeUnion.
    super(new TypeUnion(typeRequirement), sourceInfo);
  }

  public DataSourceTypeRestriction(TypeUnion typeRequirement, SourceInfo sourceInfo) {
    super(typeRequirement, sourceInfo);
  }
}
