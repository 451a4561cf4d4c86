package com.cyralor.onerx.scheduler.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** The scheduler service's answer: its payload under "data". */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssignDoctorResponse {
    private AssignDoctorResponseData data;
}
