package com.landetia.ltg.common.calc.grid.entries;

import java.util.List;
import java.util.function.Consumer;

/**
 * Interface for a grid bin entry.
 *
 * @param <T>
 *            The event type.
 */
public interface GridEntry<T> extends Consumer<T> {

    /**
     * One string per field, in the order of the matching specification's getFieldNames.
     */
    List<String> getFieldValues();
}
