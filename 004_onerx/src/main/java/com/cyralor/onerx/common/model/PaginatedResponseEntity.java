package com.cyralor.onerx.common.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of items with the total count of the matching rows.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaginatedResponseEntity<T> {

    private List<T> items;

    private long total;
}
