/*
 * Lombok-built value object holding a doctor's activity status, identity and millisecond
 * timestamps, made through the builder or setters.
 */
package com.cyralor.onerx.model.doctor;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DoctorActiveStatusVO {
    private Integer id;
    private String statusAction;
    private String doctorId;
    private String vendorId;
    private Long lastActivityTimeMS;
    private Long timeMillis;
    private String action;
    private String firstName;
    private String lastName;

}
