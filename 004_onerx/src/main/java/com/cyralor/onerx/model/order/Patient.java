/*
 * One patient on an order: id, name, phone, gender, an Integer age that may be null, and a list of
 * complaints.
 */
package com.cyralor.onerx.model.order;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class Patient {
    private Integer age;
    private java.util.List<String> complains;
    private String gender;
    private String id;
    private String name;
    private String phone;
}
