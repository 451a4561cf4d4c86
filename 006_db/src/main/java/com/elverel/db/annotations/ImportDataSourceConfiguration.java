package com.elverel.db.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Import;

/**
 * Sets up the repository ("workgroup") data source, transaction management with the given advice
 * mode, and the features asked for. The importing application supplies the DataSourceOptions bean
 * (and JPAOptions for Hibernate).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(DataSourceConfigurationSelector.class)
public @interface ImportDataSourceConfiguration {
    Features features() default Features.TX;

    AdviceMode txAdviceMode() default AdviceMode.PROXY;
}
