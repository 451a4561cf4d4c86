/*
 * Exposes an Arrow VarCharVector as a StringColumnProvider that acts as its own StringGetter,
 * decoding each row from the vector as UTF-8.
 */
package com.vallalor.loom.lang.api.model.arrowProviders;

import com.vallalor.loom.lang.api.model.providers.StringColumnProvider;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

import org.apache.arrow.vector.VarCharVector;

public class ArrowStringColumnProvider extends StringColumnProvider implements StringColumnProvider.StringGetter {

  VarCharVector vector;

  public ArrowStringColumnProvider(String name, String type, int size, BitSet nullMap, VarCharVector values,
      int batchNumber) {
    // The one-element array satisfies the parent constructor. Rows are read through get and
    // getStringGetter, which both use the vector.
    super(name, type, size, nullMap, new String[1], batchNumber);
    this.vector = values;
  }

  @Override
  public String get(int i) {
    return new String(vector.get(i), StandardCharsets.UTF_8);
  }

  @Override
  public ByteBuffer getUnderlyingBuffer() {
    return vector.getDataBuffer().nioBuffer();
  }

  @Override
  public StringColumnProvider.StringGetter getStringGetter() {
    return this;
  }

}
