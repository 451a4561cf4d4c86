/*
 * Turns JDBC rows into ResultBatch messages. typeOf maps a JDBC column type to a type name, and
 * code maps that name to a column code. batch reads up to the requested number of rows into one
 * ResultColumn builder per column, and add stores each value with a null flag.
 */
package com.vallalor.stubs.minerva;

import com.vallalor.minerva.protobuf.ResultBatch;
import com.vallalor.minerva.protobuf.ResultColumn;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneOffset;
import java.util.List;

/**
 * Part of the Minerva data service stand-in: query rows as result batches (one column of values a
 * field, with its null flags) and the type names of SQL column types.
 */
final class Results {
    private Results() {
    }

    /** The AQL type name of a JDBC column type. */
    static String typeOf(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                return TextFiles.INTEGER;
            case Types.DOUBLE: case Types.REAL: case Types.FLOAT: case Types.NUMERIC: case Types.DECIMAL:
                return TextFiles.REAL;
            case Types.BOOLEAN: case Types.BIT:
                return TextFiles.BOOLEAN;
            case Types.DATE:
                return TextFiles.DATE;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return TextFiles.DATETIME;
            default:
                return TextFiles.STRING;
        }
    }

    /** The result column code of a type name: 1 bool, 2 integer, 3 real, 4 string, 6 datetime, 7 date. */
    static int code(String type) {
        switch (type) {
            case TextFiles.BOOLEAN: return 1;
            case TextFiles.INTEGER: return 2;
            case TextFiles.REAL: return 3;
            case TextFiles.DATETIME: return 6;
            case TextFiles.DATE: return 7;
            default: return 4;
        }
    }

    /** Up to rows rows of the result set as one batch; an empty batch when none are left. */
    static ResultBatch batch(ResultSet rs, List<String> names, List<String> types, int rows) throws SQLException {
        ResultColumn.Builder[] columns = new ResultColumn.Builder[types.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = ResultColumn.newBuilder().setDataType(code(types.get(i)));
        }
        for (int n = 0; n < rows && rs.next(); n++) {
            for (int i = 0; i < columns.length; i++) {
                add(columns[i], rs, i + 1);
            }
        }
        ResultBatch.Builder batch = ResultBatch.newBuilder().addAllNames(names);
        if (columns.length > 0 && columns[0].getNullsCount() == 0) {
            return batch.build();
        }
        for (ResultColumn.Builder column : columns) {
            batch.addColumns(column);
        }
        return batch.build();
    }

    private static void add(ResultColumn.Builder column, ResultSet rs, int index) throws SQLException {
        switch (column.getDataType()) {
            case 1: {
                boolean v = rs.getBoolean(index);
                column.addNulls(rs.wasNull()).addBools(v);
                break;
            }
            case 2: {
                long v = rs.getLong(index);
                column.addNulls(rs.wasNull()).addIntegers(v);
                break;
            }
            case 3: {
                double v = rs.getDouble(index);
                column.addNulls(rs.wasNull()).addReals(v);
                break;
            }
            case 6: {
                Timestamp v = rs.getTimestamp(index);
                column.addNulls(v == null).addTimestamps(v == null ? 0
                        : v.toLocalDateTime().toEpochSecond(ZoneOffset.UTC) * 1_000_000 + v.getNanos() / 1000);
                break;
            }
            case 7: {
                Date v = rs.getDate(index);
                column.addNulls(v == null).addDates(v == null ? 0 : v.toLocalDate().toEpochDay() * 86_400);
                break;
            }
            default: {
                String v = rs.getString(index);
                column.addNulls(v == null).addStrings(v == null ? "" : v);
            }
        }
    }
}
