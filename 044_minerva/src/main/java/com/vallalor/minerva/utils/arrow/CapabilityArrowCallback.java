/*
 * Collects name-to-flag pairs from the Arrow record batches that ArrowReader passes to process,
 * one call per batch, into one map that keeps growing across batches and is returned live by
 * getCapabilities.
 */
package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.utils.NextResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;

public class CapabilityArrowCallback implements NextResultCallback<VectorSchemaRoot> {
    private final Map<String, Boolean> map;

    public CapabilityArrowCallback() {
        map = new HashMap<>();
    }

    public Map<String, Boolean> getCapabilities() {
        return map;
    }

    @Override
    public void process(VectorSchemaRoot data) {
        FieldVector colCapability = data.getVector("CAPABILITY");
        FieldVector colValue = data.getVector("VALUE");
        int rowCount = data.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            String key = ArrowReader.getString(colCapability, i);
            Boolean value = ArrowReader.getBoolean(colValue, i);
            // A repeated CAPABILITY name overwrites the earlier flag, so the last row seen wins,
            // even across batches.
            map.put(key, value);
        }
    }
}
