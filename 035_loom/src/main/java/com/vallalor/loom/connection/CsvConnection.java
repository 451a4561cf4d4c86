/*
 * Builds connection descriptions for CSV files in the textscan class. One is an output connection
 * for writing query results to a file, wrapped with a table relation into a physical model. The
 * other is a metadata connection that locates a file by directory and name. Both are assembled as
 * named attributes through the connection builder.
 */
package com.vallalor.loom.connection;

import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;

import java.io.File;

public class CsvConnection {

    public static final String CSV_CONN_CLASS = "textscan";

    private static final String CSV_OUTPUT_NAME_LITERAL = "csvOutput";

    private static final String CSV_NATIVE_API_NAME_LITERAL = "csvMetadata";

    /**
     * The relation's table [Extract].[Extract] matches the schema and tablename attributes set on
     * the output connection, so the model points at that single table.
     */
    public static PhysicalModel getConnectionForCsvFileOutput(String csvFilePath) {
        // Build the relation
        Relation relation =
                TableRelation.builder(CSV_OUTPUT_NAME_LITERAL).setTable("[Extract].[Extract]").build();
        return new PhysicalModelBuilder()
                .setConnection(getOutputConnection(csvFilePath))
                .setRelation(relation).build();
    }

    /**
     * The dbname attribute carries the target file path, and the output-to-csv-file flag marks
     * this connection as a file output; the name and caption match the relation's name.
     */
    public static Connection getOutputConnection(String csvFilePath) {
        ConnectionBuilder builder = Connection.builder()
                .setName(CSV_OUTPUT_NAME_LITERAL)
                .setCaption(CSV_OUTPUT_NAME_LITERAL)
                .setConnectionAttribute("class", CSV_CONN_CLASS)
                .setConnectionAttribute("dbname", csvFilePath)
                .setConnectionAttribute("schema", "Extract")
                .setConnectionAttribute("tablename", "Extract")
                .setConnectionAttribute("output-to-csv-file", "yes");

        return builder.build();
    }

    /**
     * Splits the file into its parent directory and bare name. For a path with no parent,
     * File.getParent returns null, and that null is passed as the directory value.
     */
    public static Connection getNativeApiConnection(File csvFilePath) {
        ConnectionBuilder builder = Connection.builder()
                .setName(CSV_NATIVE_API_NAME_LITERAL)
                .setCaption(CSV_NATIVE_API_NAME_LITERAL)
                .setConnectionAttribute("class", CSV_CONN_CLASS)
                .setConnectionAttribute("directory", csvFilePath.getParent())
                .setConnectionAttribute("filename", csvFilePath.getName());
        return builder.build();
    }
}
