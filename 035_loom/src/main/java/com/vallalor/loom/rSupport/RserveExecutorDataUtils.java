/*
 * Converts flow rows to R vectors and back. getComputeDataScript builds the text Rserve evaluates.
 * prepareInput turns each column into one typed R vector inside a data frame. parseOutput looks up
 * every schema column of the returned data frame and checks their lengths before building any row;
 * each cell then goes through readValue. The class keeps no state, and each failure surfaces as an
 * RScriptException that carries a section constant and a message constant, plus the column name
 * when a single value could not be read.
 */
package com.vallalor.loom.rSupport;

import static com.vallalor.loom.rSupport.RserveExceptionConstants.INCORRECT_EXECUTION_OUTPUT;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.INCORRECT_RESPONSE_COLUMNS_SHAPE;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.INPUT_DATA;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.SCRIPT_RESULTS;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_CREATE_DATA_FRAME;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_RETRIEVE_BOOLEAN;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_RETRIEVE_DATE;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_RETRIEVE_DATETIME;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_RETRIEVE_DOUBLE;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_RETRIEVE_INTEGER;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_RETRIEVE_RESULTS_FOR_FIELDS;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_RETRIEVE_STRING;

import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.LoomDataSet;
import com.vallalor.loom.plugin.utils.DateUtils;

import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPDouble;
import org.rosuda.REngine.REXPLogical;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REXPString;
import org.rosuda.REngine.RList;

/**
 * Static helpers to move data between flows and Rserve: the input rows go to R as the input data frame
 * that RserveExecutor assigns (numbers as doubles, booleans as logicals, text, dates and datetimes as ISO 8601 text,
 * nulls as NA); the script's function returns a data frame whose columns are read by the names of
 * the output schema.
 */
class RserveExecutorDataUtils {
    /**
     * The script text comes first, then a line calling the named function on TableauDF, so the
     * evaluation ends with that call's result.
     */
    private static final String computeDataWrapper = "%s\n%s(TableauDF)\n";

    private RserveExecutorDataUtils() {
    }

    /**
     * For example, script "f <- function(df) df" and name "f" give "f <- function(df)
     * df\nf(TableauDF)\n".
     */
    static String getComputeDataScript(String script, String functionName) {
        return String.format(computeDataWrapper, script, functionName);
    }

    /** The data set as an R data frame. */
    static REXP prepareInput(DataSet inputData) {
        // The data frame's columns follow the data set's column order and are keyed by each
        // column's name.
        List<Column> columns = inputData.getColumns();
        RList frame = new RList();
        for (Column column : columns) {
            frame.put(column.getName(), toVector(column, inputData.getColumnData(column)));
        }
        try {
            return REXP.createDataFrame(frame);
        } catch (REXPMismatchException e) {
            throw new RScriptException(INPUT_DATA, UNABLE_TO_CREATE_DATA_FRAME);
        }
    }

    /**
     * Builds one R vector per column, as long as its value list. INT and DECIMAL share the double
     * branch, BOOL uses logical bytes, and every other type, dates included, falls to text.
     */
    private static REXP toVector(Column column, List<Object> values) {
        int size = values.size();
        switch (column.getType()) {
            case INT:
            case DECIMAL: {
                double[] doubles = new double[size];
                for (int i = 0; i < size; i++) {
                    Object value = values.get(i);
                    // Non-null values must be Numbers, or the cast throws ClassCastException,
                    // which is not caught here. A null becomes R's NA double, so [1, null, 2.5]
                    // gives c(1, NA, 2.5).
                    doubles[i] = value == null ? REXPDouble.NA : ((Number) value).doubleValue();
                }
                return new REXPDouble(doubles);
            }
            case BOOL: {
                byte[] logicals = new byte[size];
                for (int i = 0; i < size; i++) {
                    Object value = values.get(i);
                    // Maps three states: null to NA, Boolean true to TRUE and false to FALSE. A
                    // non-Boolean value fails the cast.
                    logicals[i] = value == null ? REXPLogical.NA
                            : ((Boolean) value ? REXPLogical.TRUE : REXPLogical.FALSE);
                }
                return new REXPLogical(logicals);
            }
            default: {
                String[] strings = new String[size];
                for (int i = 0; i < size; i++) {
                    Object value = values.get(i);
                    if (value == null) {
                        // A null entry is how REXPString holds NA.
                        strings[i] = null;
                    } else if (column.getType() == com.vallalor.loom.plugin.schema.ColumnType.DATE) {
                        // DATE and DATETIME go through DateUtils to ISO text. Other types, STRING
                        // included, use toString.
                        strings[i] = DateUtils.toISODate(value);
                    } else if (column.getType() == com.vallalor.loom.plugin.schema.ColumnType.DATETIME) {
                        strings[i] = DateUtils.toISODateTime(value);
                    } else {
                        strings[i] = value.toString();
                    }
                }
                return new REXPString(strings);
            }
        }
    }

    /**
     * Reads the script's data frame into rows of the output schema.
     *
     * @throws RScriptException when the result is no data frame, lacks a column, its columns differ
     *                          in length or a value can't be read as its column's type
     */
    static DataSet parseOutput(List<Column> outputSchema, REXP result) {
        // A data frame arrives as a list, so a null or non-list result means the function returned
        // something else.
        if (result == null || !result.isList()) {
            throw new RScriptException(SCRIPT_RESULTS, INCORRECT_EXECUTION_OUTPUT);
        }
        List<REXP> columns = new ArrayList<>();
        // -1 means no column has been read yet. The first column fixes the row count and each
        // later one must match, so schema [a, b] with a of length 3 and b of length 2 fails at b.
        int rows = -1;
        try {
            RList frame = result.asList();
            for (Column column : outputSchema) {
                // Lookup by name ignores the frame's column order and any extra columns the script
                // returns. A missing name yields null.
                REXP vector = frame.at(column.getName());
                if (vector == null) {
                    throw new RScriptException(SCRIPT_RESULTS, UNABLE_TO_RETRIEVE_RESULTS_FOR_FIELDS, column.getName());
                }
                if (rows >= 0 && vector.length() != rows) {
                    throw new RScriptException(SCRIPT_RESULTS, INCORRECT_RESPONSE_COLUMNS_SHAPE);
                }
                rows = vector.length();
                columns.add(vector);
            }
        } catch (REXPMismatchException e) {
            throw new RScriptException(SCRIPT_RESULTS, INCORRECT_EXECUTION_OUTPUT);
        }
        List<List<Object>> data = new ArrayList<>();
        // Math.max covers an empty schema, where rows stays -1 and the result has no rows.
        for (int row = 0; row < Math.max(rows, 0); row++) {
            List<Object> record = new ArrayList<>(outputSchema.size());
            for (int i = 0; i < outputSchema.size(); i++) {
                // Values are read row by row, so the first unreadable cell in row order decides
                // which error is raised.
                record.add(readValue(outputSchema.get(i), columns.get(i), row));
            }
            data.add(record);
        }
        return new LoomDataSet(data, outputSchema);
    }

    private static Object readValue(Column column, REXP vector, int row) {
        // error starts as the string message and is narrowed per type before conversion, so the
        // catch below reports the message of the type that failed.
        String error = UNABLE_TO_RETRIEVE_STRING;
        try {
            // NA is checked first for every type, so a missing value becomes null before any
            // conversion.
            if (vector.isNA()[row]) {
                return null;
            }
            switch (column.getType()) {
                case INT: {
                    error = UNABLE_TO_RETRIEVE_INTEGER;
                    double value = vector.asDoubles()[row];
                    // Only whole, finite doubles pass. 3.0 becomes 3L, 2.5 fails because floor
                    // gives 2.0, and NaN fails because it never equals itself.
                    if (value != Math.floor(value) || Double.isInfinite(value)) {
                        throw new RScriptException(SCRIPT_RESULTS, error, column.getName());
                    }
                    return (long) value;
                }
                case DECIMAL:
                    error = UNABLE_TO_RETRIEVE_DOUBLE;
                    return vector.asDoubles()[row];
                case BOOL:
                    error = UNABLE_TO_RETRIEVE_BOOLEAN;
                    // A non-logical vector is rejected rather than coerced, so a numeric 1 does
                    // not count as a boolean here.
                    if (!vector.isLogical()) {
                        throw new RScriptException(SCRIPT_RESULTS, error, column.getName());
                    }
                    return ((REXPLogical) vector).isTRUE()[row];
                case DATE:
                    error = UNABLE_TO_RETRIEVE_DATE;
                    // Dates come back as text. A parse failure raises DateTimeParseException,
                    // which is caught below.
                    return DateUtils.parse(vector.asStrings()[row], DateUtils::dateParser);
                case DATETIME:
                    error = UNABLE_TO_RETRIEVE_DATETIME;
                    return DateUtils.parse(vector.asStrings()[row], DateUtils::dateTimeParser);
                default:
                    // Other types take the R value as text through asStrings.
                    return vector.asStrings()[row];
            }
        } catch (REXPMismatchException | DateTimeParseException e) {
            throw new RScriptException(SCRIPT_RESULTS, error, column.getName());
        }
    }
}
