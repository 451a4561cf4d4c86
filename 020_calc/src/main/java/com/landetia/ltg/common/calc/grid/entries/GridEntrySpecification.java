/*
 * Defines how a grid builds a fresh entry for each voxel and which field names its values carry.
 * It also writes those names as a plain-text header.
 */
package com.landetia.ltg.common.calc.grid.entries;

import com.landetia.ds.ltg.util.Utils;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;
import com.landetia.ltg.common.calc.util.AsciSerializable;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.BiFunction;

import javax.validation.constraints.NotNull;

public interface GridEntrySpecification<T> extends AsciSerializable  {

    public BiFunction<Voxel, VoxelInfo, GridEntry<T>> getGridEntryFunction();

    public List<String> getFieldNames();

    public static final String HEADER_FIELDS = "FIELDS";

    @Override
    public default void serialize(@NotNull PrintWriter writer) {
    	// Writes a FIELDS line, then one name per line, in the order getFieldNames returns.
    	Utils.printf(writer, "%s\n", HEADER_FIELDS);
        for (String header : getFieldNames()) {
        	Utils.printf(writer, "%s\n", header);
        }
    }

}
