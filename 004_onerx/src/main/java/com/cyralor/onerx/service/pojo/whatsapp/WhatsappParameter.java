/*
 * The parameters of one message template: up to four text bodies in body_1 to body_4 and one
 * button value. The snake_case field names give the JSON keys under default binding.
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
public class WhatsappParameter {
    private com.cyralor.onerx.service.pojo.whatsapp.WhatsappParameterBody body_1;
    private com.cyralor.onerx.service.pojo.whatsapp.WhatsappParameterBody body_2;
    private com.cyralor.onerx.service.pojo.whatsapp.WhatsappParameterBody body_3;
    private com.cyralor.onerx.service.pojo.whatsapp.WhatsappParameterBody body_4;
    private com.cyralor.onerx.service.pojo.whatsapp.WhatsappButtonParameterBody button_1;
}
