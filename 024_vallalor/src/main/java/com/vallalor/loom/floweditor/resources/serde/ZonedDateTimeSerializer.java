/*
 * Jackson serializer that writes each ZonedDateTime as a single JSON string.
 */
package com.vallalor.loom.floweditor.resources.serde;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a ZonedDateTime as an ISO-8601 string with its offset (e.g. 2020-01-02T03:04:05Z).
 */
public class ZonedDateTimeSerializer extends StdSerializer<ZonedDateTime> {

    public ZonedDateTimeSerializer() {
        super(ZonedDateTime.class);
    }

    @Override
    public void serialize(ZonedDateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // ISO_OFFSET_DATE_TIME writes the offset but not a region id, so a time at +02:00 becomes
        // 2020-01-02T03:04:05+02:00 and two zones with the same offset print alike.
        gen.writeString(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value));
    }
}
