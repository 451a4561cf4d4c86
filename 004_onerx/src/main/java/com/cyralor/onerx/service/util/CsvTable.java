package com.cyralor.onerx.service.util;

import com.cyralor.onerx.common.exception.model.UserInputException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Minimal CSV reader for the bulk uploads. Reads the first line as the header
 * and matches it against the columns a template recognises, so a spreadsheet
 * with extra or reordered columns still reads correctly.
 *
 * <p>Handles quoted fields (with embedded commas and doubled quotes) and skips
 * a leading UTF-8 BOM, which would otherwise corrupt the first column name.
 * Not a general-purpose CSV parser.
 */
public final class CsvTable {

  /** A data row with access to its values by normalised column name. */
  public static final class CsvRow {
    /**
     * Counts the header and skipped blank lines too, so it matches the physical line in the
     * uploaded file.
     */
    private final int lineNumber;
    private final Map<String, Integer> header;
    private final List<String> cells;

    private CsvRow(final int lineNumber, final Map<String, Integer> header, final List<String> cells) {
      this.lineNumber = lineNumber;
      this.header = header;
      this.cells = cells;
    }

    /** 1-based line number, for reporting errors against the uploaded file. */
    public int lineNumber() {
      return lineNumber;
    }

    /** The cell under the given (already normalised) column, or "" if absent. */
    public String get(final String column) {
      // Columns missing from the header, and indexes past the end of a short row, both read as "".
      Integer i = header.get(column);
      return (i == null || i >= cells.size()) ? "" : StringUtils.trimToEmpty(cells.get(i));
    }

    /** True when every cell is blank, i.e. a stray empty row. */
    public boolean isEmpty() {
      // A row of bare commas, such as ",,,", splits into four blank cells and counts as empty. The
      // reader keeps such rows, so callers must check.
      return cells.stream().allMatch(StringUtils::isBlank);
    }
  }

  private final Map<String, Integer> header;
  private final List<CsvRow> rows;

  private CsvTable(final Map<String, Integer> header, final List<CsvRow> rows) {
    this.header = header;
    this.rows = rows;
  }

  /**
   * Parse the uploaded CSV. Columns are matched against {@code recognisedColumns}
   * after trimming, lower-casing and turning spaces and hyphens into
   * underscores; unrecognised header cells are ignored.
   *
   * @param in         the uploaded file; it is closed once read
   * @param recognisedColumns normalised column names the template expects
   * @param maxRows    cap on data rows, to bound a single upload
   * @throws UserInputException on a missing, unreadable or empty file, or an
   *                            over-long file
   */
  public static CsvTable read(final InputStream in, final Collection<String> recognisedColumns, final int maxRows)
      throws UserInputException {
    if (in == null) {
      throw new UserInputException("No file was uploaded");
    }

    Map<String, Integer> header = null;
    List<CsvRow> rows = new ArrayList<>();
    String line;
    int lineNo = 0;

    // try-with-resources closes the uploaded stream on every path, including the throws below.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      while ((line = reader.readLine()) != null) {
        lineNo++;
        // The first line always becomes the header, even if blank. A blank first line gives an
        // empty header, so no column is found.
        if (header == null) {
          header = readHeader(line, recognisedColumns);
          continue;
        }
        // Blank lines advance lineNo but do not count toward maxRows.
        if (StringUtils.isBlank(line)) {
          continue;
        }
        // The check runs before adding, so exactly maxRows data rows are accepted. With maxRows 0,
        // any data row is rejected.
        if (rows.size() >= maxRows) {
          throw new UserInputException("The file has more than " + maxRows + " rows. Split it and upload in parts.");
        }
        // Each line is split on its own, so a quoted field spanning lines is not rejoined.
        rows.add(new CsvRow(lineNo, header, splitLine(line)));
      }
    } catch (IOException e) {
      throw new UserInputException("The file could not be read");
    }

    // header is null only when the file has no lines at all. A header with no data rows returns an
    // empty table.
    if (header == null) {
      throw new UserInputException("The file is empty");
    }
    return new CsvTable(header, rows);
  }

  /** True when the uploaded sheet carries the given column. */
  public boolean hasColumn(final String column) {
    return header.containsKey(column);
  }

  public List<CsvRow> rows() {
    return Collections.unmodifiableList(rows);
  }

  /** Map recognised column names to their index, skipping any that are absent. */
  private static Map<String, Integer> readHeader(final String line, final Collection<String> recognisedColumns) {
    Map<String, Integer> header = new HashMap<>();
    List<String> cells = splitLine(stripBom(line));
    for (int i = 0; i < cells.size(); i++) {
      // When two header cells normalise to the same key, put keeps the rightmost column's index.
      String key = normalizeHeader(cells.get(i));
      if (recognisedColumns.contains(key)) {
        header.put(key, i);
      }
    }
    return header;
  }

  private static String normalizeHeader(final String raw) {
    // For example, " Mobile No-1 " becomes "mobile_no_1". Each space becomes its own underscore,
    // so "a  b" becomes "a__b".
    return StringUtils.lowerCase(StringUtils.trimToEmpty(raw)).replace(' ', '_').replace('-', '_');
  }

  private static String stripBom(final String line) {
    // Only the header line is stripped, since a BOM can only lead the file.
    return (line != null && line.startsWith("\ufeff")) ? line.substring(1) : line;
  }

  /**
   * Split one CSV line into cells, honouring double quotes. A doubled quote
   * inside a quoted field is a literal quote; a comma inside a quoted field is
   * part of the cell.
   */
  private static List<String> splitLine(final String line) {
    List<String> out = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    // A quote inside an unquoted cell also opens quoting. For example, a"b,c" yields the single
    // cell ab,c.
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (quoted) {
        if (c == '"') {
          if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
            cur.append('"');
            i++;
          } else {
            quoted = false;
          }
        } else {
          cur.append(c);
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == ',') {
        out.add(cur.toString());
        cur.setLength(0);
      } else {
        cur.append(c);
      }
    }
    // The last cell is always added. An empty line gives one empty cell, a trailing comma a
    // trailing empty cell, and an unclosed quote puts the rest of the line in the last cell.
    out.add(cur.toString());
    return out;
  }
}
