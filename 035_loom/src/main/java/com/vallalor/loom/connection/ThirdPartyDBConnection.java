/*
 * Builds a physical model for writing to an arbitrary database by merging two attribute maps into
 * one connection named DatabaseOutput. The relation's table is taken from the merged tablename
 * attribute.
 */
package com.vallalor.loom.connection;

import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyDBConnection {
    private static final String DB_OUTPUT_NAME_LITERAL = "DatabaseOutput";

    public static PhysicalModel getConnectionForDBOutput(Map<String, String> attrsFromConnection, Map<String, String> supplementedAttrs) {
        ConnectionBuilder builder = Connection.builder()
                .setName(DB_OUTPUT_NAME_LITERAL)
                .setCaption(DB_OUTPUT_NAME_LITERAL);

        // Supplemented attributes override those from the connection
        Map<String, String> combinedAttrs = new HashMap<>();
        combinedAttrs.putAll(attrsFromConnection);
        // Applied second, so on a duplicate key this map's value is kept. For example, tablename A
        // from the connection and B supplemented yields B. Neither map may be null, because putAll
        // reads each of them.
        combinedAttrs.putAll(supplementedAttrs);

        for (Map.Entry<String, String> attrEntry: combinedAttrs.entrySet()) {
            builder.setConnectionAttribute(attrEntry.getKey(), attrEntry.getValue());
        }

        // Build the relation
        Relation relation =
                TableRelation.builder(DB_OUTPUT_NAME_LITERAL).setTable(combinedAttrs.get("tablename")).build();
        // The relation built above takes its table from the merged map, so when neither map has
        // tablename, setTable receives null.
        return new PhysicalModelBuilder()
                .setConnection(builder.build())
                .setRelation(relation).build();
    }
}
