/*
 * Maps a ground code from 1 to 10, which is checked when the value is built, to fixed conductivity
 * and relative permittivity values and to a bucket index in each of two coarser groupings. For a
 * given frequency it also derives the complex ratio EPS0·ω / (σ + i·ε·ω) from those values.
 */
package com.landetia.ltg.common.calc.geoenv.gndcond;

import org.hipparchus.complex.Complex;
import org.immutables.value.Value;

@Value.Immutable
public interface GroundConductivity {

	static final double EPS0 = 8.854e-12; /* [F/m] */

	static GroundConductivity of(int code) {
		return ImmutableGroundConductivity.builder().code(code).build();
	}

	int getCode();

	@Value.Check
	default void checkRange() {
		// A code outside 1-10 fails at build, so the default branches below serve code 10 only.
		if (getCode() < 1 || getCode() > 10) {
			throw new IllegalArgumentException("Code must be in range 1-10");
		}
	}

	default double getConductivity() {
		switch (getCode()) {
		case 1:
			return 0.00001;
		case 2:
			return 0.00003;
		case 3:
			return 0.0001;
		case 4:
			return 0.0003;
		case 5:
			return 0.001;
		case 6:
			return 0.003;
		case 7:
			return 0.01;
		case 8:
			return 0.03;
		case 9:
			return 0.1;
		default:
			return 4.0;
		}
	}

	default double getRelativePermittivity() {
		switch (getCode()) {
		case 1:
		case 2:
			return 5.0;
		case 3:
		case 4:
			return 10.0;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			return 15.0;
		default:
			return 81.0;
		}
	}

	default double getPermittivity() {
		return EPS0 * getRelativePermittivity();
	}

	default boolean isSaltWater() {
		return getCode() == 10;
	}

	default Complex getG(double fHz) {
		double w = 2d * Math.PI * fHz;
		// For code 10 at 1 Hz, ω is about 6.283, so the numerator is about 5.56e-11 and the
		// denominator is 4.0 + 4.51e-9i.
		return new Complex(EPS0 * w).divide(new Complex(getConductivity(), getPermittivity() * w));
	}

	default int getIndexCourse6() {
		switch (getCode()) {
		case 1:
		case 2:
			return 0;
		case 3:
		case 4:
			return 1;
		case 5:
			return 2;
		case 6:
			return 3;
		case 7:
		case 8:
		case 9:
			return 4;
		default:
			return 5;
		}
	}

	default int getIndexCourse4() {
		switch (getCode()) {
		case 1:
		case 2:
			return 0;
		case 3:
		case 4:
		case 5:
			return 1;
		case 6:
		case 7:
		case 8:
		case 9:
			return 2;
		default:
			return 3;
		}
	}

}
