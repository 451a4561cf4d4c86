/*
 * Builds a physical model for writing output to a JSON file through the
 * semistructpassivestore-direct class. The connection carries the file path as dbname together
 * with an output-to-json-file flag, and the relation reads the Extract table in the Extract
 * schema.
 */
package com.vallalor.loom.connection;

import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;

public class JsonConnection {
    private static final String JSON_OUTPUT_NAME_LITERAL = "jsonOutput";
    public static final String JSON_CONN_CLASS = "semistructpassivestore-direct";
    private static final String OUTPUT_TO_JSON_ATTR = "output-to-json-file";
    private static final String OUTPUT_SCHEMA_NAME = "Extract";
    private static final String OUTPUT_TABLE_NAME = "Extract";
    /**
     * Bracketed form of OUTPUT_SCHEMA_NAME and OUTPUT_TABLE_NAME. Keep all three in step so the
     * relation names the table the connection declares.
     */
    private static final String RELATION_TABLE_NAME = "[Extract].[Extract]";

    public static PhysicalModel getConnectionForJsonFileOutput(String jsonFilePath) {
        ConnectionBuilder connBuilder = Connection.builder()
                .setName(JSON_OUTPUT_NAME_LITERAL)
                .setCaption(JSON_OUTPUT_NAME_LITERAL)
                .setConnectionAttribute("class", JSON_CONN_CLASS)
                .setConnectionAttribute("dbname", jsonFilePath)
                .setConnectionAttribute("schema", OUTPUT_SCHEMA_NAME)
                .setConnectionAttribute("tablename", OUTPUT_TABLE_NAME)
                .setConnectionAttribute(OUTPUT_TO_JSON_ATTR, "yes");


        // The relation shares the connection's name, as in the other file output builders.
        Relation relation = TableRelation.builder(JSON_OUTPUT_NAME_LITERAL)
                .setTable(RELATION_TABLE_NAME)
                .build();

        return new PhysicalModelBuilder()
                .setConnection(connBuilder.build())
                .setRelation(relation)
                .build();
    }
}
