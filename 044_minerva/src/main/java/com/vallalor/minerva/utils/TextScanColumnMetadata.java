package com.vallalor.minerva.utils;

/**
 * Text Scan column metadata.
 */
public class TextScanColumnMetadata {
    /**
     * Inside this enum, the constants named Integer, String and Boolean take precedence over the
     * java.lang classes in expressions, so code here needs fully qualified names.
     */
    public enum DataType {
        Integer,
        Real,
        String,
        DateTime,
        Boolean,
        Date,
        Spatial
    }
    
    private String name;
    private DataType dataType;
    private String collation;
    /**
     * Stored as given, with no range or uniqueness check.
     */
    private int ordinalPosition;
    private boolean isHidden;
    
    /**
     * Create a new TextScanColumnMetadata.
     */
    public TextScanColumnMetadata(String name, DataType dataType, String collation, int ordinalPosition, boolean isHidden) {
        this.name = name;
        this.dataType = dataType;
        this.collation = collation;
        this.ordinalPosition = ordinalPosition;
        this.isHidden = isHidden;
    }
    
    /**
     * @return name of the column.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the data type.
     * 
     * @return The data type.
     */
    public DataType getDataType() {
        return dataType;
    }

    /**
     * Get the collation.
     * 
     * @return The collation.
     */
    public String getCollation() {
        return collation;
    }
    
    /**
     * Get the ordinal position.
     * 
     * @return The column ordinal position. 
     */
    public int getOrdinalPosition() {
        return ordinalPosition;
    }
    
    /**
     * Get whether or not the column is hidden.
     * 
     * @return If the column is hidden. 
     */
    public boolean getIsHidden() {
        return isHidden;
    }
}
