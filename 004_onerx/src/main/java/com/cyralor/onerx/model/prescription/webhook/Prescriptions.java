/*
 * Holds no fields; Lombok still supplies a no-args constructor and a builder.
 */
package com.cyralor.onerx.model.prescription.webhook;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder(toBuilder = true)
public class Prescriptions {
}
