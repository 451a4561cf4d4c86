package com.elverel.maestro.logicalQuery.xmlSerializer;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Provides utility capability for generating formatted XML.
 *
 */
public class XmlFormatter {
    private StringBuilder m_result;
    private boolean m_pretty;
    private int m_indentSpaceCount;

    private int m_tabSize = 2;
    private char m_spaceCharacter = ' ';
    private String m_lineSeparator;

    /**
     * Creates the XML Formatter.
     */
    public XmlFormatter() {
        m_result = new StringBuilder();
        // Off by default: indent calls are then no-ops, and lines are appended with no separators.
        m_pretty = false;
        m_indentSpaceCount = 0;
        m_lineSeparator = System.lineSeparator();
    }

    /**
     * Increases the indent level. Indenting works only if
     * setPrettyPrint(true) has been called.
     */
    public void increaseIndent() {
        if (m_pretty) {
            // Each level adds 2 spaces, so two increases give an indent of 4.
            m_indentSpaceCount += m_tabSize;
        }
    }

    /**
     * Decreases the indent level. Indenting works
     * only if setPrettyPrint(true) has been called.
     */
    public void decreaseIndent() {
        if (m_pretty) {
            // Clamped at 0, so extra decreases cannot push the indent negative.
            m_indentSpaceCount -= m_tabSize;
            if (m_indentSpaceCount < 0) {
                m_indentSpaceCount = 0;
            }
        }
    }

    /**
     * Adds the current indent
     */
    private void addIndent() {
        for (int i = 0; i < m_indentSpaceCount; i++) {
            m_result.append(m_spaceCharacter);
        }
    }

    /**
     * Adds a newline
     */
    private void addNewline() {
        m_result.append(m_lineSeparator);
    }

    /**
     * Turns on and off pretty printing.
     *
     * @param shouldBePretty yes to turn on or no to turn off.
     */
    public void setPrettyPrint(boolean shouldBePretty) {
        m_pretty = shouldBePretty;
    }

    /**
     * Formats a String as a line of pretty printing.
     *
     * @param line the String to add as a line of pretty printing.
     */
    public void append(String line) {
        // With pretty printing, each append becomes one indented line ending in the platform line
        // separator.
        if (m_pretty) {
            addIndent();
        }

        m_result.append(line);

        if (m_pretty) {
            addNewline();
        }
    }

    @Override
    public String toString() {
        return m_result.toString();
    }

    /**
     * Escape the input string for XML 1.0. Additionally LF and CR are
     * escaped as numeric references (&#10; and &#13;).
     *
     * @param input - the string to escape; null or empty input is returned unchanged
     * @return an escaped string
     */
    public String escapeString(String input) {
        if ((input == null) || (input.isEmpty())) {
            return input;
        }
        String result;
        // Escape first, because replacing newlines first would turn &#10; into &amp;#10;.
        result = StringEscapeUtils.escapeXml10(input);
        // escapeXml10 leaves LF and CR as they are; numeric references keep them from being
        // normalized to spaces in attribute values. For example, "a\nb" becomes "a&#10;b".
        result = result.replace("\n","&#10;");
        result = result.replace("\r","&#13;");
        return result;
    }
}
