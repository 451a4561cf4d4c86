/*
 * The fields for creating a user: email, mobile, name, password, role name, vendor, and whether
 * MFA is on; all are null unless set.
 */
package com.cyralor.onerx.model.user;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class CreateUserRequest {
    private String email;
    private Boolean mfaEnabled;
    private String mobile;
    private String name;
    private String password;
    private String roleName;
    private String vendorId;
}
