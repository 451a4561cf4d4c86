/*
 * Static list helpers: one keeps only prescription medicines not marked rejected, and the other
 * lists every WebhookEventEnum constant name in declaration order.
 */
package com.cyralor.onerx.service.util;

import com.cyralor.onerx.model.prescription.PrescriptionMedicineDetails;
import com.cyralor.onerx.service.constant.WebhookEventEnum;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;

public class ThymeleafUtil {

  public static List<PrescriptionMedicineDetails> filterRejectedMedicines(
      final List<PrescriptionMedicineDetails> items) {
    // A null rejected flag counts as not rejected, so those items are kept. The result is a new
    // list.
    return items.stream()
        .filter(it -> BooleanUtils.isNotTrue(it.getRejected()))
        .collect(Collectors.toList());
  }

  public static List<String> getAllWebhookEvents() {
    return Arrays.stream(WebhookEventEnum.values())
        .map(Enum::name)
        .collect(Collectors.toList());
  }

}
