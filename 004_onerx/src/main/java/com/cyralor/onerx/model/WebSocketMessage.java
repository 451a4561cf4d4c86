/*
 * A flat message of prescription id, type, vendor id and a Long time, built through the builder or
 * the setters.
 */
package com.cyralor.onerx.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class WebSocketMessage {
    private String prescriptionId;
    private Long time;
    private String type;
    private String vendorId;
}
