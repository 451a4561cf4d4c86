/*
 * Shapes a notification for the API, giving its type as the enum constant's name and its resource
 * reference either copied from the entity or supplied by the caller.
 */
package dalmelia.cexport.api.notification.dto.response;

import dalmelia.cexport.domain.notification.Notification;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

@Schema(description = "알림 응답")
public record NotificationDto(
        @Schema(description = "알림 ID") Long id,
        @Schema(description = "알림 종류", example = "CERT_RECEIVED") String type,
        @Schema(description = "표시 메시지") String message,
        @Schema(description = "연관 리소스 종류", example = "CERT_APPLICATION") String refType,
        @Schema(description = "연관 리소스 ID") Long refId,
        @Schema(description = "읽음 여부") boolean read,
        @Schema(description = "생성 일시") LocalDateTime createdAt
) {
    /**
     * Keeps the stored reference; NotificationService uses it when no vehicle could be resolved.
     */
    public static NotificationDto from(Notification n) {
        return from(n, n.getRefType(), n.getRefId());
    }

    /**
     * Lets the caller replace the reference, as list does to turn CERT_APPLICATION/7 into
     * VEHICLE/42.
     */
    public static NotificationDto from(Notification n, String refType, Long refId) {
        return new NotificationDto(n.getId(), n.getType().name(), n.getMessage(),
                refType, refId, n.isRead(), n.getCreatedAt());
    }
}
