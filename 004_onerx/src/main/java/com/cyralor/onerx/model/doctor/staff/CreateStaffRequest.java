/*
 * Creates a staff member from names, email and phone, with refStaffId carried as text.
 */
package com.cyralor.onerx.model.doctor.staff;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class CreateStaffRequest {
    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private String refStaffId;
}
