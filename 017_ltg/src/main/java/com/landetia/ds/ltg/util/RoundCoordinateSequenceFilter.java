/*
 * A JTS coordinate filter that rounds each visited coordinate to a fixed number of decimals by
 * delegating to GeometryUtils; two shared instances cover 5 and 4 decimals.
 */
package com.landetia.ds.ltg.util;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;

public class RoundCoordinateSequenceFilter implements CoordinateSequenceFilter {
	public final static RoundCoordinateSequenceFilter INSTANCE_5D = new RoundCoordinateSequenceFilter(5);
	public final static RoundCoordinateSequenceFilter INSTANCE_4D = new RoundCoordinateSequenceFilter(4);
	
	final int nbDecimals;

	public RoundCoordinateSequenceFilter(int nbDecimals) {
		this.nbDecimals = nbDecimals;
	}

	public void filter(CoordinateSequence seq, int i) {
		GeometryUtils.roundCoordinateSequence(seq, i, nbDecimals);
	}

	@Override
	public boolean isDone() {
		// Never stops early, so JTS visits every coordinate in the sequence.
		return false;
	}

	@Override
	public boolean isGeometryChanged() {
		// Reporting a change makes the geometry drop its cached envelope after rounding.
		return true;
	}

}
