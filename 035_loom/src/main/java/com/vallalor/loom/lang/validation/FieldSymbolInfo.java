package com.vallalor.loom.lang.validation;

/**
 * Information about a symbol that represents a field. Whenever you create a new symbol that represents a field, you
 * should add it to the FieldSymbolInfo list for the table it belongs to.
 */
public class FieldSymbolInfo {
    /**
     * Set once by the constructor and never changed.
     */
    private final String name;

    public FieldSymbolInfo(String name) {
        this.name = name;
    }
}
