package com.landetia.ltg.common.calc.util;

import java.util.function.Function;

/**
 *  Each ProbabilityScheme member provides a different method of determining the probability
 *  of success for a number of probabilistic "events", each assumed to have individual
 *  probabilities of success, whose outcomes are presumed independent.
 */
public enum ProbabilityScheme implements Function<double[], Double> {

    /**
     * Compute the probability that at least one of the "events" succeeds. This is, by complementary
     * counting and using the independence assumption, one minus the probability that ALL fail:
     * </br>  Computing: {@code 1 - (1 - p0)(1 - p1)(1 - p2) ... (1 - pN) }
     */
    AT_LEAST_ONE(probabilityArray -> {
        // An empty array gives 0. Example: {0.5, 0.5} gives 1 - 0.25 = 0.75. Inputs are not
        // checked to lie in [0, 1].
        double complementaryProbability = 1.0;
        for (final double probability : probabilityArray) {
            complementaryProbability *= (1 - probability);
        }
        return (1 - complementaryProbability);
    }),
    /**
     * Compute the probability that EXACTLY one of the "events" succeeds. This is, by complementary
     * counting and using the independence assumption the sum over the N events of
     * the event N succeeding, all others failing:
     * </br>  Computing: {@code (p0)(1 - p1)(1 - p2) ... (1 - pN)
                             + (1 - p0)(p1)(1 - p2) ... (1 - pN)
                             +...
                             + (1 - p0)(1 - p1)(1 - p2) ... (pN)}
     */
    EXACTLY_ONE(probabilityArray -> {
        // Quadratic in the array length. Example: {0.5, 0.5} gives 0.25 + 0.25 = 0.5. An empty
        // array gives 0.
        double combinedProbability = 0.0;
        for (int i = 0; i < probabilityArray.length; i++) {
            double positiveOutcomeProbability = 1.0;
            for (int j = 0; j < probabilityArray.length; j++) {
                final double positiveProbability = probabilityArray[j];
                if (j == i) {
                    positiveOutcomeProbability *= positiveProbability;
                } else {
                    positiveOutcomeProbability *= (1 - positiveProbability);
                }
            }
            combinedProbability += positiveOutcomeProbability;
        }
        return combinedProbability;
    });

    private final Function<double[], Double> probabilityCalculation;

    private ProbabilityScheme(Function<double[], Double> probabilityCalculation) {
        this.probabilityCalculation = probabilityCalculation;
    }

    /**
     *
     * Apply the member-specific scheme for computing the overall probability of success
     * based on a list of component "events" with given probabilities of success.
     *
     * @param probabilityArray
     *        The array of (independent) probabilities of success for the event being described
     * @return
     *        The probability of success for the event described by the above "event list"
     */
    @Override
    public Double apply(double[] probabilityArray) {
        // Every member delegates to the lambda it was constructed with.
        return probabilityCalculation.apply(probabilityArray);
    }
}
