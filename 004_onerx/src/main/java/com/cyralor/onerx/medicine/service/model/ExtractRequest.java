/*
 * JSON body for prescription extraction; Gson writes the fileUrls and reference names exactly as
 * spelled.
 */
package com.cyralor.onerx.medicine.service.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ExtractRequest {
    private java.util.List<String> fileUrls;
    private String reference;
}
