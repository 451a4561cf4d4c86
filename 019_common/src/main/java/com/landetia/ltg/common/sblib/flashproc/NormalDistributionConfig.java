package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.util.ImmutableNormalDistribution;
import com.landetia.ltg.common.calc.util.NormalDistribution;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConstructorBinding;

/**
 * Holds the mean and standard deviation for a normal distribution
 */
@ConstructorBinding
public class NormalDistributionConfig {
    /**
     * The mean value of the distribution
     */
    @Getter
    @Setter
    private double mean;

    /**
     * The standard deviation of the distribution
     */
    @Getter
    @Setter
    private double stdDev;

    /**
     * @return The normal distribution
     */
    public NormalDistribution getDistribution() {
        // Each call builds a new distribution from the current mean and stdDev. Setter changes
        // made later do not alter distributions already returned.
        return ImmutableNormalDistribution.builder()
                .mean(getMean())
                .standardDev(getStdDev())
                .build();
    }
}
