package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Offset, page size and sort of a list query.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageFilter {

    private int offset;

    private int count;

    private String sortField;

    private String sortOrder;
}
