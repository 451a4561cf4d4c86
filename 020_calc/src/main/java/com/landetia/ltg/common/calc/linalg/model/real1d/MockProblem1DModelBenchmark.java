/*
 * Defines a 1-D benchmark whose reference values come from a target function. By default that
 * target is the sum of two normal densities centred at 0.2 and 0.8, each with standard deviation
 * 0.2. getTargetValue evaluates the target, and each comparison method probes a regression model
 * on an evenly spaced grid of x starting at 0 and stopping short of 1.
 */
package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.util.ImmutableNormalDistribution;
import com.landetia.ltg.common.calc.util.NormalDistribution;

import java.util.function.DoubleUnaryOperator;

import org.hipparchus.stat.descriptive.DescriptiveStatistics;
import org.immutables.value.Value;

/**
 * Interface for back-testing regression algorithms in 1-D.
 */
@Value.Immutable
public interface MockProblem1DModelBenchmark extends MockProblem1D{

    /**
     * Generate normal distributions centered at positions along x-axis
     *
     * @param means an array of x-coordinates of desired normal distribution centers
     * @param stdDev standard deviation desired for each normal distribution
     *
     * @return DoubleUnaryOperator, which represents the sum of the input array of normal distributions
     */
    static DoubleUnaryOperator getNormalDistributionCentroids(double[] means, double stdDev){

        NormalDistribution[] distributions = new NormalDistribution[means.length];

        for(int i = 0; i < means.length; i++){
            distributions[i] =
                    ImmutableNormalDistribution.builder()
                    .mean(means[i])
                    .standardDev(stdDev)
                    .build();
        }

        // The lambda keeps the distributions array built above and sums every density at x on each
        // call, so an empty means array gives a function that is always 0.
        return x -> {
            double out = 0.;

            for(NormalDistribution nd : distributions){

                out += nd.getPdfValue(x);
            }

            return out;
        };
    }

    @Value.Default
    default public DoubleUnaryOperator targetFunction(){
        return getNormalDistributionCentroids(new double[]{.2, .8}, .2);
    }

    @Override
    default public double getTargetValue(double x){
        return targetFunction().applyAsDouble(x);
    }

    default public double getRMSE(RegressionModel1D model){

        final int numSamples = 100;
        double errorSqSum = 0.;

        for(int i = 0; i < numSamples; i++){

            // With 100 samples, x runs 0.00, 0.01, … 0.99 and never reaches 1.
            double x = (double)i/(double)numSamples;
            double yModel = model.applyAsDouble(x);
            double yRef = getTargetValue(x);
            double yDiff = yRef - yModel;
            errorSqSum += (yDiff*yDiff);
        }

        // Divides by the sample count itself, not by the count minus one.
        return Math.sqrt(errorSqSum / (double)(numSamples));
    }

    default public double getRMSEDiff(RegressionModel1D model){

        final int numSamples = 100;
        DescriptiveStatistics stats = new DescriptiveStatistics();

        for(int i = 0; i < numSamples; i++){

            double x = (double)i/(double)numSamples;
            double yModel = model.applyAsDouble(x);
            double yRef = getTargetValue(x);

            stats.accept(yRef - yModel);
        }

        // Residuals are centred on their mean before spreading, so a model off by a constant 0.5
        // everywhere scores 0 here but 0.5 from getRMSE.
        return Math.sqrt(stats.getVariance());
    }

    default public String getComparisonValuesString(RegressionModel1D model, int numPoints){

        StringBuilder out = new StringBuilder();
        out.append(" x     yRef yModel diff");

        for(int i = 0; i < numPoints; i++){

            double x = (double)i/(double)numPoints;
            double yModel = model.applyAsDouble(x);
            double yRef = getTargetValue(x);
            // The diff column is yModel minus yRef, the opposite sign of the residuals in the RMSE
            // methods; numPoints 4 prints x = 0, 0.25, 0.5, 0.75.
            out.append(String.format("%n%5.2f %5.2f %5.2f %5.2f", x, yRef, yModel, yModel-yRef));
        }

        return out.toString();
    }
}
