package com.vallalor.loom.nodeLoaders;

import java.util.regex.Pattern;

/**
 * Backslash is doubled first so the escapes added by later steps are not doubled again; the
 * star-to-wildcard step must stay last.
 */
public class PatternUtils {

  /**
   * Format a pattern
   *
   * @param pattern: A pattern string
   * @return The formatted pattern
   */
  private static String formatPattern(String pattern) {
    String retVal = pattern;

    // backslash
    retVal = retVal.replace("\\", "\\\\");

    // caret
    retVal = retVal.replace("^", "\\^");

    // period
    retVal = retVal.replace(".", "\\.");

    // dollar
    retVal = retVal.replace("$", "\\$");

    // pipe
    retVal = retVal.replace("|", "\\|");

    // left paren
    retVal = retVal.replace("(", "\\(");

    // right paren
    retVal = retVal.replace(")", "\\)");

    // left bracket
    retVal = retVal.replace("[", "\\[");

    // right bracket
    retVal = retVal.replace("]", "\\]");

    // star
    retVal = retVal.replace("*", "\\*");

    // plus
    retVal = retVal.replace("+", "\\+");

    // question mark
    retVal = retVal.replace("?", "\\?");

    // forward slash
    retVal = retVal.replace("/", "\\/");

    // escaped star becomes a wildcard
    retVal = retVal.replace("\\*", ".*");

    // Example: "data*.csv" becomes "data.*\.csv".
    return retVal;
  }

  /**
   * Build a case insensitive pattern.
   *
   * @param pattern: A pattern string
   * @return A case insensitive pattern
   */
  public static Pattern buildCaseInsensitivePattern(String pattern) {
    String formattedPattern = formatPattern(pattern);
    // Case-insensitive, so "DATA*.CSV" also matches "data1.csv"; no anchors are added here.
    return Pattern.compile(formattedPattern, Pattern.CASE_INSENSITIVE);
  }
}
