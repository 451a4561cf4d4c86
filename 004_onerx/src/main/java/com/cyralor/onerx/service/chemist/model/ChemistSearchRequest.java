/*
 * Filters and paging for a chemist search: city, state, status, a name pattern, and an offset and
 * limit.
 */
package com.cyralor.onerx.service.chemist.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ChemistSearchRequest {
    private String city;
    private Integer limit;
    private String nameLike;
    private Integer offset;
    private String state;
    private String status;
}
