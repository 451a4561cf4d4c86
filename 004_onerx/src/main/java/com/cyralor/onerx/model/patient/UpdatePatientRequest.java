package com.cyralor.onerx.model.patient;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A patient update carries the same fields, checked the same way, as a patient creation.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class UpdatePatientRequest extends CreatePatientRequest {
}
