/*
 * Binds the damage-info properties into small config holders and combines them into the single
 * StrikePointDamageInfoConfiguration bean. Each holder bean reads one key prefix. They cover the
 * enable flag, and first- and subsequent-stroke power-law configs plus a log distribution for
 * impulse charge. The same set is read again for impulse specific energy, along with negative and
 * positive prob-long-cc configs and a probability scheme. Factory beans merge each stroke pair
 * into a damage function, and the prob-long-cc parts into one probability function. The last bean
 * pulls all of these in by qualifier and type.
 */
package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.strikeptcalc.ImmutableStrikePointDamageInfoConfiguration;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointDamageInfoConfiguration;
import com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.ImmutableStrikePointPowerLawImpulseDamageFunction;
import com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.StrikePointPowerLawImpulseDamageFunction;
import com.landetia.ltg.common.calc.strikeptcalc.probcc.ImmutableStrikePointProbabilityCC;
import com.landetia.ltg.common.calc.strikeptcalc.probcc.StrikePointProbabilityCC;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class DamageFunctionBeans {

    /**
     * Keys are built by concatenation, e.g. ROOT + IMPULSE_CHARGE + ".first-stroke" gives
     * flash-processing.damage-info.impulse-charge.first-stroke, which is why the suffix constants
     * start with a dot.
     */
    static final String ROOT = "flash-processing.damage-info";
    static final String IMPULSE_CHARGE = ".impulse-charge";
    static final String IMPULSE_SE = ".impulse-specific-energy";
    static final String PROB_LONG_CC = ".prob-long-cc";

    /**
     * Create and get {@link EnabledConfig} for Damage Info
     */
    @Bean
    @Qualifier("damage-info")
    @ConfigurationProperties(prefix = ROOT)
    EnabledConfig enabledConfig() {
        // Bound at the root prefix itself, so the flag is read from
        // flash-processing.damage-info.enabled.
        return new EnabledConfig();
    }

    /**
     * Create and get a new instance of
     * {@link StrokePowerLawDamageFunctionConfig}
     */
    @Bean
    @Qualifier("impulse-charge-first-stroke")
    @ConfigurationProperties(prefix = ROOT + IMPULSE_CHARGE + ".first-stroke")
    StrokePowerLawDamageFunctionConfig impulseChargeFirstStroke() {
        // Spring fills this empty holder from the property keys after the factory method returns;
        // the same applies to every holder bean here.
        return new StrokePowerLawDamageFunctionConfig();
    }

    /**
     * Create and get a new instance of
     * {@link StrokePowerLawDamageFunctionConfig}
     */
    @Bean
    @Qualifier("impulse-charge-subsequent-stroke")
    @ConfigurationProperties(prefix = ROOT + IMPULSE_CHARGE + ".subsequent-stroke")
    StrokePowerLawDamageFunctionConfig impulseChargeSubsequentStroke() {
        return new StrokePowerLawDamageFunctionConfig();
    }

    /**
     * Create and get a new instance of
     * {@link NormalDistributionConfig}
     */
    @Bean
    @Qualifier("impulse-charge")
    @ConfigurationProperties(prefix = ROOT + IMPULSE_CHARGE + ".log-distribution")
    NormalDistributionConfig impulseChargeLogDistribution() {
        // Shares the impulse-charge qualifier with the damage function bean below, but the two
        // differ in type, so the final bean still gets each one unambiguously.
        return new NormalDistributionConfig();
    }

    /**
     * Only the stroke configs are injected here; the log-distribution holder sharing this
     * qualifier goes straight to the final bean instead.
     */
    @Bean
    @Qualifier("impulse-charge")
    StrikePointPowerLawImpulseDamageFunction impulseChargeDamageFunction(
            @Qualifier("impulse-charge-first-stroke")
                    StrokePowerLawDamageFunctionConfig firstStrokeFunction,
            @Qualifier("impulse-charge-subsequent-stroke")
                    StrokePowerLawDamageFunctionConfig subStrokeFunction
    ){
        // Only getDamageFunction of each holder is used: the first-stroke config feeds
        // firstStrokeFunction and the subsequent-stroke config feeds subsequentStrokeFunction.
        return ImmutableStrikePointPowerLawImpulseDamageFunction.builder()
                .firstStrokeFunction(firstStrokeFunction.getDamageFunction())
                .subsequentStrokeFunction(subStrokeFunction.getDamageFunction())
                .build();
    }

    /**
     * Create and get a new instance of
     * {@link StrokePowerLawDamageFunctionConfig}
     */
    @Bean
    @Qualifier("impulse-se-first-stroke")
    @ConfigurationProperties(prefix = ROOT + IMPULSE_SE + ".first-stroke")
    StrokePowerLawDamageFunctionConfig impulseSpecificEnergyFirstStroke() {
        // Same shape as the impulse-charge pair, but read from the impulse-specific-energy prefix.
        return new StrokePowerLawDamageFunctionConfig();
    }

    /**
     * Create and get a new instance of
     * {@link StrokePowerLawDamageFunctionConfig}
     */
    @Bean
    @Qualifier("impulse-se-subsequent-stroke")
    @ConfigurationProperties(prefix = ROOT + IMPULSE_SE + ".subsequent-stroke")
    StrokePowerLawDamageFunctionConfig impulseSpecificEnergySubsequentStroke() {
        return new StrokePowerLawDamageFunctionConfig();
    }

    /**
     * Create and get a new instance of
     * {@link NormalDistributionConfig}
     */
    @Bean
    @Qualifier("impulse-se")
    @ConfigurationProperties(prefix = ROOT + IMPULSE_SE + ".log-distribution")
    NormalDistributionConfig impulseSpecificEnergyLogDistribution() {
        return new NormalDistributionConfig();
    }

    /**
     * Qualified specific-energy rather than impulse-se, and that is the name
     * strikePointDamageInfoConfiguration asks for; its log distribution, by contrast, is looked up
     * as impulse-se.
     */
    @Bean
    @Qualifier("specific-energy")
    StrikePointPowerLawImpulseDamageFunction impulseSpecificEnergyDamageFunction(
            @Qualifier("impulse-se-first-stroke")
                    StrokePowerLawDamageFunctionConfig firstStrokeFunction,
            @Qualifier("impulse-se-subsequent-stroke")
                    StrokePowerLawDamageFunctionConfig subStrokeFunction
    ){
        return ImmutableStrikePointPowerLawImpulseDamageFunction.builder()
                .firstStrokeFunction(firstStrokeFunction.getDamageFunction())
                .subsequentStrokeFunction(subStrokeFunction.getDamageFunction())
                .build();
    }

    /**
     * Create and get a new instance of
     * {@link StrokeLogitProbCCParamConfig}
     */
    @Bean
    @Qualifier("prob-long-cc-negative")
    @ConfigurationProperties(prefix = ROOT + PROB_LONG_CC + ".negative")
    StrokeLogitProbCCParamConfig probLongCCNegativeStroke() {
        // Negative and positive stroke parameters come from separate prefixes,
        // prob-long-cc.negative and prob-long-cc.positive, each bound into its own holder.
        return new StrokeLogitProbCCParamConfig();
    }

    /**
     * Create and get a new instance of
     * {@link StrokeLogitProbCCParamConfig}
     */
    @Bean
    @Qualifier("prob-long-cc-positive")
    @ConfigurationProperties(prefix = ROOT + PROB_LONG_CC + ".positive")
    StrokeLogitProbCCParamConfig probLongCCPositiveStroke() {
        return new StrokeLogitProbCCParamConfig();
    }

    /**
     * Create and get a new instance of
     * {@link ProbabilitySchemeConfig}
     */
    @Bean
    @ConfigurationProperties(prefix = ROOT + PROB_LONG_CC + ".probability-scheme")
    ProbabilitySchemeConfig probabilityScheme() {
        // Carries no qualifier, so probLongCC receives it by type alone; a second
        // ProbabilitySchemeConfig bean in the context would make that injection ambiguous.
        return new ProbabilitySchemeConfig();
    }

    @Bean
    @Qualifier("prob-long-cc")
    StrikePointProbabilityCC probLongCC(
            @Qualifier("prob-long-cc-negative")
                    StrokeLogitProbCCParamConfig negStrokeFunction,
            @Qualifier("prob-long-cc-positive")
                    StrokeLogitProbCCParamConfig posStrokeFunction,
            ProbabilitySchemeConfig probabilitySchemeConfig
    ){
        // Each sign's holder contributes only its matching getter, getNegativeLongCC from the
        // negative config and getPositiveLongCC from the positive one, plus the scheme from the
        // unqualified holder.
        return ImmutableStrikePointProbabilityCC.builder()
                .negativeStrokeProbFunction(negStrokeFunction.getNegativeLongCC())
                .positiveStrokeProbFunction(posStrokeFunction.getPositiveLongCC())
                .probabilityScheme(probabilitySchemeConfig.getScheme())
                .build();
    }

    /**
     * Create StrikePointDamageInfoConfiguration
     */
    @Bean
    StrikePointDamageInfoConfiguration strikePointDamageInfoConfiguration(
            @Qualifier("damage-info") EnabledConfig enabledConfig,
            @Qualifier("impulse-charge")
                    StrikePointPowerLawImpulseDamageFunction impulseChargeDamageFunction,
            @Qualifier("impulse-charge")
                    NormalDistributionConfig impulseChargeLogDistnConfig,
            @Qualifier("specific-energy")
                    StrikePointPowerLawImpulseDamageFunction impulseSeDamageFunction,
            @Qualifier("impulse-se")
                    NormalDistributionConfig impulseSeLogDistnConfig,
            @Qualifier("prob-long-cc")
                    StrikePointProbabilityCC probabilityLongCC
    ) {
        // The enable flag is copied as-is and the damage functions are passed whole, while the two
        // distribution holders are unwrapped through getDistribution before being stored.
        return ImmutableStrikePointDamageInfoConfiguration
                .builder()
                .isEnabled(enabledConfig.isEnabled())
                .impulseChargeDamagePotentialFunction(impulseChargeDamageFunction)
                .impulseChargeLogDistribution(impulseChargeLogDistnConfig.getDistribution())
                .impulseSpecificEnergyDamagePotentialFunction(impulseSeDamageFunction)
                .impulseSpecificEnergyLogDistribution(impulseSeLogDistnConfig.getDistribution())
                .probabilityLongCCFunction(probabilityLongCC)
                .build();
    }
}
