package com.vallalor.loom.lang.api.model.providers;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.lang.api.types.BasicType;

import java.util.BitSet;

/**
 * The base Column data abstraction. Supports "list-like" access, including tracking if a row is null
 * and shrinking or resetting the visible size. Reference counting is provided to ensure that the
 * underlying data buffers can be released once all interested parties are finished.
 */
public abstract class AbstractColumnProvider {
  private final String name;
  private final String type;
  private final BasicType basicType;
  private final BitSet nullMap;
  private final int batchNumber;
  private final int totalSize;
  private int size;
  private int refCount;

  /**
   * size and totalSize start equal. The type string is mapped to a BasicType once, here.
   */
  public AbstractColumnProvider(String name, String type, int size, BitSet nullMap, int batchNumber) {
    this.refCount = 0;
    this.name = name;
    this.type = type;
    this.size = size;
    this.nullMap = nullMap;
    this.batchNumber = batchNumber;
    totalSize = size;
    this.basicType = BasicType.fromLoomType(type);
  }

  /**
   * Restores the visible size after removeLast calls have shrunk it.
   */
  public final void start() {
    size = totalSize;
  }

  public final int getSize() {
    return size;
  }

  /**
   * Checks the full null map and is not bounded by the current visible size.
   */
  public final boolean isNull(int index) {
    return nullMap.get(index);
  }

  public final String getName() {
    return name;
  }

  public final String getType() {
    return type;
  }

  public final BasicType getBasicType() {
    return basicType;
  }

  public final int getBatchNumber() {
    return this.batchNumber;
  }

  /**
   * Remove the last element from the column provider.
   *
   * @return The size of the column provider before the element has been removed.
   */
  public final int removeLast() {
    // Post-decrement: from size 5 this returns 5 and leaves 4. Nothing stops size going below
    // zero.
    return size--;
  }

  /**
   * Add a reference to this provider. Call when passing it to a consumer etc.
   *
   * @return The reference count before the reference has been added
   */
  public final int addRef() {
    // Post-increment, so the first call returns 0.
    return refCount++;
  }

  public final int decRef() {
    // Pre-decrement, so a result of 0 means the last reference was released.
    return --refCount;
  }

  @VisibleForTesting
  public final int getRefCount() {
    return refCount;
  }

  public final BitSet getNullMap() {
    return nullMap;
  }
}
