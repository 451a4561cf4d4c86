package com.cyralor.onerx.service.chemist.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result of validating a chemist's customer QR code.
 * Carries the chemist identity fields (chemistId / name / city / state), the
 * OTP-recipient mode and the consultation flow for that chemist.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CustomerQrValidateResponse {
  /**
   * Unset strings stay null, and valid defaults to false, so a response built without it reads as
   * invalid.
   */
  private String chemistId;
  private String chemistName;
  private String city;
  private String state;
  /**
   * Any string is accepted here.
   */
  private String otpRecipientMode;
  private String consultationFlow;
  /** Whether the consultation fee is shown for this chemist. */
  private boolean showFee;
  /** Whether the QR resolved to a valid chemist. */
  private boolean valid;
}
