/*
 * One key and value pair, both strings, for attaching extra attributes.
 */
package com.cyralor.onerx.model.order;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class CustomAttrbute {
    private String key;
    private String value;
}
