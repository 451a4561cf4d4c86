/*
 * Reports a recording by bucket, path and type, all as text with no checks here.
 */
package com.cyralor.onerx.model.call;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class RecordingAvailableRequest {
    private String bucket;
    private String path;
    private String type;
}
