/*
 * Checks that a query relation whose SQL holds a <<Parameters...>> reference keeps that text
 * unchanged when written to JSON and read back, and is equal to the first object read. The
 * loader's shared ObjectMapper is used for both directions.
 */
package com.vallalor.loom.doc.fileformat.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.doc.LoomLoader;

import org.junit.jupiter.api.Test;

class RelationTest {
    @Test
    void savedQueryKeepsItsStoredText() throws Exception {
        String sql = "select * from orders where region = <<Parameters.ad441c88-2014-483a-810c-b92be6f3056b>>";
        Relation relation = LoomLoader.OBJECT_MAPPER.readValue(
                "{\"type\": \"query\", \"query\": \"" + sql + "\"}", Relation.class);

        String written = LoomLoader.OBJECT_MAPPER.writeValueAsString(relation);
        assertEquals(sql, LoomLoader.OBJECT_MAPPER.readTree(written).get("query").asText());
        assertEquals(relation, LoomLoader.OBJECT_MAPPER.readValue(written, Relation.class));
    }
}
