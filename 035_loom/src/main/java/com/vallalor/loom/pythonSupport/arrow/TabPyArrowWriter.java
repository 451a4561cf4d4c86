package com.vallalor.loom.pythonSupport.arrow;

import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.utils.DateUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.arrow.flight.AsyncPutListener;
import org.apache.arrow.flight.FlightClient;
import org.apache.arrow.flight.FlightDescriptor;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.Schema;
import org.apache.arrow.vector.util.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Streams DataSets to an Arrow Flight server as record batches over one put stream. The first
 * write fixes the schema, and later writes reuse the same vectors.
 */
public class TabPyArrowWriter implements AutoCloseable {
  private static final Logger logger = LoggerFactory.getLogger(TabPyArrowWriter.class);
  private final String dataPath;
  private final Map<String, String> metadata;

  private boolean initialized;
  private List<Field> fields;
  private VectorSchemaRoot vectorSchemaRoot;
  private FlightClient.ClientStreamListener listener;
  BufferAllocator bufferAllocator;
  FlightClient flightClient;

  public TabPyArrowWriter(final String dataPath, final Map<String, String> metadata, FlightClient client) {
    this.dataPath = dataPath;
    this.metadata = metadata;
    this.flightClient = client;
  }

  /**
   * Inserts data from the provided {@link DataSet} into the {@link VectorSchemaRoot}. This may be called multiple
   * times in order to write multiple times to the same {@link VectorSchemaRoot}; the vectors are reset between
   * the writes.
   */
  public TabPyArrowWriter write(final DataSet inputDataSet) throws IllegalStateException, IOException {
    // The first DataSet sets the schema. Later DataSets are written into it by column position, so
    // they must keep the same column order and types.
    if (!initialized) {
      initialize(inputDataSet);
    } else {
      resetForNewBatch();
    }
    writeInternal(inputDataSet);
    return this;
  }

  /**
   * Clean up any resources we're using
   */
  @Override
  public void close() {
    // completed() ends the put stream. Both listener steps are skipped when write was never
    // called.
    if (listener != null) {
      listener.completed();
    }

    // getResult() waits for the server's answer to the finished stream, so it has to follow
    // completed().
    try {
      if (listener != null) {
        listener.getResult();
      }
    } finally {
      // The root's buffers belong to bufferAllocator, so the root is closed before the allocator is.
      if (vectorSchemaRoot != null) {
        vectorSchemaRoot.close();
      }

      try {
        if (flightClient != null) {
          flightClient.close();
        }
      } catch (InterruptedException e) {
        logger.error("Failed to close TabPyArrowWriter", e);
        e.printStackTrace();
      }

      if (bufferAllocator != null) {
        bufferAllocator.close();
      }
    }

  }

  /**
   * Called exactly once to set up variables that are used for future write operations.
   */
  private void initialize(final DataSet initialData) {
    fields = FieldListBuilder.builder().withColumns(initialData.getColumns()).build();
    Schema schema = new Schema(fields, metadata);
    // Each writer owns its own root allocator, which is released last in close().
    bufferAllocator = new RootAllocator();
    vectorSchemaRoot = VectorSchemaRoot.create(schema, bufferAllocator);
    // allocateNew only sets the starting capacity; the setSafe setters grow a vector beyond it.
    for (int fldIdx = 0; fldIdx < fields.size(); fldIdx++) {
      vectorSchemaRoot.getVector(fldIdx).allocateNew();
    }

    // startPut sends the schema of vectorSchemaRoot. Each later putNext sends the root's current
    // contents as one batch.
    listener = flightClient
        .startPut(FlightDescriptor.path(dataPath), vectorSchemaRoot, new AsyncPutListener());

    initialized = true;
  }

  /**
   * Writes `dataSet` into the vectors of {@link TabPyArrowWriter#vectorSchemaRoot}
   * and sends them as a batch.
   */
  private void writeInternal(final DataSet dataSet) {
    int rowCount = dataSet.rowCount();
    // fldIdx indexes both the DataSet columns and the schema fields, so the two lists must line up
    // one to one.
    for (int fldIdx = 0; fldIdx < dataSet.getColumns().size(); fldIdx++) {
      final Column column = dataSet.getColumns().get(fldIdx);
      List<Object> columnData = dataSet.getColumnData(column);

      Field field = vectorSchemaRoot.getSchema().getFields().get(fldIdx);
      FieldVector fieldVector = vectorSchemaRoot.getVector(fldIdx);
      try {
        switch (column.getType()) {
          case INT:
            // The schema field's bit width picks the vector type. The values must then be Integer
            // for 32 or Long for 64, or the cast throws ClassCastException.
            int bitWidth = ((ArrowType.Int) field.getType()).getBitWidth();
            if (bitWidth == 32) {
              setWithConverter(rowCount, columnData, (IntVector) fieldVector, IntVector::setSafe, o -> (Integer)o);
            } else if (bitWidth == 64) {
              setWithConverter(rowCount, columnData, (BigIntVector) fieldVector, BigIntVector::setSafe, o -> (Long)o);
            } else {
              logger.error("writeInternal: unsupported integer bitWidth={}",bitWidth);
              throw new UnsupportedOperationException("unsupported bitWidth=" + bitWidth);
            }
            break;
          case STRING:
            setWithConverter(rowCount, columnData, (VarCharVector) fieldVector, VarCharVector::setSafe,
                    o -> new Text(o.toString()));
            break;
          case BOOL:
            // Only Boolean.TRUE becomes 1. Boolean.FALSE and any non-Boolean value become 0, while
            // null is already stored as a null slot.
            setWithConverter(rowCount, columnData, (BitVector) fieldVector, BitVector::setSafe,
                    o -> (Boolean.TRUE.equals(o) ? 1 : 0) );
            break;
          case DECIMAL:
            setWithConverter(rowCount, columnData, (Float8Vector) fieldVector, Float8Vector::setSafe,
                    o -> (Double) o);
            break;
          case DATE:
            setWithConverter(rowCount, columnData, (VarCharVector) fieldVector, VarCharVector::setSafe,
                    o -> new Text(DateUtils.toISODate(o)));
            break;
          case DATETIME:
            setWithConverter(rowCount, columnData, (VarCharVector) fieldVector, VarCharVector::setSafe,
                    o -> new Text(DateUtils.toISODateTime(o)));
            break;
          default:
            logger.error("writeInternal: unsupported column type={}",field.getType().getTypeID());
            throw new UnsupportedOperationException("found unknown type=" + field.getType().getTypeID());
        }
      } catch (Exception e) {
        // Only the exception class name is logged, and the same exception is rethrown unchanged.
        logger.error("writeInternal: conversion failed with {}", e.getClass().getName());
        throw e;
      }
    }

    // Updates the row count for all vectors in the vectorSchemaRoot
    setValueCountForNewBatch(rowCount);
    // An empty DataSet sends no batch, but its vectors have still been reset and counted to zero.
    if (rowCount > 0) {
      // Transmits a batch over the connection.
      listener.putNext();
    }
  }

  /**
   * Resets all of the FieldVectors created in {@link TabPyArrowWriter#initialize(DataSet)}.
   */
  private void resetForNewBatch() {
    // reset keeps the allocated buffers but clears values and validity, so the next batch fills
    // from index 0.
    for (int fldIdx = 0; fldIdx < fields.size(); fldIdx++) {
      FieldVector fieldVector = vectorSchemaRoot.getVector(fldIdx);
      fieldVector.reset();
    }
  }

  /**
   * Sets the number of records in the provided batch for ALL vectors on the
   * {@link TabPyArrowWriter#vectorSchemaRoot}.
   *
   * @param numRecordsInBatch The number of records in the batch.
   */
  private void setValueCountForNewBatch(int numRecordsInBatch) {
    for (int fldIdx = 0; fldIdx < fields.size(); fldIdx++) {
      FieldVector fieldVector = vectorSchemaRoot.getVector(fldIdx);
      fieldVector.setValueCount(numRecordsInBatch);
    }

    vectorSchemaRoot.setRowCount(numRecordsInBatch);
  }

  /**
   * Sets a column in an arrow vector from an Object column, using `converter`
   * to convert each `from` object to `U`, the argument type of `setter`.
   *
   * @param rowCount Size of the collection.
   * @param from     Where to pull the data from.
   * @param to       The {@link FieldVector} that receives the values from `from`.
   * @param setter   Which {@link VectorSetter} is used to store the element `U` in `to`.
   * @param converter Converts a raw {@link Object} from `from` to a value
   *                  usable by `setter`.
   * @param <T>       Vector type.
   * @param <U>       Element type accepted by `setter`.
   */
  private static <T extends FieldVector, U> void setWithConverter(
      final int rowCount, final List<Object> from, final T to,
      final TabPyArrowWriter.VectorSetter<T, U> setter, final Function<Object, U> converter) {
    // rowCount, not from.size(), bounds the loop, so from needs at least rowCount entries. Null
    // elements become null slots and never reach the converter.
    for (int i = 0; i < rowCount; i++) {
      Object value = from.get(i);
      if (value == null) {
        to.setNull(i);
      } else {
        setter.set(to, i, converter.apply(value));
      }
    }
  }

  /**
   * Matches the shape of Arrow's setSafe(vector, index, value) overloads, so method references
   * like IntVector::setSafe fit it.
   */
  interface VectorSetter<T extends FieldVector, U> {
    /**
     * Sets an element in a FieldVector.
     *
     * @param vector The vector to set.
     * @param index  The index in the vector.
     * @param value  The input value that needs to be inserted.
     */
    void set(T vector, int index, U value);
  }
}
