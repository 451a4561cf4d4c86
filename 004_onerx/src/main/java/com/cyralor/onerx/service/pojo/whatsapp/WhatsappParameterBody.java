package com.cyralor.onerx.service.pojo.whatsapp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One text value of a template body.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class WhatsappParameterBody {

    @Builder.Default
    private String type = "text";

    private String value;
}
