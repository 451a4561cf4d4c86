/*
 * Exposes an Arrow VarCharVector of text shapes as a SpatialColumnProvider and acts as its own
 * SpatialGetter. The parent gets a null getter, and getSpatialGetter returns this instance
 * instead.
 */
package com.vallalor.loom.lang.api.model.arrowProviders;

import com.vallalor.loom.lang.api.model.providers.SpatialColumnProvider;
import com.vallalor.loom.lang.api.model.types.Spatial;

import java.nio.ByteBuffer;
import java.util.BitSet;

import org.apache.arrow.vector.VarCharVector;

public class ArrowSpatialColumnProvider extends SpatialColumnProvider implements SpatialColumnProvider.SpatialGetter {

  VarCharVector vector;

  public ArrowSpatialColumnProvider(String name, String type, int size, BitSet nullMap, VarCharVector spatials,
      int batchNumber) {
    super(name, type, size, nullMap, (SpatialGetter) null, batchNumber);
    this.vector = spatials;
  }

  @Override
  public SpatialColumnProvider.SpatialGetter getSpatialGetter() {
    return this;
  }

  @Override
  public Spatial get(int index) {
    // Decodes the row's bytes with the platform default charset and builds a Spatial from the
    // text.
    String wkt = new String(vector.get(index));
    return new Spatial(wkt);
  }

  @Override
  public ByteBuffer getUnderlyingBuffer() {
    return vector.getDataBuffer().nioBuffer();
  }

}
