/*
 * Exposes the calling company's notifications over REST: the unread count, newest-first paging,
 * marking one or all as read, and deleting one or all. Each handler takes the company id from the
 * authenticated principal and passes it to NotificationService with any client-supplied id. Every
 * lookup and change is therefore limited to that company's rows. The write endpoints answer 204
 * with no body.
 */
package dalmelia.cexport.api.notification;

import dalmelia.cexport.api.notification.dto.response.NotificationDto;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "Notification", description = "알림 (관세사 필증 회신)")
@RestController
@RequestMapping("/api/v1/notifications")
@RequiredArgsConstructor
public class NotificationController {

    private final NotificationService notificationService;

    @Operation(summary = "안읽음 알림 개수", description = "벨 뱃지용 — 폴링으로 주기 조회")
    @GetMapping("/unread-count")
    public ResponseEntity<Map<String, Long>> unreadCount(@AuthenticationPrincipal UserPrincipal principal) {
        // The count is wrapped in a single-key map so the body is a JSON object such as {"count":
        // 3} rather than a bare number.
        return ResponseEntity.ok(Map.of("count", notificationService.unreadCount(principal.getCompanyId())));
    }

    @Operation(summary = "알림 목록", description = "최신순")
    @GetMapping
    public ResponseEntity<Page<NotificationDto>> list(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        // The requested size is capped at 100, so size=500 becomes PageRequest.of(page, 100) while
        // the default 20 passes through unchanged; PageRequest.of rejects a negative page or a
        // size below one.
        return ResponseEntity.ok(notificationService.list(principal.getCompanyId(), PageRequest.of(page, Math.min(size, 100))));
    }

    @Operation(summary = "알림 읽음 처리")
    @PatchMapping("/{id}/read")
    public ResponseEntity<Void> markRead(@AuthenticationPrincipal UserPrincipal principal, @PathVariable Long id) {
        // The path id alone does not select the row: the service looks it up together with the
        // company id, so another company's notification id is reported as not found.
        notificationService.markRead(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "전체 읽음 처리")
    @PatchMapping("/read-all")
    public ResponseEntity<Void> markAllRead(@AuthenticationPrincipal UserPrincipal principal) {
        notificationService.markAllRead(principal.getCompanyId());
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "알림 단건 삭제")
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@AuthenticationPrincipal UserPrincipal principal, @PathVariable Long id) {
        // Same scoping as markRead; the service raises not-found when no row matched both the id
        // and the company.
        notificationService.delete(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "알림 전체 삭제")
    @DeleteMapping
    public ResponseEntity<Void> deleteAll(@AuthenticationPrincipal UserPrincipal principal) {
        notificationService.deleteAll(principal.getCompanyId());
        return ResponseEntity.noContent().build();
    }
}
