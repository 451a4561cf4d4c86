package com.cyralor.onerx.service.chemist.model;

import com.cyralor.onerx.service.fitness.model.FitnessPrefillResponse;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Result of a successful OTP verification. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OtpVerifyResponse {
  /** Token issued after the OTP was verified. */
  private String otpToken;
  /** Epoch milliseconds when the token expires. */
  private long expiresAtMillis;
  /** Fitness prefill data for the form. */
  private FitnessPrefillResponse fitnessPrefill;
}
