package com.cyralor.onerx.model.search;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class SearchAppointmentRequest {
    private String doctorId;
    private Integer limit;
    private Integer offset;
    private String orderBy;
    private String sortBy;
}
