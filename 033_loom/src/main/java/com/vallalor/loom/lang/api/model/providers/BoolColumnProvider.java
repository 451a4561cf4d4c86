package com.vallalor.loom.lang.api.model.providers;

import java.util.BitSet;

/**
 * Stores a boolean column as a BitSet where a set bit means true.
 */
public class BoolColumnProvider extends AbstractColumnProvider {
  private final BitSet values;

  public BoolColumnProvider(String name, String type, int size, BitSet nullMap, boolean[] valueArray, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    values = new BitSet();

    // Only true entries set bits. The loop covers the whole array even if it is longer than size,
    // and any index with no set bit reads as false.
    for (int i = 0; i < valueArray.length; i++) {
      if (valueArray[i]) {
        values.set(i);
      }
    }
  }

  public BoolColumnProvider(String name, String type, int size, BitSet nullMap, BitSet values, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    this.values = values;
  }

  public boolean get(int index) {
    return values.get(index);
  }

  /**
   * Returns the internal bitset representation of boolean values.
   */
  public BitSet getValues() {
    return values;
  }

}
