/*
 * SQL join kinds keyed by hyphenated strings; Jackson serializes a constant through
 * getCommandArgString and deserializes through forValue, which scans values() and throws
 * RuntimeException when nothing matches.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SQLJoinType {
    sqlInnerJoin("sql-inner-join"),
    sqlLeftJoin("sql-left-join"),
    sqlRightJoin("sql-right-join"),
    sqlFullJoin("sql-full-join"),
    sqlCrossJoin("sql-cross-join")
    ;

    private String m_commandArgString;

    SQLJoinType(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static SQLJoinType forValue(String strValue)
    {
        for (SQLJoinType val : values())
        {
            // Matching uses the string, not the constant name: "sql-left-join" yields sqlLeftJoin,
            // while "sqlLeftJoin" is rejected.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized SQLJoinType value '" + strValue + "'");
    }
}
