package com.cyralor.onerx.service.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorBankDetails;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates doctor bank details and converts them to and from the JSON form
 * in which they are stored.
 */
public final class DoctorBankDetailsFormat {

  private static final Logger log = LogManager.getLogger(DoctorBankDetailsFormat.class);

  /** Maximum size of the serialised details, in UTF-8 bytes. */
  public static final int MAX_PLAINTEXT_BYTES = 700;

  /**
   * Unknown properties are ignored, so stored JSON with extra fields still decodes.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

  // IFSC: four letters, a zero, then six letters or digits.
  // Account numbers are 9 to 18 digits.
  private static final Pattern IFSC = Pattern.compile("^[A-Z]{4}0[A-Z0-9]{6}$");
  /**
   * Digits only, 9 to 18 of them. Spaces or dashes fail the match.
   */
  private static final Pattern ACCOUNT = Pattern.compile("^[0-9]{9,18}$");

  private DoctorBankDetailsFormat() {
  }

  /**
   * Reject details that are malformed or too large to store, with a message naming
   * the offending field and what a correct value looks like.
   */
  public static void validate(final DoctorBankDetails details)
      throws UserInputException {
    // Checks run in order: null, presence, account, IFSC, then size. The first failure throws.
    if (null == details) {
      throw new UserInputException("bankDetails cannot be empty");
    }
    requirePresent("accountHolderName", details.getAccountHolderName());
    requirePresent("accountNumber", details.getAccountNumber());
    requirePresent("ifscCode", details.getIfscCode());
    requirePresent("bankName", details.getBankName());
    requirePresent("branchName", details.getBranchName());

    // Surrounding spaces are allowed, because the value is trimmed before matching and encode
    // trims it again.
    String account = details.getAccountNumber().trim();
    if (!ACCOUNT.matcher(account).matches()) {
      // The message reports only the length and whether non-digits appear, never the number
      // itself.
      throw new UserInputException(
          "accountNumber must be 9 to 18 digits. Received " + account.length()
              + " characters" + (account.matches("[0-9]*") ? "." : ", including non-digits."));
    }
    // Lower-case input is accepted, because it is upper-cased here and again in encode.
    String ifsc = details.getIfscCode().trim().toUpperCase();
    if (!IFSC.matcher(ifsc).matches()) {
      throw new UserInputException(
          "ifscCode must be 11 characters: four letters, a zero, then six letters or digits."
              + " Received " + ifsc.length() + " characters.");
    }

    // Size is measured on the trimmed JSON that would actually be stored. Non-ASCII characters
    // take more than one UTF-8 byte each.
    String encoded = encode(details);
    // All fields were checked present above, so null here means serialisation failed.
    if (null == encoded) {
      throw new UserInputException("bankDetails cannot be empty");
    }
    int bytes = encoded.getBytes(StandardCharsets.UTF_8).length;
    if (bytes > MAX_PLAINTEXT_BYTES) {
      throw new UserInputException("Bank details are too long to store (" + bytes
          + " of " + MAX_PLAINTEXT_BYTES + " bytes). Shorten the account holder, bank"
          + " or branch name.");
    }
  }

  private static void requirePresent(final String what, final String value)
      throws UserInputException {
    if (StringUtils.isBlank(value)) {
      throw new UserInputException(what + " is required.");
    }
  }

  /**
   * Null-safe. Shared by encode and decode so both apply the same completeness rule.
   */
  private static boolean hasEveryField(final DoctorBankDetails details) {
    return null != details
        && StringUtils.isNotBlank(details.getAccountHolderName())
        && StringUtils.isNotBlank(details.getAccountNumber())
        && StringUtils.isNotBlank(details.getIfscCode())
        && StringUtils.isNotBlank(details.getBankName())
        && StringUtils.isNotBlank(details.getBranchName());
  }

  /**
   * Serialise the details, or return null when any field is absent.
   */
  public static String encode(final DoctorBankDetails details) {
    // Only presence is checked here. The account and IFSC formats are enforced solely by validate.
    if (!hasEveryField(details)) {
      return null;
    }
    // Store trimmed values and an upper-case IFSC code.
    DoctorBankDetails trimmed = DoctorBankDetails.builder()
        .accountHolderName(details.getAccountHolderName().trim())
        .accountNumber(details.getAccountNumber().trim())
        .ifscCode(details.getIfscCode().trim().toUpperCase())
        .bankName(details.getBankName().trim())
        .branchName(details.getBranchName().trim())
        .build();
    try {
      return MAPPER.writeValueAsString(trimmed);
    } catch (JsonProcessingException e) {
      // Logs only the exception class.
      log.error("Bank details could not be encoded. (cause={})", e.getClass().getSimpleName());
      return null;
    }
  }

  /**
   * Read the details back, or return null when the column is empty, not JSON, or
   * missing a field.
   */
  public static DoctorBankDetails decode(final String stored) {
    if (StringUtils.isBlank(stored)) {
      return null;
    }
    try {
      // Surrounding whitespace is trimmed before parsing.
      DoctorBankDetails details = MAPPER.readValue(stored.trim(), DoctorBankDetails.class);
      // A stored record with a blank field is treated as absent, the same as unreadable JSON.
      return hasEveryField(details) ? details : null;
    } catch (JsonProcessingException e) {
      // Log only the length, not the payload, which holds the account number.
      log.warn("Bank details could not be read, so none are shown. (length={})", stored.length());
      return null;
    }
  }
}
