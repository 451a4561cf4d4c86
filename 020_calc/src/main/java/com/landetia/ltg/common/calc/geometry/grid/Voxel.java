/*
 * Holds a voxel as one interval per dimension and computes its center from each interval's center,
 * keeping dimension order.
 */
package com.landetia.ltg.common.calc.geometry.grid;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
public interface Voxel {

    List<Interval> getIntervals();

    default DensePoint getCenter() {
        double[] out = new double[getIntervals().size()];
        int i = 0;
        for (Interval interval : getIntervals()) {
            out[i++] = interval.getCenter();
        }
        return DensePoint.of(out);
    }
}
