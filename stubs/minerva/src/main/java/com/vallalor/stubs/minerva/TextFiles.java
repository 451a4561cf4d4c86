/*
 * Reads and writes delimited text. When no delimiter is given, scan picks one from the first line.
 * It then reads the header row and widens each column's type over at most 1000 sample rows, and a
 * column with no typed value stays string. readRow parses one record, and its quoted values may
 * hold delimiters, doubled quotes and line breaks. writeRow writes comma-separated rows and quotes
 * any value that holds a comma, quote or line break. tableName bracket-quotes a file name.
 */
package com.vallalor.stubs.minerva;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the Minerva data service stand-in: reads and writes delimited text files (the "textscan"
 * connections), the work the data engine's text scanner does: the header gives the column names,
 * the values of the first rows the column types.
 */
final class TextFiles {
    static final String INTEGER = "integer";
    static final String REAL = "real";
    static final String STRING = "string";
    static final String DATE = "date";
    static final String DATETIME = "datetime";
    static final String BOOLEAN = "boolean";

    private static final int SAMPLE_ROWS = 1000;
    private static final Pattern INT = Pattern.compile("[-+]?\\d{1,18}");
    private static final Pattern NUM = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?");
    private static final Pattern BOOL = Pattern.compile("(?i)true|false");

    private TextFiles() {
    }

    /** A file's layout: delimiter, quote, charset, header names and guessed types. */
    static final class Layout {
        char delimiter;
        char quote;
        Charset charset;
        final Map<String, String> columns = new LinkedHashMap<>();
    }

    static Layout scan(Path file, String delimiter, String quote, String charset) throws IOException {
        Layout layout = new Layout();
        layout.charset = charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset);
        layout.quote = quote == null || quote.isEmpty() ? '"' : quote.charAt(0);
        try (BufferedReader reader = Files.newBufferedReader(file, layout.charset)) {
            reader.mark(1 << 16);
            String first = reader.readLine();
            reader.reset();
            layout.delimiter = delimiter == null || delimiter.isEmpty() || "null".equals(delimiter)
                    ? detectDelimiter(first == null ? "" : first) : delimiter.charAt(0);
            List<String> header = readRow(reader, layout.delimiter, layout.quote);
            if (header == null) {
                return layout;
            }
            List<String> types = new ArrayList<>();
            header.forEach(h -> types.add(null));
            List<String> row;
            for (int n = 0; n < SAMPLE_ROWS && (row = readRow(reader, layout.delimiter, layout.quote)) != null; n++) {
                for (int i = 0; i < header.size() && i < row.size(); i++) {
                    types.set(i, widen(types.get(i), row.get(i)));
                }
            }
            for (int i = 0; i < header.size(); i++) {
                String name = header.get(i).isEmpty() ? "F" + (i + 1) : header.get(i);
                layout.columns.put(name, types.get(i) == null ? STRING : types.get(i));
            }
        }
        return layout;
    }

    private static char detectDelimiter(String line) {
        char best = ',';
        long most = 0;
        for (char c : new char[] {',', ';', '\t', '|'}) {
            long count = line.chars().filter(ch -> ch == c).count();
            if (count > most) {
                most = count;
                best = c;
            }
        }
        return best;
    }

    /** The narrowest type holding both the type so far and value (an empty value fits any type). */
    private static String widen(String type, String value) {
        if (value.isEmpty()) {
            return type;
        }
        String own = INT.matcher(value).matches() ? INTEGER
                : NUM.matcher(value).matches() ? REAL
                : DAY.matcher(value).matches() ? DATE
                : TIME.matcher(value).matches() ? DATETIME
                : BOOL.matcher(value).matches() ? BOOLEAN : STRING;
        if (type == null || type.equals(own)) {
            return own;
        }
        if ((type.equals(INTEGER) && own.equals(REAL)) || (type.equals(REAL) && own.equals(INTEGER))) {
            return REAL;
        }
        if ((type.equals(DATE) && own.equals(DATETIME)) || (type.equals(DATETIME) && own.equals(DATE))) {
            return DATETIME;
        }
        return STRING;
    }

    /** The next record (quoted values may hold delimiters, doubled quotes and line breaks), or null at the end. */
    static List<String> readRow(Reader reader, char delimiter, char quote) throws IOException {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        int c;
        while ((c = reader.read()) != -1) {
            any = true;
            if (quoted) {
                if (c == quote) {
                    reader.mark(1);
                    int next = reader.read();
                    if (next == quote) {
                        value.append(quote);
                    } else {
                        quoted = false;
                        if (next != -1) {
                            reader.reset();
                        }
                    }
                } else {
                    value.append((char) c);
                }
            } else if (c == quote && value.length() == 0) {
                quoted = true;
            } else if (c == delimiter) {
                values.add(value.toString());
                value.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r') {
                    reader.mark(1);
                    if (reader.read() != '\n') {
                        reader.reset();
                    }
                }
                values.add(value.toString());
                return values;
            } else {
                value.append((char) c);
            }
        }
        if (!any) {
            return null;
        }
        values.add(value.toString());
        return values;
    }

    static void writeRow(Writer writer, List<String> values) throws IOException {
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                writer.write(',');
            }
            String value = values.get(i);
            if (value == null) {
                continue;
            }
            if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
                writer.write('"' + value.replace("\"", "\"\"") + '"');
            } else {
                writer.write(value);
            }
        }
        writer.write('\n');
    }

    /** The table name the flow compiler gives a text file: [name#ext] with ']' doubled. */
    static String tableName(String fileName) {
        String name = fileName;
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && List.of("txt", "csv", "tab", "tsv").contains(name.substring(dot + 1))) {
            name = name.substring(0, dot) + "#" + name.substring(dot + 1);
        }
        return "[" + name.replace("]", "]]") + "]";
    }
}
