package com.vallalor.minerva.utils;

/**
 * Table field information.
 */
public class TableField {
    /**
     * Every field is a boxed type and neither constructor checks anything, so any getter may
     * return null.
     */
    private Long index;
    private String name;
    private Long dataType;
    private String collation;
    private Long width;
    private Boolean containsNull;
    private String caption;
    private Long ordinal;
    private Long remoteType;
    private String aggFunction;
    private String prettifiedName;
    /**
     * Set only by the twelve-argument constructor; the eleven-argument one leaves it null.
     */
    private String parentName;

    /**
     * Constructor.
     */
    public TableField(Long index, String name, Long dataType, String collation, Long width, Boolean containsNull, String caption, Long ordinal, Long remoteType, String aggFunction, String prettifiedName) {
        // Repeats the assignments of the other constructor, so a new field must be assigned in
        // both.
        this.index = index;
        this.name = name;
        this.dataType = dataType;
        this.collation = collation;
        this.width = width;
        this.containsNull = containsNull;
        this.caption = caption;
        this.ordinal = ordinal;
        this.remoteType = remoteType;
        this.aggFunction = aggFunction;
        this.prettifiedName = prettifiedName;
    }

    /**
     * Constructor with parentName.
     */
    public TableField(Long index, String name, Long dataType, String collation, Long width, Boolean containsNull, String caption, Long ordinal, Long remoteType, String aggFunction, String prettifiedName, String parentName) {
        // Identical to the eleven-argument constructor apart from parentName.
        this.index = index;
        this.name = name;
        this.dataType = dataType;
        this.collation = collation;
        this.width = width;
        this.containsNull = containsNull;
        this.caption = caption;
        this.ordinal = ordinal;
        this.remoteType = remoteType;
        this.aggFunction = aggFunction;
        this.prettifiedName = prettifiedName;
        this.parentName = parentName;
    }

    /**
     * Get the index.
     * 
     * @return index of the table field.
     */
    public Long getIndex() {
        return index;
    }
    
    /**
     * Get the name.
     * 
     * @return name of the table field.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the dataType.
     * 
     * @return dataType of the table field.
     */
    public Long getDataType() {
        return dataType;
    }

    /**
     * Get the collation.
     * 
     * @return collation of the table field.
     */
    public String getCollation() {
        return collation;
    }
    
    /**
     * Get the width.
     * 
     * @return width of the table field.
     */
    public Long getWidth() {
        return width;
    }
    
    /**
     * Get the containsNull.
     * 
     * @return containsNull of the table field.
     */
    public Boolean getContainsNull() {
        return containsNull;
    }
    
    /**
     * Get the caption.
     * 
     * @return caption of the table field.
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Get the ordinal.
     * 
     * @return ordinal of the table field.
     */
    public Long getOrdinal() {
        return ordinal;
    }

    /**
     * Get the remoteType.
     * 
     * @return remoteType of the table field.
     */
    public Long getRemoteType() {
        return remoteType;
    }

    /**
     * Get the aggFunction.
     * 
     * @return aggFunction of the table field.
     */
    public String getAggFunction() {
        return aggFunction;
    }

    /**
     * Get the prettifiedName.
     * 
     * @return prettifiedName of the table field.
     */
    public String getPrettifiedName() {
        return prettifiedName;
    }

    /**
     * Get the parentName.
     * 
     * @return parentName of the table field.
     */
    public String getParentName() {
        return parentName;
    }
}
