/*
 * Holds a patient's name, age and gender, all as strings, so age is not parsed here.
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
public class RxPatientDetails {
    private String age;
    private String gender;
    private String name;
}
