/*
 * A user's details: id, name, role name, the vendor's id, name and uid, and an assigned doctor.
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
public class UserDetails {
    private String assignedDoctor;
    private String id;
    private String name;
    private String roleName;
    private String vendorId;
    private String vendorName;
    private String vendorUid;
}
