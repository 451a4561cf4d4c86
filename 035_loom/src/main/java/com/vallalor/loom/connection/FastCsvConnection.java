/*
 * Builds a physical model for writing query output to a CSV file through the textscan class, with
 * the file path in dbname and the relation reading [Extract].[Extract]. It differs from the
 * regular CSV output in its connection name and in setting fast-output-to-csv-file rather than
 * output-to-csv-file.
 */
package com.vallalor.loom.connection;

import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;

public class FastCsvConnection {
    /**
     * Holds the same class value as CsvConnection.CSV_CONN_CLASS, but is private to this builder.
     */
    private static final String CSV_CONN_CLASS = "textscan";
    private static final String FAST_CSV_OUTPUT_NAME_LITERAL = "fastCsvOutput";

    public static PhysicalModel getConnectionForFastCsvFileOutput(String csvFilePath) {
        // Build the relation
        Relation relation =
                TableRelation.builder(FAST_CSV_OUTPUT_NAME_LITERAL).setTable("[Extract].[Extract]").build();
        return new PhysicalModelBuilder()
                .setConnection(getOutputConnection(csvFilePath))
                .setRelation(relation).build();
    }

    /**
     * Private, so callers only ever get this connection already paired with its relation through
     * getConnectionForFastCsvFileOutput.
     */
    private static Connection getOutputConnection(String csvFilePath) {
        ConnectionBuilder builder = Connection.builder()
                .setName(FAST_CSV_OUTPUT_NAME_LITERAL)
                .setCaption(FAST_CSV_OUTPUT_NAME_LITERAL)
                .setConnectionAttribute("class", CSV_CONN_CLASS)
                .setConnectionAttribute("dbname", csvFilePath)
                .setConnectionAttribute("schema", "Extract")
                .setConnectionAttribute("tablename", "Extract")
                .setConnectionAttribute("fast-output-to-csv-file", "yes");

        return builder.build();
    }
}
