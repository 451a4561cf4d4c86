// Accessors for table WString of src/main/fbs/columnset.fbs, written in the style flatc --java generates.
package com.vallalor.data.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class WString extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public WString __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * The & 0xFF gives an unsigned value from 0 to 255, so a stored byte of -1 reads back as 255.
   */
  public int data(int j) { int o = __offset(4); return o != 0 ? bb.get(__vector(o) + j * 1) & 0xFF : 0; }
  public int dataLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public ByteBuffer dataAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  public static int createWString(FlatBufferBuilder builder, int dataOffset) {
    builder.startTable(1);
    WString.addData(builder, dataOffset);
    return WString.endWString(builder);
  }

  public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(0, dataOffset, 0); }
  /**
   * createByteVector copies the whole array in one step, so no reversed add loop is needed here.
   */
  public static int createDataVector(FlatBufferBuilder builder, byte[] data) { return builder.createByteVector(data); }
  public static int endWString(FlatBufferBuilder builder) { int o = builder.endTable(); return o; }
}
