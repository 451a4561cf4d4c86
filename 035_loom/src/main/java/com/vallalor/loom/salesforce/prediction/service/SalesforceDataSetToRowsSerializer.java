/*
 * Writes a data set as a JSON array with one inner array per row, with values in column order.
 * Nulls become JSON null, date and date-time values become formatted strings, and all other values
 * go to Jackson's serializer for their runtime class.
 */
package com.vallalor.loom.salesforce.prediction.service;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.utils.DateUtils;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.List;

/**
 * Serializes input {@link DataSet} into a JSON array of arrays of objects.
 */
class SalesforceDataSetToRowsSerializer extends StdSerializer<DataSet> {
  /**
   * Formats an ISO local date-time followed by the zone's offset id, such as Z for UTC; the zone
   * itself is supplied at format time.
   */
  private static final DateTimeFormatter FORMATTER =
          new DateTimeFormatterBuilder()
                  .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                  .optionalStart()
                  .appendOffsetId()
                  .optionalStart()
                  .toFormatter();

  public SalesforceDataSetToRowsSerializer() {
    super(DataSet.class);
  }

  @Override
  public void serialize(DataSet value, JsonGenerator gen, SerializerProvider provider) throws IOException {
    List<Column> columns = value.getColumns();

    int rowCount = value.rowCount();
    gen.writeStartArray(rowCount);
    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      gen.writeStartArray(columns.size());
      List<Object> row = value.getRowData(rowIndex);
      for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
        Object rawValue = row.get(columnIndex);
        // Nulls are handled before the type switch, so the Long cast below never sees null; a date
        // value stored as anything but Long would fail the cast.
        if (rawValue == null) {
          gen.writeNull();
        } else {
          Column currentColumn = columns.get(columnIndex);
          // DATE and DATETIME values are epoch milliseconds; write them as formatted strings instead of numbers
          switch (currentColumn.getType()) {
            case DATE:
            case DATETIME:
              String serialized = FORMATTER
                      .withZone(DateUtils.DEFAULT_ZONE)
                      .format(Instant.ofEpochMilli((Long) rawValue));
              gen.writeString(serialized);
              break;
            default:
              // Looks up the serializer by runtime class, so strings, numbers and booleans are
              // written as Jackson normally writes them.
              provider.findValueSerializer(rawValue.getClass()).serialize(rawValue, gen, provider);
              break;
          }
        }
      }
      gen.writeEndArray();
    }
    gen.writeEndArray();
  }
}
