/*
 * Builds a Python script that asks the user script for its output schema, and parses the reply
 * into columns. The script first defines a default get_output_schema that returns a random marker,
 * plus prep_* helpers that each return a one-element list holding a type name. The user script is
 * then inserted, so any get_output_schema it defines replaces the default. A proxy function calls
 * get_output_schema with or without a DataFrame, depending on how many arguments it takes.
 * isSchemaMissing recognises the marker, and parseSchemaResponse turns a split-oriented DataFrame
 * reply into an ordered column set.
 */
package com.vallalor.loom.pythonSupport;

import com.fasterxml.jackson.databind.JsonNode;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.ColumnType;
import com.vallalor.loom.plugin.schema.Schema;
import com.vallalor.loom.pythonSupport.requests.SchemaResponse;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Set of static methods to support output schema retrieving by TabPy Executor.
 */
class PythonExecutorSchemaUtils {
    private PythonExecutorSchemaUtils() {

    }

    /**
     * A random value per class load, so a real schema result is unlikely to equal it by chance.
     */
    private static final String SCHEMA_MISSING = UUID.randomUUID().toString();
    /**
     * Hyphens are removed so the random suffix forms a valid Python identifier.
     */
    private static final String SCHEMA_PROXY = "get_output_schema_" + UUID.randomUUID().toString().replace("-", "");

    /**
     * The single %s is the user script. Because it follows the defaults, its own get_output_schema
     * definition takes precedence.
     */
    private static final String schemaRequestWrapper =
            "import pandas as pd\n" +
                    "def get_output_schema():\n" +
                    "\treturn '" + SCHEMA_MISSING + "'\n" +
                    "def prep_string():\n" +
                    "\treturn ['" + ColumnType.STRING.getValue() + "']\n" +
                    "def prep_bool():\n" +
                    "\treturn ['" + ColumnType.BOOL.getValue() + "']\n" +
                    "def prep_int():\n" +
                    "\treturn ['" + ColumnType.INT.getValue() + "']\n" +
                    "def prep_decimal():\n" +
                    "    return ['" + ColumnType.DECIMAL.getValue() + "']\n" +
                    "def prep_date():\n" +
                    "\treturn ['" + ColumnType.DATE.getValue() + "']\n" +
                    "def prep_datetime():\n" +
                    "\treturn ['" + ColumnType.DATETIME.getValue() + "']\n" +
                    "%s\n" +
                    "def " + SCHEMA_PROXY + "(df = pd.DataFrame()):\n" +
                    "    import inspect\n" +
                    "    if len(inspect.getfullargspec(get_output_schema).args) == 0:\n" +
                    "        return get_output_schema()\n" +
                    "    else:\n" +
                    "        return get_output_schema(df)\n" +
                    "result_schema_output = " + SCHEMA_PROXY + "(pd.DataFrame(_arg1))\n" +
                    "return result_schema_output.to_dict(orient='split') if isinstance(result_schema_output, pd.DataFrame) else result_schema_output";

    static String getOutputSchemaScript(String script) {
        return String.format(schemaRequestWrapper, script);
    }

    static boolean isSchemaMissing(JsonNode node) {
        return node.isTextual() && SCHEMA_MISSING.equals(node.asText());
    }

    static Set<Column> parseSchemaResponse(SchemaResponse schemaResponse) {
        // The reply must have column names and exactly one data row, with one type name per
        // column. For example, columns ["a","b"] need data [["int","string"]].
        if ((schemaResponse.getColumns() == null) ||
                (schemaResponse.getData() == null) ||
                (schemaResponse.getData().size() != 1) ||
                (schemaResponse.getData().get(0) == null) ||
                (schemaResponse.getData().get(0).size() != schemaResponse.getColumns().size())) {
            throw new PythonScriptException("inputSchema", "IncorrectSchemaOutput");
        }

        final List<String> types = schemaResponse.getData().get(0);
        final List<String> columns = schemaResponse.getColumns();
        // A LinkedHashSet keeps the columns in the order the script reported them.
        final Set<Column> outputSchema = new LinkedHashSet<>();
        for (int i = 0; i < columns.size(); i++) {
            final Column element = new Column(columns.get(i), Schema.typeFromString(types.get(i)));
            outputSchema.add(element);
        }

        return outputSchema;
    }
}
