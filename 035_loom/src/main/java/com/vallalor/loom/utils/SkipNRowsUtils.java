package com.vallalor.loom.utils;

import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Static utility class only used for skipN rows feature */
public class SkipNRowsUtils {
  private SkipNRowsUtils() {}

  public static final Long ROW_LIMIT = 100L;
  private static final Pattern ROW_LOCATOR_HEADER_PATTERN = Pattern.compile("h(\\d+)d");

  // Spec element attribute
  public static final String ATTR_ROW_LOCATOR = "row-locator";

  public static boolean isSupported(InputNode inputNode) {
    return inputNode instanceof LoadCsv
        || inputNode instanceof LoadExcel
        || inputNode instanceof LoadCsvInputUnion
        || inputNode instanceof LoadExcelInputUnion;
  }

  /**
   * row-locator currently will be used ONLY for text/excel. Extracts the header row number from a
   * locator of the form h&lt;n&gt;d; falls back to "0" (first row is header).
   */
  public static String extractHeaderRow(String rowLocator) {
    if (rowLocator != null) {
      Matcher m = ROW_LOCATOR_HEADER_PATTERN.matcher(rowLocator);
      if (m.find()) {
        return m.group(1);
      }
    }
    // Use first row as header by setting locator as h0d
    return "0";
  }
}
