/*
 * Gives the Gaussian density and cumulative probability from the mean and standard deviation; for
 * example, x equal to the mean gives a CDF of 0.5 * erfc(0) = 0.5.
 */
package com.landetia.ltg.common.calc.util;

import org.immutables.value.Value;

/**
 * Gaussian distribution given by its mean and standard deviation.
 */
@Value.Immutable
public interface NormalDistribution {

    double getMean();

    double getStandardDev();

    default double getPdfValue(final double x) {
        final double z = (x - getMean()) / getStandardDev();
        return Math.exp(-0.5 * z * z) / (getStandardDev() * Math.sqrt(2 * Math.PI));
    }

    default double getCdfValue(final double x) {
        return 0.5 * org.hipparchus.special.Erf.erfc(-(x - getMean()) / (getStandardDev() * Math.sqrt(2)));
    }
}
