package com.vallalor.loom.lang.api.model.providers;

import java.util.BitSet;

/**
 * The base abstract class for an access to the column of objects.
 */
public abstract class ObjectColumnProvider<T> extends AbstractColumnProvider {

  /**
   * Nullity stays in the inherited null map; subclasses only supply get.
   */
  public ObjectColumnProvider(String name, String type, int size, BitSet nullMap, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
  }

  /**
   * Returns the element at the specified position in this column.
   */
  public abstract T get(int index);
}
