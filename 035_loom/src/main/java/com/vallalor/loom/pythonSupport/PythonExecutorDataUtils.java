/*
 * Builds the Python wrapper scripts that call a user function, and converts data in both
 * directions around that call. prepareInput turns a DataSet into a map from column name to value
 * list, with date and datetime values turned into ISO strings. parseOutput reverses this: it reads
 * a map of the same shape back into rows of a LoomDataSet. It builds each row with createRecord
 * and each cell with parseItem, which picks a type-specific parser. Missing columns, short columns
 * and values of the wrong type all raise PythonScriptException, with a message id from the Python
 * support bundle.
 */
package com.vallalor.loom.pythonSupport;

import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.ColumnType;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.LoomDataSet;
import com.vallalor.loom.plugin.utils.DateUtils;

import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;

/**
 * Set of static methods to support data retrieving by TabPy Executor.
 */
class PythonExecutorDataUtils {
    /**
     * The first %s receives the user script and the second receives the function name. The
     * function is called with _arg1 wrapped in a DataFrame. A DataFrame result is turned into a
     * dict with orient='list', which is a column name mapped to a list of values, the shape that
     * parseOutput reads; any other result is returned unchanged.
     */
    private static final String computeDataWrapper =
            "import pandas as pd\n" +
                    "%s\n" +
                    "execution_result = %s(pd.DataFrame(_arg1))\n" +
                    "return execution_result.to_dict(orient='list') if isinstance(execution_result, pd.DataFrame) else execution_result\n";

    /**
     * Unlike the plain wrapper, _arg1 is passed to the function unwrapped and the result is
     * returned without any dict conversion.
     */
    private static final String arrowComputeDataWrapper =
            "import pandas as pd\n" +
                    "%s\n" +
                    "execution_result = %s(_arg1)\n" +
                    "return execution_result\n";

    private PythonExecutorDataUtils() {

    }

    static String getComputeDataScript(String script, String functionName) {
        // The arguments fill the placeholders in order, so script "def f(df): return df" with
        // functionName "f" yields a call line of execution_result = f(pd.DataFrame(_arg1)).
        return String.format(computeDataWrapper, script, functionName);
    }

    static String getArrowComputeDataScript(String script, String functionName) {
        return String.format(arrowComputeDataWrapper, script, functionName);
    }

    /**
     * Converts data rows to data columns and apply data conversion.
     */
    static Map<String, List<Object>> prepareInput(DataSet inputData) {
        // Collectors.toMap throws IllegalStateException if two columns share a name, and the
        // resulting map does not keep the column order.
        return inputData.getColumns().stream()
                .collect(Collectors.toMap(Column::getName, col -> getDataColumn(inputData, col)));
    }

    /**
     * Converts data columns to result data. Parse results and build Data table.
     *
     * @param rawData - map that associate column name with data array
     */
    static DataSet parseOutput(List<Column> outputSchema, Map<String, List<Object>> rawData) {
        // An empty schema gives an empty dataset without looking at rawData at all.
        if (outputSchema.size() > 0) {
            // The row count comes from the first schema column alone. If it has 3 values and a
            // later column has 2, createRecord throws at index 2. Extra values in later columns
            // are ignored.
            final List<Object> firstColumn = rawData.get(outputSchema.get(0).getName());
            if (firstColumn == null) {
                throw new PythonScriptException("scriptResults", "UnableToRetrieveResultsForFields");
            }

            final List<List<Object>> result = new ArrayList<>(firstColumn.size());
            for (int i = 0; i < firstColumn.size(); i++) {
                result.add(createRecord(outputSchema, rawData, i));
            }

            return new LoomDataSet(result, outputSchema);
        }

        return new LoomDataSet(Collections.emptyList(), outputSchema);
    }

    private static List<Object> getDataColumn(DataSet dataSet, Column col) {
        final List<Object> rawData = dataSet.getColumnData(col);
        if (col.getType() == ColumnType.DATE) {
            // Dates and datetimes are passed to the script as ISO 8601 strings.
            return rawData.stream()
                    .map(DateUtils::toISODate)
                    .collect(Collectors.toList());
        } else if (col.getType() == ColumnType.DATETIME) {
            return rawData.stream()
                    .map(DateUtils::toISODateTime)
                    .collect(Collectors.toList());
        }

        // Columns of any other type are passed on as the list returned by getColumnData.
        return rawData;
    }

    private static List<Object> createRecord(List<Column> outputSchema, Map<String, List<Object>> rawData, int index) {
        final List<Object> result = new ArrayList<>(outputSchema.size());

        for (Column element : outputSchema) {
            final List<Object> column = rawData.get(element.getName());

            // A column absent from the script output, or too short for this row, fails with the
            // column name in the message.
            if ((column == null) || (column.size() <= index)) {
                throw new PythonScriptException("scriptResults", "UnableToRetrieveResultsForFields", element.getName());
            }

            result.add(parseItem(element, column.get(index)));
        }

        return result;
    }

    private static Object parseItem(Column schema, Object item) {
        // Each schema type pairs a parser with its own message id. The parser returns an empty
        // Optional on a type mismatch, which parse turns into an error.
        switch (schema.getType()) {
            case INT:
                return parse(item, "UnableToRetrieveInteger", schema.getName(), PythonExecutorDataUtils::tryParseAsLong);
            case DECIMAL:
                return parse(item, "UnableToRetrieveDouble", schema.getName(), PythonExecutorDataUtils::tryParseAsDecimal);
            case BOOL:
                return parse(item, "UnableToRetrieveBoolean", schema.getName(),
                        (v) -> parsedIfAssignable(v, boolean.class));
            case STRING:
                // STRING columns accept only String values; numbers are rejected rather than
                // converted.
                return parse(item, "UnableToRetrieveString", schema.getName(), (v -> tryParseAsString(v, null)));
            case DATE:
                // Date values must come back as strings, which DateUtils then parses. A
                // DateTimeParseException is turned into this column's error by parse.
                return parse(item, "UnableToRetrieveDate", schema.getName(), (v -> tryParseAsString(v, PythonExecutorDataUtils::parseDate)));
            case DATETIME:
                return parse(item, "UnableToRetrieveDateTime", schema.getName(), (v -> tryParseAsString(v, PythonExecutorDataUtils::parseDateTime)));
            default:
                throw new PythonScriptException("scriptResults", "UnableToRetrieveResultsForFields");
        }
    }

    private static Object parse(Object item, String error, String field, Function<Object, Optional<Object>> parser) {
        // null and NaN both become a null cell before any parser runs, so a NaN in an INT column
        // yields null rather than an error.
        if ((item == null) || isNaN(item)) {
            // NaN is treated as a missing value
            return null;
        }

        try {
            // An empty Optional means the value had the wrong type for the column and is reported
            // with the field name.
            return parser
                    .apply(item)
                    .orElseThrow(() -> new PythonScriptException("scriptResults", error, field));
        } catch (DateTimeParseException ex) {
            throw new PythonScriptException("scriptResults", error, field);
        }
    }

    private static boolean isNaN(Object value) {
        // Only Double values are checked, so a Float NaN reaches the parser.
        if (ClassUtils.isAssignable(value.getClass(), Double.class)) {
            return Double.isNaN((Double) value);
        }

        return false;
    }

    private static Object parseDateTime(String value) {
        return DateUtils.parse(value, DateUtils::dateTimeParser);
    }

    private static Object parseDate(String value) {
        return DateUtils.parse(value, DateUtils::dateParser);
    }

    private static Optional<Object> parsedIfAssignable(Object item, Class clazz) {
        // The third argument enables autoboxing, so a Boolean value is assignable to
        // boolean.class.
        if (ClassUtils.isAssignable(item.getClass(), clazz, true)) {
            return Optional.of(item);
        }
        return Optional.empty();
    }

    private static Optional<Object> tryParseAsString(Object item, Function<String, Object> parser) {
        if (ClassUtils.isAssignable(item.getClass(), String.class)) {
            // With a null parser the string itself is returned; otherwise the parsed date or
            // datetime object is returned.
            return Optional.of((parser == null) ? item : parser.apply((String) item));
        }
        return Optional.empty();
    }

    private static Optional<Object> tryParseAsDecimal(Object item) {
        if (ClassUtils.isAssignable(item.getClass(), Double.class)) {
            return Optional.of(item);
        }
        // Reached only for non-Double values, so only Long and Integer succeed here. For example,
        // Integer 3 becomes 3L and then 3.0.
        return tryParseAsLong(item).map(v -> (double) (Long) v);
    }

    /**
     * Integer values are widened to long. A Double is accepted only if it is whole and finite, so
     * 4.0 becomes 4L, while 4.5 or Infinity give an empty Optional. The isInfinite check is needed
     * because floor of infinity equals infinity.
     */
    private static Optional<Object> tryParseAsLong(Object item) {
        if (ClassUtils.isAssignable(item.getClass(), Long.class)) {
            return Optional.of(item);
        }
        if (ClassUtils.isAssignable(item.getClass(), Integer.class)) {
            return Optional.of(((Integer) item).longValue());
        }
        if (ClassUtils.isAssignable(item.getClass(), Double.class)) {
            final Double original = (Double) item;
            if ((original == Math.floor(original)) && !Double.isInfinite(original)) {
                return Optional.of(original.longValue());
            }
        }
        return Optional.empty();
    }
}
