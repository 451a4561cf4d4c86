/*
 * The service's message about a block, read from the answer's data.
 */
package com.cyralor.onerx.scheduler.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class BlockDoctorResponseData {
    private String message;
}
