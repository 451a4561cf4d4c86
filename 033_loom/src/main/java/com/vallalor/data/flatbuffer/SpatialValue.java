// Accessors for table SpatialValue of src/main/fbs/columnset.fbs, written in the style flatc --java generates.
package com.vallalor.data.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class SpatialValue extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public SpatialValue __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * It returns null when no shapeType was written, so callers must handle a missing value.
   */
  public String shapeType() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer shapeTypeAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  /**
   * It opens the table itself, so the shapeType string must already exist from
   * builder.createString.
   */
  public static int createSpatialValue(FlatBufferBuilder builder, int shapeTypeOffset) {
    builder.startTable(1);
    SpatialValue.addShapeType(builder, shapeTypeOffset);
    return SpatialValue.endSpatialValue(builder);
  }

  public static void addShapeType(FlatBufferBuilder builder, int shapeTypeOffset) { builder.addOffset(0, shapeTypeOffset, 0); }
  public static int endSpatialValue(FlatBufferBuilder builder) { int o = builder.endTable(); return o; }
}
