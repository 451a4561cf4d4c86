/*
 * A doctor's id and display name, built positionally as (id, name).
 */
package com.cyralor.onerx.model.order;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@lombok.AllArgsConstructor
@Builder(toBuilder = true)
public class AssignedDoctor {
    private String id;
    private String name;
}
