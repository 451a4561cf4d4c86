package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Sql table capability names
 * 
 * <p>Java class for SQLCapName-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SQLCapName-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SQL_COLLATION_SEQ"/>
 *     &lt;enumeration value="SQL_COLUMN_ALIAS"/>
 *     &lt;enumeration value="SQL_IDENTIFIER_QUOTE_CHAR"/>
 *     &lt;enumeration value="SQL_CATALOG_NAME_SEPARATOR"/>
 *     &lt;enumeration value="SQL_SPECIAL_CHARACTERS"/>
 *     &lt;enumeration value="SQL_CATALOG_TERM"/>
 *     &lt;enumeration value="SQL_SCHEMA_TERM"/>
 *     &lt;enumeration value="SQL_TABLE_TERM"/>
 *     &lt;enumeration value="SQL_DRIVER_NAME"/>
 *     &lt;enumeration value="SQL_DRIVER_VER"/>
 *     &lt;enumeration value="SQL_DRIVER_ODBC_VER"/>
 *     &lt;enumeration value="SQL_ODBC_VER"/>
 *     &lt;enumeration value="SQL_DBMS_NAME"/>
 *     &lt;enumeration value="SQL_DBMS_VER"/>
 *     &lt;enumeration value="SQL_SERVER_NAME"/>
 *     &lt;enumeration value="SQL_USER_NAME"/>
 *     &lt;enumeration value="SQL_ODBC_INTERFACE_CONFORMANCE"/>
 *     &lt;enumeration value="SQL_SQL_CONFORMANCE"/>
 *     &lt;enumeration value="SQL_CATALOG_USAGE"/>
 *     &lt;enumeration value="SQL_SCHEMA_USAGE"/>
 *     &lt;enumeration value="SQL_AGGREGATE_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_NUMERIC_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_STRING_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_TIMEDATE_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_TIMEDATE_ADD_INTERVALS"/>
 *     &lt;enumeration value="SQL_TIMEDATE_DIFF_INTERVALS"/>
 *     &lt;enumeration value="SQL_DATETIME_LITERALS"/>
 *     &lt;enumeration value="SQL_SYSTEM_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_CONVERT_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_SQL92_VALUE_EXPRESSIONS"/>
 *     &lt;enumeration value="SQL_SQL92_NUMERIC_VALUE_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_SQL92_STRING_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_SQL92_DATETIME_FUNCTIONS"/>
 *     &lt;enumeration value="SQL_OJ_CAPABILITIES"/>
 *     &lt;enumeration value="SQL_SQL92_RELATIONAL_JOIN_OPERATORS"/>
 *     &lt;enumeration value="SQL_SQL92_PREDICATES"/>
 *     &lt;enumeration value="SQL_CONVERT_TINYINT"/>
 *     &lt;enumeration value="SQL_CONVERT_SMALLINT"/>
 *     &lt;enumeration value="SQL_CONVERT_INTEGER"/>
 *     &lt;enumeration value="SQL_CONVERT_BIGINT"/>
 *     &lt;enumeration value="SQL_CONVERT_REAL"/>
 *     &lt;enumeration value="SQL_CONVERT_FLOAT"/>
 *     &lt;enumeration value="SQL_CONVERT_DOUBLE"/>
 *     &lt;enumeration value="SQL_CONVERT_CHAR"/>
 *     &lt;enumeration value="SQL_CONVERT_VARCHAR"/>
 *     &lt;enumeration value="SQL_CONVERT_LONGVARCHAR"/>
 *     &lt;enumeration value="SQL_CONVERT_DECIMAL"/>
 *     &lt;enumeration value="SQL_CONVERT_NUMERIC"/>
 *     &lt;enumeration value="SQL_CONVERT_BIT"/>
 *     &lt;enumeration value="SQL_CONVERT_GUID"/>
 *     &lt;enumeration value="SQL_CONVERT_BINARY"/>
 *     &lt;enumeration value="SQL_CONVERT_VARBINARY"/>
 *     &lt;enumeration value="SQL_CONVERT_LONGVARBINARY"/>
 *     &lt;enumeration value="SQL_CONVERT_DATE"/>
 *     &lt;enumeration value="SQL_CONVERT_TIME"/>
 *     &lt;enumeration value="SQL_CONVERT_TIMESTAMP"/>
 *     &lt;enumeration value="SQL_CONVERT_INTERVAL_DAY_TIME"/>
 *     &lt;enumeration value="SQL_INFO_SCHEMA_VIEWS"/>
 *     &lt;enumeration value="SQL_MAX_IDENTIFIER_LEN"/>
 *     &lt;enumeration value="SQL_QUOTED_IDENTIFIER_CASE"/>
 *     &lt;enumeration value="SQL_CURSOR_COMMIT_BEHAVIOR"/>
 *     &lt;enumeration value="SQL_TXN_CAPABLE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SQLCapName-ST")
@XmlEnum
public enum SQLCapNameST {

    SQL_COLLATION_SEQ("SQL_COLLATION_SEQ"),
    SQL_COLUMN_ALIAS("SQL_COLUMN_ALIAS"),
    SQL_IDENTIFIER_QUOTE_CHAR("SQL_IDENTIFIER_QUOTE_CHAR"),
    SQL_CATALOG_NAME_SEPARATOR("SQL_CATALOG_NAME_SEPARATOR"),
    SQL_SPECIAL_CHARACTERS("SQL_SPECIAL_CHARACTERS"),
    SQL_CATALOG_TERM("SQL_CATALOG_TERM"),
    SQL_SCHEMA_TERM("SQL_SCHEMA_TERM"),
    SQL_TABLE_TERM("SQL_TABLE_TERM"),
    SQL_DRIVER_NAME("SQL_DRIVER_NAME"),
    SQL_DRIVER_VER("SQL_DRIVER_VER"),
    SQL_DRIVER_ODBC_VER("SQL_DRIVER_ODBC_VER"),
    SQL_ODBC_VER("SQL_ODBC_VER"),
    SQL_DBMS_NAME("SQL_DBMS_NAME"),
    SQL_DBMS_VER("SQL_DBMS_VER"),
    SQL_SERVER_NAME("SQL_SERVER_NAME"),
    SQL_USER_NAME("SQL_USER_NAME"),
    SQL_ODBC_INTERFACE_CONFORMANCE("SQL_ODBC_INTERFACE_CONFORMANCE"),
    SQL_SQL_CONFORMANCE("SQL_SQL_CONFORMANCE"),
    SQL_CATALOG_USAGE("SQL_CATALOG_USAGE"),
    SQL_SCHEMA_USAGE("SQL_SCHEMA_USAGE"),
    SQL_AGGREGATE_FUNCTIONS("SQL_AGGREGATE_FUNCTIONS"),
    SQL_NUMERIC_FUNCTIONS("SQL_NUMERIC_FUNCTIONS"),
    SQL_STRING_FUNCTIONS("SQL_STRING_FUNCTIONS"),
    SQL_TIMEDATE_FUNCTIONS("SQL_TIMEDATE_FUNCTIONS"),
    SQL_TIMEDATE_ADD_INTERVALS("SQL_TIMEDATE_ADD_INTERVALS"),
    SQL_TIMEDATE_DIFF_INTERVALS("SQL_TIMEDATE_DIFF_INTERVALS"),
    SQL_DATETIME_LITERALS("SQL_DATETIME_LITERALS"),
    SQL_SYSTEM_FUNCTIONS("SQL_SYSTEM_FUNCTIONS"),
    SQL_CONVERT_FUNCTIONS("SQL_CONVERT_FUNCTIONS"),
    @XmlEnumValue("SQL_SQL92_VALUE_EXPRESSIONS")
    SQL_SQL_92_VALUE_EXPRESSIONS("SQL_SQL92_VALUE_EXPRESSIONS"),
    @XmlEnumValue("SQL_SQL92_NUMERIC_VALUE_FUNCTIONS")
    SQL_SQL_92_NUMERIC_VALUE_FUNCTIONS("SQL_SQL92_NUMERIC_VALUE_FUNCTIONS"),
    @XmlEnumValue("SQL_SQL92_STRING_FUNCTIONS")
    SQL_SQL_92_STRING_FUNCTIONS("SQL_SQL92_STRING_FUNCTIONS"),
    @XmlEnumValue("SQL_SQL92_DATETIME_FUNCTIONS")
    SQL_SQL_92_DATETIME_FUNCTIONS("SQL_SQL92_DATETIME_FUNCTIONS"),
    SQL_OJ_CAPABILITIES("SQL_OJ_CAPABILITIES"),
    @XmlEnumValue("SQL_SQL92_RELATIONAL_JOIN_OPERATORS")
    SQL_SQL_92_RELATIONAL_JOIN_OPERATORS("SQL_SQL92_RELATIONAL_JOIN_OPERATORS"),
    @XmlEnumValue("SQL_SQL92_PREDICATES")
    SQL_SQL_92_PREDICATES("SQL_SQL92_PREDICATES"),
    SQL_CONVERT_TINYINT("SQL_CONVERT_TINYINT"),
    SQL_CONVERT_SMALLINT("SQL_CONVERT_SMALLINT"),
    SQL_CONVERT_INTEGER("SQL_CONVERT_INTEGER"),
    SQL_CONVERT_BIGINT("SQL_CONVERT_BIGINT"),
    SQL_CONVERT_REAL("SQL_CONVERT_REAL"),
    SQL_CONVERT_FLOAT("SQL_CONVERT_FLOAT"),
    SQL_CONVERT_DOUBLE("SQL_CONVERT_DOUBLE"),
    SQL_CONVERT_CHAR("SQL_CONVERT_CHAR"),
    SQL_CONVERT_VARCHAR("SQL_CONVERT_VARCHAR"),
    SQL_CONVERT_LONGVARCHAR("SQL_CONVERT_LONGVARCHAR"),
    SQL_CONVERT_DECIMAL("SQL_CONVERT_DECIMAL"),
    SQL_CONVERT_NUMERIC("SQL_CONVERT_NUMERIC"),
    SQL_CONVERT_BIT("SQL_CONVERT_BIT"),
    SQL_CONVERT_GUID("SQL_CONVERT_GUID"),
    SQL_CONVERT_BINARY("SQL_CONVERT_BINARY"),
    SQL_CONVERT_VARBINARY("SQL_CONVERT_VARBINARY"),
    SQL_CONVERT_LONGVARBINARY("SQL_CONVERT_LONGVARBINARY"),
    SQL_CONVERT_DATE("SQL_CONVERT_DATE"),
    SQL_CONVERT_TIME("SQL_CONVERT_TIME"),
    SQL_CONVERT_TIMESTAMP("SQL_CONVERT_TIMESTAMP"),
    SQL_CONVERT_INTERVAL_DAY_TIME("SQL_CONVERT_INTERVAL_DAY_TIME"),
    SQL_INFO_SCHEMA_VIEWS("SQL_INFO_SCHEMA_VIEWS"),
    SQL_MAX_IDENTIFIER_LEN("SQL_MAX_IDENTIFIER_LEN"),
    SQL_QUOTED_IDENTIFIER_CASE("SQL_QUOTED_IDENTIFIER_CASE"),
    SQL_CURSOR_COMMIT_BEHAVIOR("SQL_CURSOR_COMMIT_BEHAVIOR"),
    SQL_TXN_CAPABLE("SQL_TXN_CAPABLE");
    /**
     * Holds the schema literal, so value() and name() differ for the SQL92 constants. For example,
     * SQL_SQL_92_PREDICATES.value() returns "SQL_SQL92_PREDICATES".
     */
    private final String value;

    SQLCapNameST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the schema literal, not the constant name. fromValue("SQL_SQL92_PREDICATES") returns
     * SQL_SQL_92_PREDICATES, but fromValue("SQL_SQL_92_PREDICATES") throws
     * IllegalArgumentException. Null, unknown or differently cased input throws the same
     * exception. Each literal appears once, so the 62-constant scan finds at most one match and
     * the declaration order does not change the result.
     */
    public static SQLCapNameST fromValue(String v) {
        for (SQLCapNameST c: SQLCapNameST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
