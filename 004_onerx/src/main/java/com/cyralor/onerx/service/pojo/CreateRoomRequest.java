/*
 * Carries a room's privacy setting and free-form properties, which the builder defaults to
 * "private" and an empty map.
 */
package com.cyralor.onerx.service.pojo;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class CreateRoomRequest {
    @Builder.Default
    private String privacy = "private";
    @Builder.Default
    private Map<String, Object> properties = new HashMap<>();
}
