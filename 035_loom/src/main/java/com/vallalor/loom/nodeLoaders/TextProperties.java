/*
 * Reads the separator, text qualifier, charset, locale and header setting of a CSV load node into
 * plain fields. Each parameter is evaluated in a new empty scope, and a default is kept when the
 * parameter is absent.
 */
package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;

import org.apache.commons.lang3.StringUtils;

public class TextProperties {
  public static final CharParameter DEFAULT_AUTOMATIC_SEPARATOR = new CharParameter("A");
  public static final StringParameter DEFAULT_AUTOMATIC_TEXT_QUALIFIER =
      new StringParameter("A");
  public static final BoolParameter DEFAULT_CONTAINSHEADERS = new BoolParameter(true);
  public static final StringParameter DEFAULT_CHARSET = new StringParameter("UTF-8");
  public static final String DEFAULT_LOCALE = "en_US";
  public String separator;
  public String textQualifier;
  public String locale;
  public String charSet;
  public Integer numHeaderRows;

  /**
   * These defaults remain when the node sets none of the properties: empty separator and charset,
   * qualifier "A", locale en_US and zero header rows.
   */
  public TextProperties() {
    separator = "";
    textQualifier = "A";
    charSet = "";
    locale = DEFAULT_LOCALE;
    numHeaderRows = 0;
  }

  public static TextProperties getTextProperties(LoadCsv loadCsv) {
    TextProperties textProperties = new TextProperties();
    ParameterScope ps = new ParameterScope();
    // Only the separator and qualifier reads are guarded; if either throws, the fields not yet set
    // keep their defaults, while failures in the later reads propagate.
    try {
      CharParameter separator = loadCsv.getSeparator();
      // The separator is kept only when it is set, is not the automatic value "A" and has a
      // non-empty native value; otherwise it stays empty.
      if (separator != null
          && !separator.equals(DEFAULT_AUTOMATIC_SEPARATOR)
          && StringUtils.isNotEmpty(separator.getNativeParameter())) {
        textProperties.separator = separator.getValue(ps).toString();
      }
      StringParameter textQualifier = loadCsv.getTextQualifier();

      if (textQualifier != null) {
        textProperties.textQualifier = textQualifier.getValue(ps);
      }
    } catch (RuntimeException e) {
      // ignore guessed value
    }
    StringParameter charSet = loadCsv.getCharSet();
    if (charSet != null) {
      textProperties.charSet = charSet.getValue(ps);
    }
    StringParameter locale = loadCsv.getLocale();
    if (locale != null) {
      textProperties.locale = locale.getValue(ps);
      // An empty locale is treated like a missing one and reset to en_US.
      if (textProperties.locale.isEmpty()) {
        textProperties.locale = DEFAULT_LOCALE;
      }
    }
    BoolParameter containsHeaders = loadCsv.getContainsHeaders();
    if (containsHeaders != null) {
      // numHeaderRows becomes 1 when headers are on and -1 when they are explicitly off, and stays
      // 0 when the node has no header setting.
      if (containsHeaders.getValue(ps)) {
        textProperties.numHeaderRows = 1;
      } else {
        textProperties.numHeaderRows = -1;
      }
    }
    return textProperties;
  }
}
