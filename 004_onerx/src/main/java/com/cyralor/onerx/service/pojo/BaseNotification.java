/*
 * A notification to one recipient: channel, address, display name, an id and email template
 * values; @Builder.Default keeps emailData an empty map rather than null when built.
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
public class BaseNotification {
    private com.cyralor.onerx.service.constant.NotificationChannelEnum channel;
    @Builder.Default
    private java.util.Map<String,String> emailData = new java.util.HashMap<>();
    private String id;
    private String to;
    private String toName;
}
