package com.landetia.ltg.common.calc.grid;

import com.landetia.ds.ltg.util.Utils;
import com.landetia.ltg.common.calc.util.AsciSerializable;

import java.io.PrintWriter;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.immutables.value.Value;

/**
 * Generic data attributes like creation time, etc.
 * <p>
 * Serialized as a {@code METADATA} header line followed by one {@code key,value} line per entry.
 */
@Value.Immutable
public interface GridMetadata extends AsciSerializable {
    String HEADER_METADATA = "METADATA";

    Map<String, String> getData();

    @Override
    default void serialize(@NotNull PrintWriter writer) {
        Utils.printf(writer, "%s\n", HEADER_METADATA);
        // Pairs are written as-is, one per line, in the map's iteration order. A key containing a
        // comma or either part containing a newline would not split back into one pair.
        for (Map.Entry<String, String> headerEntry : getData().entrySet()) {
            Utils.printf(writer, "%s,%s\n", headerEntry.getKey(), headerEntry.getValue());
        }
    }
}
