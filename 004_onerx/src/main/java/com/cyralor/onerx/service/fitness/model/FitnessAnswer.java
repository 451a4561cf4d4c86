/*
 * Holds one answer on a fitness form: the item code it answers, the response given and any
 * remarks, all as strings.
 */
package com.cyralor.onerx.service.fitness.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class FitnessAnswer {
    private String itemCode;
    private String remarks;
    private String response;
}
