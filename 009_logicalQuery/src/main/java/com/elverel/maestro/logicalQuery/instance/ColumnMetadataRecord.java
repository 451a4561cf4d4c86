/*
 * Abstract common base for column metadata record kinds; it only forwards complexity to Element.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;

public abstract class ColumnMetadataRecord extends Element {
    public ColumnMetadataRecord(int complexity) {
        super(complexity);
    }
}
