/*
 * Holds a doctor's name, qualification, registration number, address and phone, all as strings
 * with no format checks here.
 */
package com.cyralor.onerx.model.cart;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class RxDoctorDetails {
    private String address;
    private String name;
    private String phone;
    private String qualification;
    private String registrationNumber;
}
