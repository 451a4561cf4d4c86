package com.landetia.ltg.common.calc.grid;

import com.landetia.ltg.common.calc.util.AsciSerializable;

import java.util.function.Consumer;

/**
 * A grid and all data pertaining to generating and populating the grid.
 *
 * @param <T> event type
 */
public interface Grid<T> extends Consumer<T>, AsciSerializable {
    /**
     * Accessor to configuration used to create the grid.
     *
     * @return configuration that created this grid
     */
    GridConfig<T> getConfig();
}
