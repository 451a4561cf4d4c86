/*
 * Holds the single value of a template button parameter.
 */
package com.cyralor.onerx.service.pojo.whatsapp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class WhatsappButtonParameterBody {
    private String value;
}
