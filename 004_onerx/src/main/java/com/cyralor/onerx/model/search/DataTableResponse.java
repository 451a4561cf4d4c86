package com.cyralor.onerx.model.search;


import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of a table search: the rows, the total and the filtered counts.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataTableResponse<T> {

    private T data;

    private long recordsTotal;

    private long recordsFiltered;

    private String error;
}
