package com.landetia.ltg.common.calc.geometry.grid;

import com.landetia.ltg.common.calc.geometry.LineND;

import org.immutables.value.Value;

/**
 * The piece of a line that lies within one voxel.
 */
@Value.Immutable
public interface LineVoxelSegment {

    Voxel getVoxel();

    VoxelIndex getVoxelIndex();

    LineND getLine();
}
