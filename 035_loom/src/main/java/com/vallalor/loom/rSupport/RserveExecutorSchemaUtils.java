package com.vallalor.loom.rSupport;

import static com.vallalor.loom.rSupport.RserveExceptionConstants.INCORRECT_SCHEMA_OUTPUT;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.INPUT_SCHEMA;

import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.ColumnType;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.LoomDataSet;
import com.vallalor.loom.plugin.schema.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.RList;

/**
 * Static helpers to get the output schema of an R script from Rserve: the script's
 * {@code getOutputSchema()} (or {@code getOutputSchema(df)}, given the input as an empty data frame
 * SchemaDF) returns a data frame with one column per output field, whose one value is the type
 * named by {@code prep_string()}, {@code prep_int()}, ...
 */
class RserveExecutorSchemaUtils {
    private RserveExecutorSchemaUtils() {
    }

    private static final String SCHEMA_MISSING = UUID.randomUUID().toString();

    private static final String schemaRequestWrapper =
            "getOutputSchema <- function() {\n  return('" + SCHEMA_MISSING + "')\n}\n" +
            "prep_string <- function() {\n  return('" + ColumnType.STRING.getValue() + "')\n}\n" +
            "prep_bool <- function() {\n  return('" + ColumnType.BOOL.getValue() + "')\n}\n" +
            "prep_int <- function() {\n  return('" + ColumnType.INT.getValue() + "')\n}\n" +
            "prep_decimal <- function() {\n  return('" + ColumnType.DECIMAL.getValue() + "')\n}\n" +
            "prep_date <- function() {\n  return('" + ColumnType.DATE.getValue() + "')\n}\n" +
            "prep_datetime <- function() {\n  return('" + ColumnType.DATETIME.getValue() + "')\n}\n" +
            "%s\n" +
            "if (length(formals(getOutputSchema)) == 0) getOutputSchema() else getOutputSchema(SchemaDF)\n";

    static String getOutputSchemaScript(String script) {
        return String.format(schemaRequestWrapper, script);
    }

    /** The names of the input columns that hold whitespace, which R data frames can't carry as such. */
    static List<String> getColumnsWithWhitespaces(Set<Column> inputSchema) {
        return inputSchema.stream()
                .map(Column::getName)
                .filter(name -> name.chars().anyMatch(Character::isWhitespace))
                .collect(Collectors.toList());
    }

    /** An empty data set with the given columns, so the script sees the input's names and types. */
    static DataSet createDataSetFromSchema(Set<Column> inputSchema) {
        return new LoomDataSet(Collections.emptyList(), new ArrayList<>(inputSchema));
    }

    /**
     * Reads the schema data frame; null when the script defines no getOutputSchema.
     *
     * @throws RScriptException when the result is not a one-row data frame of type names
     */
    static Set<Column> parseSchemaResponse(REXP result) {
        try {
            if (result != null && result.isString() && result.length() == 1
                    && SCHEMA_MISSING.equals(result.asString())) {
                return null;
            }
            if (result == null || !result.isList()) {
                throw new RScriptException(INPUT_SCHEMA, INCORRECT_SCHEMA_OUTPUT);
            }
            RList columns = result.asList();
            Set<Column> outputSchema = new LinkedHashSet<>();
            for (int i = 0; i < columns.size(); i++) {
                String[] types = columns.at(i).asStrings();
                if (columns.names == null || types.length != 1) {
                    throw new RScriptException(INPUT_SCHEMA, INCORRECT_SCHEMA_OUTPUT);
                }
                outputSchema.add(new Column((String) columns.names.get(i), Schema.typeFromString(types[0])));
            }
            return outputSchema;
        } catch (REXPMismatchException e) {
            throw new RScriptException(INPUT_SCHEMA, INCORRECT_SCHEMA_OUTPUT);
        }
    }
}
