/*
 * Models an axis-aligned grid built from one uniform interval per dimension. It maps points,
 * per-dimension index arrays and flat row-major indices to voxels. getFaceIntersectionPoints finds
 * where a line crosses grid planes. getLineVoxelSegments adds the line's endpoints that fall
 * inside the grid, cuts the line at all these points, and gives each piece the voxel that holds
 * its midpoint, found through getOptionalVoxelTuple. Every result is computed from the interval
 * list, which is the grid's only stored attribute.
 */
package com.landetia.ltg.common.calc.geometry.grid;

import com.landetia.ltg.common.calc.geometry.ImmutableLineND;
import com.landetia.ltg.common.calc.geometry.LineND;
import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.util.Tuple;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Value.Immutable
public interface UniformSampledGrid {

    /**
     * Interface fields are implicitly static and final, so this logger and EPS are shared by every
     * implementation.
     */
    Logger log = LoggerFactory.getLogger(UniformSampledGrid.class);

    /**
     * Absolute tolerance used three ways: to treat a dimension as parallel to the line, to merge
     * crossing parameters that coincide, and to match endpoints against crossing points.
     */
    public final static double EPS = 1.0E-9;

    /**
     * One interval per dimension, in dimension order; a list position is the dimension index used
     * for point coordinates and for index arrays.
     */
    List<UniformSampledInterval> getIntervalList();

    @Value.Derived
    default int getNumDimensions() {
        return getIntervalList().size();
    }

    /**
     * Each dimension's size is its interval's step count, so step counts 3 and 4 give 12 voxels in
     * the flat numbering; as a derived attribute it is computed once per instance by the generated
     * immutable class.
     */
    @Value.Derived
    default RowMajorIndexCalculator getRowMajorIndexCalculator() {
        int numDimensions = getNumDimensions();
        int[] dimensionCounts = new int[numDimensions];
        int i = 0;
        for (UniformSampledInterval uniformSampledInterval : getIntervalList()) {
            dimensionCounts[i++] = uniformSampledInterval.getNumberSteps();
        }
        return ImmutableRowMajorIndexCalculator.builder()
                .dimensionSizes(dimensionCounts)
                .build();
    }

    /**
     * Takes, for each dimension, the interval cell at that dimension's index, so the index array
     * needs at least one entry per interval.
     */
    default Voxel getVoxel(final VoxelIndex voxelIndex) {
        ImmutableVoxel.Builder builder = ImmutableVoxel.builder();
        int[] dimensionIndices = voxelIndex.getDimensionIndices();
        int i = 0;
        for (UniformSampledInterval interval : getIntervalList()) {
            builder.addIntervals(interval.getSegment(dimensionIndices[i++]));
        }
        return builder.build();
    }

    default Tuple<VoxelIndex, Voxel> getVoxelTuple(final VoxelIndex vi) {
        return Tuple.of(vi, getVoxel(vi));
    }

    /**
     * The shared calculator turns the flat index into a full VoxelIndex before the voxel is built;
     * the int[] overload below does the same from per-dimension indices.
     */
    default Tuple<VoxelIndex, Voxel> getVoxelTuple(final long rowMajorIndex) {
        return getVoxelTuple(getRowMajorIndexCalculator().getIndexFromRowMajorIndex(rowMajorIndex));
    }

    default Tuple<VoxelIndex, Voxel> getVoxelTuple(final int[] dimensionIndices) {
        return getVoxelTuple(getRowMajorIndexCalculator().getIndexFromDimensionIndices(dimensionIndices));
    }

    /**
     * @return empty if not contained in this grid, optional with tuple of voxel
     * and voxelIndex if contained
     */
    default Optional<Tuple<VoxelIndex, Voxel>> getOptionalVoxelTuple(final Point point) {
        // A coordinate outside its interval gives a negative index unless that interval saturates,
        // in which case it clamps to the edge cell. One negative dimension is enough to place the
        // whole point outside.
        int[] dimensionIndices = new int[getNumDimensions()];
        int d = 0;
        for (UniformSampledInterval interval : getIntervalList()) {
            int index = interval.getIndex(point.getCoordinate(d));
            if ( index < 0 ) {
                return Optional.empty();
            }
            dimensionIndices[d] = index;
            d++;
        }
        return Optional.of(getVoxelTuple(dimensionIndices));
    }

    /**
     * Points where the line segment crosses a voxel face, ordered along the
     * line from point1 to point2.
     */
    public default List<Point> getFaceIntersectionPoints(final LineND line) {
        final double[] pt1 = line.getPoint1().getCoordinateArray();
        final double[] pt2 = line.getPoint2().getCoordinateArray();
        final double[] differenceVector = line.getVector().getCoordinateArray();
        // Pairs of theta [0,1] and Point.
        final List<Tuple<Double,Point>> pointList = new LinkedList<>();

        int dIndex = -1;
        // for each dimension
        for (UniformSampledInterval sampledInterval : getIntervalList()) {
            dIndex++;
            // skip parallel dimension
            if ( Math.abs(differenceVector[dIndex]) < EPS ) {
                log.trace("Coordinate difference in dimension {} is 0", dIndex);
                continue;
            }
            // Only planes between the two endpoints in this dimension can be crossed, so plane
            // numbers run from ceil of the lower exact index to floor of the upper, clamped to
            // 0..steps. A dimension has steps+1 planes. Example: start 0, end 10, 5 steps (delta
            // 2) and x from 1 to 7.5 give exact indices 0.5 and 3.75, hence planes 1..3 at x = 2,
            // 4, 6.
            final double xd1 = Math.min(pt1[dIndex], pt2[dIndex]);
            final double xd2 = Math.max(pt1[dIndex], pt2[dIndex]);
            final int lowerIndex = Math.max(0, (int) Math.ceil(sampledInterval.getExactIndex(xd1)));
            final int upperIndex = Math.min(sampledInterval.getNumberSteps(), (int) Math.floor(sampledInterval.getExactIndex(xd2)));
            log.trace("d={} lowerIndex={} upperIndex={}", dIndex, lowerIndex, upperIndex);
            for (int i = lowerIndex; i <= upperIndex; ++i) {
                // theta is the line parameter at which this dimension reaches plane i; continuing
                // the example with point1 at 1 and a difference of 6.5, the plane at x = 2 gives
                // (2 - 1) / 6.5 ≈ 0.154.
                final double theta = ((sampledInterval.getStart() + i * sampledInterval.getDelta()) - pt1[dIndex]) / differenceVector[dIndex];
                log.trace("d={} i={} delta={} theta={}", dIndex, i, differenceVector[dIndex], theta);
                pointList.add(Tuple.of(theta, line.getParametricPoint(theta)));
            }
        }
        // Sort based on theta
        pointList.sort(Comparator.comparing(Tuple::getA ));

        // Remove duplicates, but retain order.
        final AtomicReference<Double> prevTheta = new AtomicReference<>(-1.0);
        // prevTheta is updated even when an entry is removed, so each theta is compared with its
        // immediate sorted predecessor. This drops repeats such as a line passing exactly through
        // a voxel edge or corner, where planes of several dimensions yield the same theta.
        for ( Iterator<Tuple<Double, Point>> it = pointList.listIterator(); it.hasNext(); ) {
            Tuple<Double, Point> intersection = it.next();
            final double theta = intersection.getA();
            if ( Math.abs(theta -prevTheta.get()) < EPS ){
                log.trace("Theta {} matches previous value, removing intersection", theta);
                it.remove();
            }
            prevTheta.set(theta);
        }
        
        // Dump points, ignore theta
        return pointList.stream().map(Tuple::getB).collect(Collectors.toList());
    }

    /**
     * Returns the pieces of the line that lie inside voxels, ordered from point1 to point2, each
     * with its voxel and index.
     */
    public default List<LineVoxelSegment> getLineVoxelSegments(final LineND line) {
        final List<LineVoxelSegment> out = new LinkedList<>();
        // Coordinate intersections of line with grid.
        final LinkedList<Point> intersections = new LinkedList<>(getFaceIntersectionPoints(line));
        // An endpoint inside the grid is added only if it does not already match the adjacent
        // crossing point in every coordinate within EPS, so a line starting or ending on a face
        // yields no zero-length piece.
        log.trace("Num intersection pts= {}", intersections.size());
        // Include pt1 if contained in the grid.
        getOptionalVoxelTuple(line.getPoint1())
                .filter(t -> intersections.isEmpty() || !IntStream.range(0, getNumDimensions())
                        .allMatch(d -> Math.abs(intersections.getFirst().getCoordinate(d) - line.getPoint1().getCoordinate(d)) < EPS))
                .ifPresent(t -> intersections.addFirst(line.getPoint1()));
        log.trace("Num intersection pts with pt1 = {}", intersections.size());
        // Include pt2 if contained in the grid.
        getOptionalVoxelTuple(line.getPoint2())
                .filter(t -> intersections.isEmpty() || !IntStream.range(0, getNumDimensions())
                        .allMatch(d -> Math.abs(intersections.getLast().getCoordinate(d) - line.getPoint2().getCoordinate(d)) < EPS))
                .ifPresent(t -> intersections.addLast(line.getPoint2()));
        log.trace("Num intersection pts with pt2 = {}", intersections.size());
        if (intersections.size() < 2) {
            // 0 or 1 coordinates
            return out;
        }
        // Walks consecutive pairs of points; the holder exists because the lambda cannot reassign
        // a local, and the first point only seeds it.
        final AtomicReference<Point> prevCoord = new AtomicReference<>();
        intersections.forEach( c -> {
            if (prevCoord.get() == null) {
                prevCoord.set(c);
                return;
            }
            final LineND segment = ImmutableLineND.builder()
                    .point1(prevCoord.get())
                    .point2(c)
                    .build();
            // Piece endpoints lie on faces, where the cell choice is ambiguous, so the midpoint
            // picks the voxel; a piece whose midpoint is outside the grid, such as the span before
            // the line enters it, is dropped.
            final Point midpoint = segment.getMidpoint();
            getOptionalVoxelTuple(midpoint).ifPresent(t -> out.add(ImmutableLineVoxelSegment.builder()
                    .voxel(t.getB())
                    .voxelIndex(t.getA())
                    .line(segment)
                    .build()));
            prevCoord.set(c);
        });
        return out;
    }
}
