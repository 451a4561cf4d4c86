/*
 * Pairs a voxel's flat row-major index with its per-dimension indices.
 */
package com.landetia.ltg.common.calc.geometry.grid;

import org.immutables.value.Value;

@Value.Immutable
public interface VoxelIndex {

    long getRowMajorIndex();

    int[] getDimensionIndices();
}
