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
    private java.util.Map<String,String> emailData;
    private String id;
    private String to;
    private String toName;
}
