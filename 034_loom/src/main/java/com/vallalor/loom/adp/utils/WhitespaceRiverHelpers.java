package com.vallalor.loom.adp.utils;

import com.vallalor.loom.augmenteddataprep.api.inputs.types.Value;
import com.vallalor.loom.augmenteddataprep.api.suggestions.WhitespaceRiverSuggestion;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a whitespace-river split suggestion into calculation strings and sample outputs.
 */
public class WhitespaceRiverHelpers {
  /**
   * N_SPACES holds strings of 0 to 32 spaces, so padding beyond 32 has no entry.
   */
  private static final int MAX_PADDING_SPACES = 32;
  private static final String IF = "IF";
  private static final String ELSEIF = "ELSEIF";
  private static final String SPACE = " ";

  // arguments: if/elseif keyword, field expression, position of the first space, padding spaces, field expression
  private static final String PADDING_LINE = "%s FIND(%s, ' ') = %d THEN \"%s\" + %s\n";
  private static final String PADDING_END = "ELSE %s END";

  // arguments: padding expression (sometimes applied to pad initial whitespace), name of the field, start index
  private static final String SPLIT_LINE_START = "TRIM(MID(%s%s, %d";

  private static final String SPLIT_LINE_END = "))";

  // precompute the spaces.
  private static final List<String> N_SPACES = makeNSpaces();

  /**
   * Emits one calc per split index. Each piece runs from the previous index, or 0, up to this one:
   * indices [5, 12] give [0,5) and [5,12).
   */
  public static List<String> suggestionToCalcs(WhitespaceRiverSuggestion suggestion) {
    List<String> calcs = new ArrayList<>();
    String nameExpression = LogicalField.nameToExpression(suggestion.getColumnName());

    for (int index = 0; index < suggestion.getSplitIndices().size(); index++) {
      int start = index == 0 ? 0 : suggestion.getSplitIndices().get(index-1);
      int end = suggestion.getSplitIndices().get(index);
      calcs.add(splitCalc(start, end, nameExpression, suggestion.getPadFirstSpaceTo()));
    }
    return calcs;
  }

  public static List<String> suggestionToSampleOutputs(WhitespaceRiverSuggestion suggestion) {
    List<String> outputs = new ArrayList<>();
    String input = suggestionToSampleInput(suggestion);

    Integer padToIndex = suggestion.getPadFirstSpaceTo();
    if (padToIndex != null) {
      // Left-pads the sample so its first space lands at padToIndex, as splitCalc does. With
      // padToIndex 4 and the first space at index 1, 3 spaces are prepended. A difference below 0
      // or above 32 throws IndexOutOfBoundsException.
      input = N_SPACES.get(padToIndex - input.indexOf(' ')) + input;
    }
    for (int index = 0; index < suggestion.getSplitIndices().size(); index++) {
      int start = index == 0 ? 0 : suggestion.getSplitIndices().get(index-1);
      int end = suggestion.getSplitIndices().get(index);
      // The last piece takes the rest of the sample once end reaches its length.
      String output = end >= input.length() ? input.substring(start) : input.substring(start, end);
      outputs.add(output.trim());
    }
    return outputs;
  }

  /**
   * The first valid sample must be a Value holding a String, or the cast throws.
   */
  public static String suggestionToSampleInput(WhitespaceRiverSuggestion suggestion) {
    return (String) ((Value) suggestion.getValidSampleValues()[0]).getValue();
  }

   /* creates a calculation like this (for padToIndex = 4):
    * IF FIND([name], ' ') = 1 THEN "    " + [name]
    * ELSEIF FIND([name], ' ') = 2 THEN "   " + [name]
    * ELSEIF FIND([name], ' ') = 3 THEN "  " + [name]
    * ELSEIF FIND([name], ' ') = 4 THEN " " + [name]
    * ELSE [name] END
    * */
  static String paddingCalc(Integer padToIndex, String nameExpression) {
    // Null or 0 gives no padding calc. Each branch pads by padToIndex - i spaces, which must not
    // exceed 32.
    if (null == padToIndex || padToIndex == 0) {
      return null;
    }

    StringBuilder calc = new StringBuilder();
    for (int i = 0; i < padToIndex; i++) {
      String ifStr = i == 0 ? IF : ELSEIF;
      String line = String.format(PADDING_LINE, ifStr, nameExpression, i+1,
              N_SPACES.get(padToIndex-i), nameExpression );
      calc.append(line);
    }
    calc.append(String.format(PADDING_END, nameExpression));
    return calc.toString();
  }

  /*
   * split calculation looks something like this:
   *   TRIM(MID([name], 1, 14))
   * when pad spaces are found in the first step, it looks like this:
   *   TRIM(MID(SPACE(MAX(0,5-FIND([name]+' ',' '))) + [name], 14, 14))
  */
  static String splitCalc(int start, int end, String nameExpression, Integer padToIndex) {
    String paddingExpression = "";
    // Appending ' ' keeps FIND above 0 for values without a space. With padToIndex 4, a first
    // space at position 2 gets 5 - 2 = 3 spaces and moves to position 5.
    if (padToIndex != null) {
      paddingExpression = String.format("SPACE(MAX(0,%d-FIND(%s+' ',' '))) + ", padToIndex+1, nameExpression);
    }

    StringBuilder calc = new StringBuilder();
    // + 1 because MID is 1 based
    calc.append(String.format(SPLIT_LINE_START, paddingExpression, nameExpression, start + 1));
    calc.append(", ");
    // The MID length is end - start, so start 5 and end 12 give MID(..., 6, 7).
    calc.append(end - start);
    calc.append(SPLIT_LINE_END);
    return calc.toString();
  }

  /**
   * Index n holds n spaces. A new char[n] is all NUL characters, which are replaced by spaces.
   */
  private static List<String> makeNSpaces() {
    List<String> output = new ArrayList<>(MAX_PADDING_SPACES);
    for (int n = 0; n <= MAX_PADDING_SPACES ; n++) {
      output.add(new String(new char[n]).replace("\0", SPACE));
    }
    return output;
  }
}
