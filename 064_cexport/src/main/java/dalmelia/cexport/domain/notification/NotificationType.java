/*
 * Kinds of notification, stored by constant name in Notification.type.
 */
package dalmelia.cexport.domain.notification;

public enum NotificationType {
    CERT_RECEIVED,
    MALSO_DEADLINE,
    CUSTOMS_FIELD_TRUNCATED
}
