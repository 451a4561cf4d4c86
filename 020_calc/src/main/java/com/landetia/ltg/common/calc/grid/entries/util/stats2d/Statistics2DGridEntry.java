/*
 * Collects items into a two-dimensional histogram for each grid voxel and reports that histogram
 * as string fields. The specification's entry function ignores the voxel and its info and builds a
 * fresh entry from the shared config. Field names and field values are produced by the same nested
 * loop over X steps then Y steps, three per bin, so the two lists line up position by position.
 * When the config does not include the histogram, both lists are empty.
 */
package com.landetia.ltg.common.calc.grid.entries.util.stats2d;

import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.Histogram2D;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class Statistics2DGridEntry<T> implements GridEntry<T> {

    private final Statistics2DGridEntryConfig<T> config;
    private final Histogram2D<T> histogram2D;
    private final Function<Double, String> valuePrinter;

    public static <T> GridEntrySpecification<T> getGridEntrySpecification(
            final Statistics2DGridEntryConfig<T> statsConfig) {

        return new GridEntrySpecification<T>() {

            @Override
            public BiFunction<Voxel, VoxelInfo, GridEntry<T>> getGridEntryFunction() {
                return (voxel, voxelInfo) -> new Statistics2DGridEntry<>(statsConfig);
            }

            @Override
            public List<String> getFieldNames() {

                List<String> out = new LinkedList<>();

                // Prefixes every field with both dimension names, e.g. names "a" and "b" with
                // suffix "hist2d_value_0_1" give "a_b_hist2d_value_0_1".
                UnaryOperator<String> labelFunction = s -> String.format("%s_%s_%s",
                        statsConfig.getGridDimensionX().getName(), statsConfig.getGridDimensionY().getName(), s);

                // Returns the empty list to match getFieldValues, which also adds nothing when the
                // histogram is excluded.
                if (!statsConfig.isIncludeHistogram()) {
                    return out;
                }

                UniformSampledInterval sampledIntervalX = statsConfig.getGridDimensionX().getUniformInterval();
                UniformSampledInterval sampledIntervalY = statsConfig.getGridDimensionY().getUniformInterval();
                // for each step of interval, generate dimension name
                for (int i = 0; i < sampledIntervalX.getNumberSteps(); i++) {
                    for (int j = 0; j < sampledIntervalY.getNumberSteps(); j++) {
                        // The order X center, Y center, value must stay the same as in
                        // getFieldValues; e.g. 2 X steps and 3 Y steps give 18 names.
                        out.add(labelFunction.apply(String.format("hist2d_X_center_%d_%d", i, j)));
                        out.add(labelFunction.apply(String.format("hist2d_Y_center_%d_%d", i, j)));
                        out.add(labelFunction.apply(String.format("hist2d_value_%d_%d", i, j)));
                    }
                }
                return out;
            }
        };
    }

    /**
     * Each entry gets its own histogram from the supplier, so voxels never share counts.
     */
    private Statistics2DGridEntry(Statistics2DGridEntryConfig<T> config) {
        this.config = config;
        this.histogram2D = config.getHistogramSupplier().get();
        // Formats doubles with the config's printer, which rounds to its significant digit count.
        this.valuePrinter = x -> config.getPrinter().toPlainString(x);
    }

    @Override
    public List<String> getFieldValues() {

        List<String> out = new LinkedList<>();

        if (config.isIncludeHistogram()) {

            UniformSampledInterval sampledIntervalX = config.getGridDimensionX().getUniformInterval();
            UniformSampledInterval sampledIntervalY = config.getGridDimensionY().getUniformInterval();
            // Indexed by X step then Y step, so it needs at least as many rows and columns as the
            // two intervals have steps.
            final double[][] histValues = histogram2D.getHistogram();

            // for each bin, generate value of each dimension
            for (int i = 0; i < sampledIntervalX.getNumberSteps(); i++) {
                for (int j = 0; j < sampledIntervalY.getNumberSteps(); j++) {

                    out.add(valuePrinter.apply(sampledIntervalX.getSegment(i).getCenter()));
                    out.add(valuePrinter.apply(sampledIntervalY.getSegment(j).getCenter()));
                    out.add(valuePrinter.apply(histValues[i][j]));
                }
            }
        }
        return out;
    }

    @Override
    public void accept(T t) {

        // Items the predicate rejects are dropped before they reach the histogram.
        if (!config.getAcceptPredicate().test(t)) {
            return;
        }

        histogram2D.accept(t);
    }
}
