/*
 * Builds one grid entry for every cell of the configured uniform sampled grid when constructed,
 * stored in a list whose position equals the cell's row-major index. accept asks the gridding
 * specification which voxels an event falls into and passes the event to the entry at each of
 * those indices. serialize writes the configuration, a dense-data header, then one comma-separated
 * line of field values per cell in row-major order, with no cell indices, since line order
 * identifies the cell. Memory grows with the total cell count, not with how many events arrive.
 */
package com.landetia.ltg.common.calc.grid;

import com.landetia.ds.ltg.util.Utils;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.geometry.grid.VoxelIndex;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.util.Tuple;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.extern.slf4j.Slf4j;

/**
 * A dense implementation of a grid.
 *
 * @param <T> event type
 */
@Slf4j
public final class GridDense<T> implements Grid<T> {
    /**
     * Header line written after the configuration to mark the rows that follow as dense,
     * position-indexed data.
     */
    public static final String HEADER_DATA_DENSE = "DATA-DENSE";
    /**
     * Integer.MAX_VALUE: the largest number of entries the backing list can be sized for.
     */
    private static final long MAX_SIZE = Integer.MAX_VALUE;
    /**
     * Stores the data associated with the grid.
     */
    private final List<GridEntry<T>> grid;
    /**
     * Configuration used to make the grid entries.
     */
    private final GridConfig<T> config;

    /**
     * Factory.
     *
     * @param config grid configuration
     */
    public static <T> GridDense<T> of(GridConfig<T> config) {
        return new GridDense<>(config);
    }

    /**
     * Constructor.
     *
     * @param config grid configuration
     */
    private GridDense(GridConfig<T> config) {
        this.config = config;
        long numberRowMajorIndices = config.getGriddingSpecification()
                                           .getGridDimensionList()
                                           .getUniformSampledGrid()
                                           .getRowMajorIndexCalculator()
                                           .getNumberRowMajorIndices();
        // ArrayList capacity and get take an int, so a larger count would wrap when cast and the
        // list could not hold every cell.
        if (numberRowMajorIndices > MAX_SIZE) {
            throw new IllegalArgumentException(
                    String.format("Total number of indices %d > max allowable %d", numberRowMajorIndices, MAX_SIZE));
        }
        grid = new ArrayList<>((int)numberRowMajorIndices);

        // Entries are appended in index order, so list position i holds the entry for row-major
        // index i, which accept relies on.
        for (long i = 0; i < numberRowMajorIndices; i++) {
            Tuple<VoxelIndex, Voxel> voxelTuple = config.getGriddingSpecification()
                                                        .getGridDimensionList()
                                                        .getUniformSampledGrid()
                                                        .getVoxelTuple(i);
            // Each entry is built from the voxel (B of the tuple) plus the shared voxel info; the
            // VoxelIndex (A) is not needed because list position already encodes it.
            grid.add(config.getGridEntrySpecification()
                           .getGridEntryFunction()
                           .apply(voxelTuple.getB(), config.getGriddingSpecification().getVoxelInfo()));
        }
    }

    @Override
    public GridConfig<T> getConfig() {
        return config;
    }

    /**
     * @return list of row-major indexed grid entries.
     */
    public List<GridEntry<T>> getGrid() {
        return grid;
    }

    @Override
    public void accept(T t) {
        log.trace("Processing event");
        // An event may map to zero, one or several voxels; each returned tuple delivers the event
        // to its entry once.
        for (Tuple<VoxelIndex, Voxel> voxelIndexVoxelTuple : config.getGriddingSpecification().apply(t)) {
            long rowMajorIndex = voxelIndexVoxelTuple.getA().getRowMajorIndex();
            log.trace("Populating row-major index {}", rowMajorIndex);
            // The cast is exact because the constructor rejected counts above Integer.MAX_VALUE;
            // an index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
            grid.get((int)rowMajorIndex).accept(t);
        }
    }

    @Override
    public void serialize(@NotNull PrintWriter writer) {
        getConfig().serialize(writer);
        Utils.printf(writer, "%s\n", HEADER_DATA_DENSE);
        for (GridEntry<T> entry : grid) {
            // sep starts empty so the first field has no leading comma; later fields are
            // comma-joined.
            String sep = "";
            for (String s : entry.getFieldValues()) {
                Utils.printf(writer, "%s%s", sep, s);
                sep = ",";
            }
            Utils.printf(writer, "\n");
        }
    }
}
