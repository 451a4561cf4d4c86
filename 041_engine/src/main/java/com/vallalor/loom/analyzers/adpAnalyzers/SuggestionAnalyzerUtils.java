/*
 * A null field list yields an empty list. Each name is checked against every schema column; the
 * break adds it at most once per occurrence in the input, so a name given twice appears twice.
 */
package com.vallalor.loom.analyzers.adpAnalyzers;

import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAnalyzerUtils {
    private SuggestionAnalyzerUtils() {
    }

    /** The given fields that the schema holds and that are not spatial, in the given order. */
    public static List<String> getFieldsInSchemaWithoutSpatial(List<String> fields, Schema schema) {
        List<String> result = new ArrayList<>();
        if (fields == null) {
            return result;
        }
        for (String name : fields) {
            for (OutputField field : schema.columnSchema) {
                if (field.name.equals(name) && !"spatial".equals(field.datatype)) {
                    result.add(name);
                    break;
                }
            }
        }
        return result;
    }
}
