/*
 * Lists the three channels a notification can be sent over.
 */
package com.cyralor.onerx.service.constant;

public enum NotificationChannelEnum {
    SMS,
    WHATSAPP,
    EMAIL
}
