/*
 * The data of a call reply: an agent record, a uuid, or both. Besides Lombok's constructors, two
 * one-argument constructors fill just the uuid or just the agent, leaving the other null.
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
public class TwoWayCallResponseData {
    private com.cyralor.onerx.service.pojo.VoitekkCreateAgentResponseData agent;
    private String uuid;
    public TwoWayCallResponseData(String uuid) {
        this.uuid = uuid;
    }
    public TwoWayCallResponseData(com.cyralor.onerx.service.pojo.VoitekkCreateAgentResponseData agent) {
        this.agent = agent;
    }
}
