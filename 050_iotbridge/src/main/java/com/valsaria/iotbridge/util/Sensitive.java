/*
 * Marks a configuration key constant (or the field holding its value) whose value must not be
 * logged as it is; ConfigRedactor.registerKeys collects the marked key constants.
 */
package com.valsaria.iotbridge.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Sensitive {
}
