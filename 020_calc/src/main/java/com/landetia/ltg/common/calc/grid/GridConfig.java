package com.landetia.ltg.common.calc.grid;

import com.landetia.ltg.common.calc.grid.dimensions.GriddingSpecification;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;
import com.landetia.ltg.common.calc.util.AsciSerializable;

import java.io.PrintWriter;

import javax.validation.constraints.NotNull;

import org.immutables.value.Value;

/**
 * Enforces standard API for grid configurations.
 *
 * @param <T> event type
 */
@Value.Immutable
public interface GridConfig<T> extends AsciSerializable {
    /**
     * Generic data attributes like creation time, etc.
     *
     * @return the metadata associated with the grid
     */
    GridMetadata getMetadata();

    /**
     *
     * @return specification for how to construct the grid's dimensions
     */
    GriddingSpecification<T> getGriddingSpecification();

    /**
     * @return specification for how to create a grid entry and what
     * fields are produced.
     */
    GridEntrySpecification<T> getGridEntrySpecification();

    @Override
    default void serialize(@NotNull final PrintWriter writer) {
        // Sections are written in this order: metadata, gridding specification, entry
        // specification. Any reader must consume them in the same order, and grids write this
        // before their data header.
        getMetadata().serialize(writer);
        getGriddingSpecification().serialize(writer);
        getGridEntrySpecification().serialize(writer);
    }
}
