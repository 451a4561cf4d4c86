package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.flashcalc.BatchFlashProcessor;
import com.landetia.ltg.common.calc.flashcalc.ImmutableBatchFlashProcessor;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointCalculator;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointDamageInfoConfiguration;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointProcessor;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * This class contains the beans to process the flash dataflow.
 * <ol>
 *     <li>{@link FlashClusterConfig} config with keys from properties-file</li>
 *     <li>{@link LdFlashFilterConfig} config with keys from properties-file</li>
 *     <li>{@link FlashProcessor}</li>
 *     <li>{@link BatchFlashProcessor}</li>
 *     <li>{@link StrikePointProcessor}</li>
 * </ol>
 */
@Slf4j
@ConfigurationPropertiesScan
@Configuration
@ComponentScan
public class FlashProcessingBeans {

    /**
     * Sub-keys are flash-processing.flash-cluster, flash-processing.strike-point and
     * flash-processing.flash-filter.
     */
    static final String ROOT = "flash-processing";

    /**
     * Key prefix for {@link FlashClusterConfig}
     */
    @Bean
    @ConfigurationProperties(prefix = ROOT + ".flash-cluster")
    FlashClusterConfig flashClusterConfig() {
        return new FlashClusterConfig();
    }

    /**
     * Key prefix for {@link StrikePointConfig}
     */
    @Bean
    @ConfigurationProperties(prefix = ROOT + ".strike-point")
    StrikePointConfig strikePointConfig() {
        return new StrikePointConfig();
    }

    /**
     * Key prefix for {@link LdFlashFilterConfig}
     */
    @Bean
    @ConfigurationProperties(prefix = ROOT + ".flash-filter")
    LdFlashFilterConfig flashFilterConfig() {
        return new LdFlashFilterConfig();
    }

    //Beans

    /**
     * Create and get {@link BatchFlashProcessor}
     */
    @Bean
    BatchFlashProcessor flashClusterProcessor(
            FlashClusterConfig config
    ) {
        // The processor receives the full FlashCalcConfig, including the id generator and the
        // ellipse collision setting.
        return ImmutableBatchFlashProcessor.builder()
                .config(config.getConfig())
                .build();
    }

    /**
     * Create and get {@link StrikePointCalculator} as a {@link StrikePointProcessor},
     * or a pass-through processor when strike point calculation is disabled
     */
    @Bean
    StrikePointProcessor strikePointProcessor(
            StrikePointConfig strikePointConfig,
            StrikePointDamageInfoConfiguration damageInfoConfiguration
    ){
        // When disabled, batches pass through unchanged. The damage info configuration is still
        // injected, so its beans must still bind.
        if(!strikePointConfig.isEnabled()){
            return batch -> batch;
        }
        return StrikePointCalculator.getFlashBatchOperator(
                strikePointConfig.getStrikePointConfig(damageInfoConfiguration)
        );
    }

    /**
     * Create and get {@link FlashProcessor}
     */
    @Bean
    FlashProcessor flashProcessor(
            BatchFlashProcessor flashProcessor,
            StrikePointProcessor strikePointProcessor,
            LdFlashFilterConfig filterConfig
    ) {
        // The order of filtering and strike point processing is fixed in FlashProcessor.apply, not
        // here.
        return ImmutableFlashProcessor.builder()
                .batchFlashProcessor(flashProcessor)
                .strikePointProcessor(strikePointProcessor)
                .ldFlashFilter(filterConfig.getFilter())
                .build();
    }

    /**
     * Uses only the cluster settings. Id generation and the ellipse collision setting of
     * FlashCalcConfig do not apply to this function.
     */
    @Bean
    BatchDamageCalcFunction batchLdDamageInfoCalculator(
            FlashClusterConfig flashClusterConfig,
            StrikePointDamageInfoConfiguration damageInfoConfiguration
    ){
        return ImmutableBatchDamageCalcFunction.builder()
                .flashClusterSettings(flashClusterConfig.getFlashClusterSettings())
                .damageInfoConfiguration(damageInfoConfiguration)
                .build();
    }
}
