package com.cyralor.onerx.model.prescription.procedure;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One test from a vendor's own test search endpoint: its id and its name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class Procedure {
    private String id;
    private String name;
}
