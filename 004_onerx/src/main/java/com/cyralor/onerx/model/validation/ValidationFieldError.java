/*
 * One validation failure: the name of the field and its message.
 */
package com.cyralor.onerx.model.validation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ValidationFieldError {
    private String fieldName;
    private String message;
}
