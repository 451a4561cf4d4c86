/*
 * Bindable holder for a single ProbabilityScheme value read from configuration.
 */
package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.util.ProbabilityScheme;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConstructorBinding;

/**
 * Holds the configured probability scheme
 */
@ConstructorBinding
public class ProbabilitySchemeConfig {

    /**
     * Has no default value here; it is read and written through the Lombok accessors.
     */
    @Getter
    @Setter
    private ProbabilityScheme scheme;

}
