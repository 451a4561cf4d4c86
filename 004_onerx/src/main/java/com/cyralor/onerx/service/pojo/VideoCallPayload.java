/*
 * Free-form properties of a video call request, kept in a map that defaults to empty even when
 * built.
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
public class VideoCallPayload {
    @Builder.Default
    private java.util.Map<String,Object> properties = new java.util.HashMap<>();
}
