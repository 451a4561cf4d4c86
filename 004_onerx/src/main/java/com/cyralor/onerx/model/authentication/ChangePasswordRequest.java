/*
 * Holds a password-change request bound from JSON, with Lombok generating accessors, a builder and
 * both constructors.
 */
package com.cyralor.onerx.model.authentication;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString(exclude = {"oldPassword", "newPassword", "encryptedPassword", "confirmPassword"})
@NoArgsConstructor
public class ChangePasswordRequest {

    @JsonProperty(value = "oldPassword")
    String oldPassword;

    @JsonProperty(value = "newPassword")
    String newPassword;

    // Skipped by JSON binding in both directions; it can only be set in code, through the setter,
    // builder or all-args constructor.
    @JsonIgnore
    String encryptedPassword;

    @JsonProperty(value = "confirmPassword")
    String confirmPassword;


}
