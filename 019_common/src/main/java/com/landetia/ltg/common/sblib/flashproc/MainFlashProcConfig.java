/*
 * Spring configuration that brings the damage-function and flash-processing bean classes into a
 * context as one unit.
 */
package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.utils.YamlPropertySourceFactory;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:config/application-default.yml", factory = YamlPropertySourceFactory.class)
@Import({
        DamageFunctionBeans.class,
        FlashProcessingBeans.class
})
public class MainFlashProcConfig {

}
