package com.vallalor.loom.lang.api.utils;

import com.vallalor.loom.common.FieldOrder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Applies a user's field order (a list of field ids) to an entity's fields.
 */
public final class FieldOrderUtils {
    private FieldOrderUtils() {
    }

    /**
     * The entity with its fields in the given order: fields named in the ordering come first, in
     * that order; the others follow in their current order. Ids that match no field are ignored.
     * Without an ordering the entity is returned as it is.
     */
    public static Entity orderEntityFields(Entity entity, FieldOrder fieldOrder) {
        if (fieldOrder == null || fieldOrder.getFieldOrdering() == null) {
            return entity;
        }
        Map<String, Map.Entry<String, LogicalField>> byId = new LinkedHashMap<>();
        for (Map.Entry<String, LogicalField> entry : entity.getFields().entrySet()) {
            byId.put(entry.getValue().getFieldId(), entry);
        }
        Map<String, LogicalField> ordered = new LinkedHashMap<>();
        for (String fieldId : fieldOrder.getFieldOrdering()) {
            Map.Entry<String, LogicalField> entry = byId.remove(fieldId);
            if (entry != null) {
                ordered.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, LogicalField> entry : byId.values()) {
            ordered.put(entry.getKey(), entry.getValue());
        }
        return entity.toBuilder().setFields(ordered).build();
    }
}
