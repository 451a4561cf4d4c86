/*
 * Pairs a list of recipients with a parameter object. Objects made by the builder without setting
 * components get a new WhatsappParameter instead of null.
 */
package com.cyralor.onerx.service.pojo.whatsapp;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class WhatsappComponent {

  private List<String> to;

  @Builder.Default private WhatsappParameter components = new WhatsappParameter();
}
