package com.vallalor.minerva.utils;

import java.util.List;

/**
 * Text Scan metadata.
 */
public class TextScanMetadata {
    private String filename;
    /**
     * The delimiter and quote character are Strings, and nothing here limits them to one
     * character.
     */
    private String columnDelimiter;
    private String textQuoteCharacter;
    private String locale;
    private String characterSet;
    /**
     * Stored without a range check. The getter is named getNumberHeaderRows.
     */
    private int numberOfHeaderRows;
    /**
     * Stored and returned as the same reference without copying, so changes made by the caller or
     * through getColumns show up in this object.
     */
    private List<TextScanColumnMetadata> columns;
    
    /**
     * Create a new TextScanMetadata.
     */
    public TextScanMetadata(String filename, String columnDelimiter, String textQuoteCharacter, String locale, String characterSet, int numberOfHeaderRows, List<TextScanColumnMetadata> columns) {
        this.filename = filename;
        this.columnDelimiter = columnDelimiter;
        this.textQuoteCharacter = textQuoteCharacter;
        this.locale = locale;
        this.characterSet = characterSet;
        this.numberOfHeaderRows = numberOfHeaderRows;
        this.columns = columns;
    }

    /**
     * @return filename that the metadata belongs to.
     */
    public String getFilename() {
        return filename;
    }
    
    /**
     * @return column delimiter to separate columns.
     */
    public String getColumnDelimiter() {
        return columnDelimiter;
    }
    
    /**
     * @return text quote character to allow for newline or column delimiter characters to be part of cell content.
     */
    public String getTextQuoteCharacter() {
        return textQuoteCharacter;
    }
    
    /**
     * @return locale.
     */
    public String getLocale() {
        return locale;
    }
    
    /**
     * @return character set.
     */
    public String getCharacterSet() {
        return characterSet;
    }
    
    /**
     * @return number of header rows.
     */
    public int getNumberHeaderRows() {
        return numberOfHeaderRows;
    }
    
    /**
     * @return list of columns.
     */
    public List<TextScanColumnMetadata> getColumns() {
        return columns;
    }
}
