/*
 * Language setting made of a code and a policy. Objects made by the builder default to en_US and
 * deterministic unless these are set.
 */
package com.cyralor.onerx.service.pojo.whatsapp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class WhatsappLanguage {

  @Builder.Default private String code = "en_US";

  @Builder.Default private String policy = "deterministic";

}
