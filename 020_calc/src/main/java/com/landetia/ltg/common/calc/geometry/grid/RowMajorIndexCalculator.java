/*
 * Converts between per-dimension indices and one flat row-major index in both directions, and
 * wraps either form in a VoxelIndex that carries both.
 */
package com.landetia.ltg.common.calc.geometry.grid;

import org.immutables.value.Value;

/**
 * Maps per-dimension indices to one flat index, the last dimension varying fastest: for sizes
 * [4, 3], indices [i, j] give i * 3 + j.
 */
@Value.Immutable
public interface RowMajorIndexCalculator {

    int[] getDimensionSizes();

    default long getNumberRowMajorIndices() {
        // Product of the sizes, held in a long so large grids do not overflow int; with no
        // dimensions it is 1.
        long n = 1;
        for (int size : getDimensionSizes()) {
            n *= size;
        }
        return n;
    }

    default long getRowMajorIndex(final int[] dimensionIndices) {
        long index = 0;
        for (int i = 0; i < dimensionIndices.length; i++) {
            // Horner form: for sizes [4, 3] and indices [2, 1], index becomes 2, then 2 * 3 + 1 =
            // 7.
            index = index * getDimensionSizes()[i] + dimensionIndices[i];
        }
        return index;
    }

    default int[] getDimensionIndices(final long rowMajorIndex) {
        final int[] sizes = getDimensionSizes();
        final int[] out = new int[sizes.length];
        long rest = rowMajorIndex;
        // Inverse of the above, peeling off the last dimension first: 7 with sizes [4, 3] gives 7
        // % 3 = 1, then 2 % 4 = 2, so [2, 1].
        for (int i = sizes.length - 1; i >= 0; i--) {
            out[i] = (int) (rest % sizes[i]);
            rest /= sizes[i];
        }
        return out;
    }

    default VoxelIndex getIndexFromRowMajorIndex(final long rowMajorIndex) {
        return ImmutableVoxelIndex.builder()
                .rowMajorIndex(rowMajorIndex)
                .dimensionIndices(getDimensionIndices(rowMajorIndex))
                .build();
    }

    default VoxelIndex getIndexFromDimensionIndices(final int[] dimensionIndices) {
        return ImmutableVoxelIndex.builder()
                .rowMajorIndex(getRowMajorIndex(dimensionIndices))
                .dimensionIndices(dimensionIndices)
                .build();
    }
}
