/*
 * Loads text files and remote PostgreSQL tables into a per-session schema of a local PostgreSQL
 * database. Each copy is an all-text table with a leading bigint row-number column. textFile
 * remembers each load by session and absolute path. It reuses the table while the file's size,
 * modified time and delimiter stay the same and the table still exists. postgresTable copies the
 * remote table again on every call. dropSchema forgets the session's remembered loads and drops
 * its schema.
 */
package com.vallalor.stubs.minerva;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the Minerva data service stand-in: the local PostgreSQL database that plays the data
 * engine. Each session has a schema; the files and tables a query reads are loaded into it as text
 * tables (one text column a source column, plus the row number), and the tables a flow writes
 * (caches, extracts) are made there.
 *
 * <p>Settings (system properties): {@code minerva.jdbc.url} (default
 * jdbc:postgresql://127.0.0.1:5432/minerva), {@code minerva.jdbc.user} and
 * {@code minerva.jdbc.password} (default minerva / minerva).
 */
final class Workspace {
    static final String ROW_NUMBER = "__row";

    private final String url = System.getProperty("minerva.jdbc.url", "jdbc:postgresql://127.0.0.1:5432/minerva");
    private final String user = System.getProperty("minerva.jdbc.user", "minerva");
    private final String password = System.getProperty("minerva.jdbc.password", "minerva");
    /** Loaded sources by session and source key: the text table and the size/time it was loaded at. */
    private final Map<String, Loaded> loaded = new ConcurrentHashMap<>();

    private record Loaded(String table, List<String> columns, String stamp) {
    }

    /** A text table of a session: its name (schema-qualified, quoted) and its source column names. */
    record TextTable(String name, List<String> columns) {
    }

    Connection open() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    static String schema(String sessionId) {
        String name = "minerva_" + sessionId.toLowerCase().replaceAll("[^a-z0-9]", "_");
        return name.length() > 60 ? "minerva_" + Integer.toHexString(sessionId.hashCode()) : name;
    }

    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    static String qualified(String sessionId, String table) {
        return quote(schema(sessionId)) + "." + quote(table);
    }

    synchronized void createSchema(Connection connection, String sessionId) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS " + quote(schema(sessionId)));
        }
    }

    void dropSchema(String sessionId) {
        loaded.keySet().removeIf(key -> key.startsWith(sessionId + "\n"));
        try (Connection connection = open(); Statement statement = connection.createStatement()) {
            statement.execute("DROP SCHEMA IF EXISTS " + quote(schema(sessionId)) + " CASCADE");
        } catch (SQLException e) {
            // no database: the session had no tables
        }
    }

    /** The text file as a text table of the session, loaded again when the file changed. */
    TextTable textFile(Connection connection, String sessionId, Path file, TextFiles.Layout layout)
            throws SQLException, IOException {
        String key = sessionId + "\n" + file.toAbsolutePath();
        String stamp = Files.size(file) + "/" + Files.getLastModifiedTime(file).toMillis() + "/" + layout.delimiter;
        Loaded done = loaded.get(key);
        if (done != null && done.stamp.equals(stamp) && exists(connection, sessionId, done.table)) {
            return new TextTable(qualified(sessionId, done.table), done.columns);
        }
        List<String> columns = new ArrayList<>(layout.columns.keySet());
        String table = "src_" + Integer.toHexString(key.hashCode()).replace('-', 'n');
        createTextTable(connection, sessionId, table, columns);
        try (Reader reader = Files.newBufferedReader(file, layout.charset);
             PreparedStatement insert = connection.prepareStatement(insertSql(sessionId, table, columns))) {
            TextFiles.readRow(reader, layout.delimiter, layout.quote);
            List<String> row;
            long n = 0;
            while ((row = TextFiles.readRow(reader, layout.delimiter, layout.quote)) != null) {
                if (row.size() == 1 && row.get(0).isEmpty()) {
                    continue;
                }
                insert.setLong(1, ++n);
                for (int i = 0; i < columns.size(); i++) {
                    insert.setString(i + 2, i < row.size() ? row.get(i) : null);
                }
                insert.addBatch();
                if (n % 1000 == 0) {
                    insert.executeBatch();
                }
            }
            insert.executeBatch();
        }
        loaded.put(key, new Loaded(table, columns, stamp));
        return new TextTable(qualified(sessionId, table), columns);
    }

    /** A table of another PostgreSQL database (the connection's server, port, dbname) copied as a text table. */
    TextTable postgresTable(Connection local, String sessionId, Map<String, String> attributes, String table)
            throws SQLException {
        String[] parts = splitTable(table);
        String key = sessionId + "\npg\n" + attributes.get("server") + ":" + attributes.get("port") + "/"
                + attributes.get("dbname") + "/" + String.join(".", parts);
        String copy = "pg_" + Integer.toHexString(key.hashCode()).replace('-', 'n');
        try (Connection remote = openRemote(attributes);
             PreparedStatement select = remote.prepareStatement("SELECT * FROM "
                     + (parts[0] == null ? "" : quote(parts[0]) + ".") + quote(parts[1]));
             ResultSet rows = select.executeQuery()) {
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                columns.add(rows.getMetaData().getColumnName(i));
            }
            createTextTable(local, sessionId, copy, columns);
            try (PreparedStatement insert = local.prepareStatement(insertSql(sessionId, copy, columns))) {
                long n = 0;
                while (rows.next()) {
                    insert.setLong(1, ++n);
                    for (int i = 0; i < columns.size(); i++) {
                        insert.setString(i + 2, rows.getString(i + 1));
                    }
                    insert.addBatch();
                }
                insert.executeBatch();
            }
            return new TextTable(qualified(sessionId, copy), columns);
        }
    }

    Connection openRemote(Map<String, String> attributes) throws SQLException {
        String server = attributes.getOrDefault("server", "127.0.0.1");
        String port = attributes.getOrDefault("port", "5432");
        String remoteUser = attributes.get("username");
        return DriverManager.getConnection("jdbc:postgresql://" + server + ":" + port + "/" + attributes.get("dbname"),
                remoteUser == null || remoteUser.isEmpty() ? user : remoteUser,
                attributes.getOrDefault("password", remoteUser == null ? password : ""));
    }

    /** The tables of a PostgreSQL connection as [schema].[table]. */
    List<String> postgresTables(Map<String, String> attributes) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (Connection remote = openRemote(attributes);
             ResultSet rs = remote.getMetaData().getTables(null, null, "%", new String[] {"TABLE", "VIEW"})) {
            while (rs.next()) {
                String schema = rs.getString("TABLE_SCHEM");
                if (!schema.equals("information_schema") && !schema.startsWith("pg_")) {
                    tables.add("[" + schema + "].[" + rs.getString("TABLE_NAME") + "]");
                }
            }
        }
        return tables;
    }

    /** The columns of a PostgreSQL table with their type names (integer, real, string, ...). */
    Map<String, String> postgresColumns(Map<String, String> attributes, String table) throws SQLException {
        String[] parts = splitTable(table);
        Map<String, String> columns = new LinkedHashMap<>();
        try (Connection remote = openRemote(attributes)) {
            DatabaseMetaData meta = remote.getMetaData();
            try (ResultSet rs = meta.getColumns(null, parts[0], parts[1], "%")) {
                while (rs.next()) {
                    columns.put(rs.getString("COLUMN_NAME"), Results.typeOf(rs.getInt("DATA_TYPE")));
                }
            }
        }
        return columns;
    }

    /** [schema].[table], schema.table or table as {schema or null, table}. */
    static String[] splitTable(String table) {
        String t = table.trim();
        if (t.startsWith("[")) {
            int end = t.indexOf("].[");
            if (end > 0) {
                return new String[] {t.substring(1, end).replace("]]", "]"), t.substring(end + 3, t.length() - 1).replace("]]", "]")};
            }
            return new String[] {null, t.substring(1, t.length() - 1).replace("]]", "]")};
        }
        int dot = t.indexOf('.');
        return dot > 0 ? new String[] {t.substring(0, dot), t.substring(dot + 1)} : new String[] {null, t};
    }

    private void createTextTable(Connection connection, String sessionId, String table, List<String> columns)
            throws SQLException {
        createSchema(connection, sessionId);
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(qualified(sessionId, table))
                .append(" (").append(quote(ROW_NUMBER)).append(" bigint");
        for (String column : columns) {
            ddl.append(", ").append(quote(column)).append(" text");
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS " + qualified(sessionId, table));
            statement.execute(ddl.append(")").toString());
        }
    }

    private static String insertSql(String sessionId, String table, List<String> columns) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(qualified(sessionId, table)).append(" VALUES (?");
        columns.forEach(c -> sql.append(", ?"));
        return sql.append(")").toString();
    }

    boolean exists(Connection connection, String sessionId, String table) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT 1 FROM information_schema.tables WHERE table_schema = ? AND table_name = ?")) {
            statement.setString(1, schema(sessionId));
            statement.setString(2, table);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next();
            }
        }
    }
}
