/*
 * Adds nothing to BoolColumnProvider: the given value and null BitSets are kept by reference, so
 * get reads them directly.
 */
package com.vallalor.loom.lang.api.model.arrowProviders;

import com.vallalor.loom.lang.api.model.providers.BoolColumnProvider;

import java.util.BitSet;

public class ArrowBoolColumnProvider extends BoolColumnProvider {

  public ArrowBoolColumnProvider(String name, String type, int size, BitSet nullMap, BitSet values, int batchNumber) {
    super(name, type, size, nullMap, values, batchNumber);
  }

}
