/*
 * Recipients of a templated email: the contacts to send to and the template variables, both
 * defaulting to empty collections even when built.
 */
package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class Recipients {
    @Builder.Default
    private java.util.List<com.cyralor.onerx.service.pojo.EmailContact> to = new java.util.ArrayList<>();
    @Builder.Default
    private java.util.Map<String,String> variables = new java.util.HashMap<>();
}
