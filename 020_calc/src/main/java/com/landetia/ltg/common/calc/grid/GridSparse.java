/*
 * Grid that creates entries lazily, only for cells some event falls into, keyed by row-major index
 * in a HashMap. accept maps each event to voxels via the gridding specification, creates a missing
 * entry on first hit, then passes the event to it. serialize writes the configuration, a
 * sparse-data header, then one line per stored cell with its per-dimension indices followed by its
 * field values.
 */
package com.landetia.ltg.common.calc.grid;

import com.landetia.ds.ltg.util.Utils;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.geometry.grid.VoxelIndex;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.util.Tuple;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * Sparse implementation of a grid.
 *
 * @param <T> event type
 */
@SuppressWarnings("all")
public final class GridSparse<T> implements Grid<T> {
    public static final String HEADER_DATA_SPARSE = "DATA-SPARSE";
    /**
     * Stores the data associated with the grid.
     */
    private final Map<Long, GridEntry<T>> grid = new HashMap<>();
    /**
     * Configuration used to make the grid entries.
     */
    private final GridConfig<T> config;

    /**
     * Factory.
     *
     * @param config configuration of grid
     */
    public static <T> GridSparse<T> of(GridConfig<T> config) {
        return new GridSparse<>(config);
    }

    /**
     * Constructor.
     *
     * @param config configuration of grid
     */
    private GridSparse(GridConfig<T> config) {
        // Starts empty; unlike the dense grid there is no size check, since the map only grows
        // with cells actually hit.
        this.config = config;
    }

    /**
     *
     * @return internal grid backing data.
     */
    public Map<Long, GridEntry<T>> getGrid() {
        return grid;
    }

    @Override
    public GridConfig<T> getConfig() {
        return config;
    }

    @Override
    public void accept(T t) {
        for (Tuple<VoxelIndex, Voxel> voxelIndexVoxelTuple : config.getGriddingSpecification().apply(t)) {
            long rowMajorIndex = voxelIndexVoxelTuple.getA().getRowMajorIndex();

            // The first event for a cell creates its entry from the voxel and voxel info, so
            // never-hit cells use no memory and are absent from the output.
            if (!grid.containsKey(rowMajorIndex)) {
                grid.put(rowMajorIndex,
                        config.getGridEntrySpecification()
                              .getGridEntryFunction()
                              .apply(voxelIndexVoxelTuple.getB(),
                                      config.getGriddingSpecification().getVoxelInfo()));
            }
            grid.get(rowMajorIndex).accept(t);
        }
    }

    @Override
    public void serialize(@NotNull PrintWriter writer) {
        getConfig().serialize(writer);
        Utils.printf(writer, "%s\n", HEADER_DATA_SPARSE);
        // Rows follow HashMap iteration order, not row-major order, so each line carries its own
        // cell indices.
        for (Map.Entry<Long, GridEntry<T>> dataEntry : grid.entrySet()) {
            int[] indices = getConfig().getGriddingSpecification()
                             .getGridDimensionList()
                             .getUniformSampledGrid()
                             .getRowMajorIndexCalculator()
                             .getDimensionIndices(dataEntry.getKey());
            String sep = "";
            for (int index : indices) {
                Utils.printf(writer, "%s%d", sep, index);
                sep = ",";
            }
            // Each field gets a leading comma because the dimension indices already began the
            // line.
            for (String s : dataEntry.getValue().getFieldValues()) {
                Utils.printf(writer, ",%s", s);
            }
            Utils.printf(writer, "\n");
        }
    }
}
