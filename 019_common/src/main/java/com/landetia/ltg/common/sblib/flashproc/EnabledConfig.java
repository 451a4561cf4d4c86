package com.landetia.ltg.common.sblib.flashproc;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConstructorBinding;

/**
 * Spring configuration object class to enable/disable
 */
@Getter
@Setter
@ConstructorBinding
public class EnabledConfig {
    /**
     * A primitive that defaults to false, so the feature stays off unless the property sets it.
     */
    private boolean enabled;
}
