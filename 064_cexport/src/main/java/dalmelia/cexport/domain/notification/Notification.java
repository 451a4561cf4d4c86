/*
 * Holds a per-company message of one NotificationType, plus a read flag. The message can point at
 * another record through a free-form refType and refId pair. Notifications are built only through
 * the Lombok builder. The read flag moves only from false to true, through markRead. The indexes
 * pair company_id with is_read and with created_at for unread and recent listings.
 */
package dalmelia.cexport.domain.notification;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Entity
@Table(name = "notification", indexes = {
        @Index(name = "idx_notif_company_read", columnList = "company_id, is_read"),
        @Index(name = "idx_notif_company_created", columnList = "company_id, created_at")
})
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Notification extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Stored by constant name, so renaming a NotificationType constant leaves existing rows
    // unreadable as that type.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 30)
    private NotificationType type;

    @Column(nullable = false, length = 500)
    private String message;

    // refType and refId are both optional, and nothing ties them together, so either one may be
    // set without the other.
    @Column(name = "ref_type", length = 30)
    private String refType;

    @Column(name = "ref_id")
    private Long refId;

    @Column(name = "is_read", nullable = false)
    private boolean read = false;

    @Builder
    private Notification(Long companyId, NotificationType type, String message, String refType, Long refId) {
        setCompanyId(companyId);
        this.type = type;
        this.message = message;
        this.refType = refType;
        this.refId = refId;
        // The builder has no read parameter, so every notification it creates starts unread.
        this.read = false;
    }

    // One-way change: there is no method here to mark a notification unread again.
    public void markRead() {
        this.read = true;
    }
}
