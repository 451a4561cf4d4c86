/*
 * Vendor table search: the shared paging, sort and text fields plus an active flag; equality also
 * counts the parent's fields.
 */
package com.cyralor.onerx.model.vendor;

import com.cyralor.onerx.model.search.DataTableSearchRequest;

import lombok.EqualsAndHashCode;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class VendorSearchRequest extends DataTableSearchRequest {
    private Boolean active;
}
