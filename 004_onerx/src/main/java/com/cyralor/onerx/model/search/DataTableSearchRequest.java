/*
 * Jackson fills this through the no-args constructor and skips unknown JSON keys, so a request
 * without limit pages by 10 and one without all carries FALSE; the all-args constructor keeps
 * whatever it is handed, null included.
 */
package com.cyralor.onerx.model.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The paging, sorting and free-text part shared by the table searches.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataTableSearchRequest {

    private int limit = 10;

    private int offset;

    private String sortBy;

    private String orderBy;

    private String searchText;

    private String vendorId;

    private Boolean all = Boolean.FALSE;
}
