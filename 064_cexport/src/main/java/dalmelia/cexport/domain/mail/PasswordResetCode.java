/*
 * Keeps one password reset request per row: the owning company and user, the target email, a hash
 * of the code, an expiry, a count of failed attempts and a used flag. Rows are indexed by email
 * and by company for lookup. The entity enforces none of the flow itself. Callers must check
 * isExpired and isExceededAttempts, call incrementAttempts on each wrong entry and call markUsed
 * once a code is accepted.
 */
package dalmelia.cexport.domain.mail;

import dalmelia.cexport.domain.common.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Entity
@Table(name = "password_reset_code", indexes = {
    @Index(name = "idx_prc_email", columnList = "email"),
    @Index(name = "idx_prc_company_id", columnList = "company_id")
})
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class PasswordResetCode extends BaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "user_id", nullable = false)
    private Long userId;

    @Column(nullable = false, length = 200)
    private String email;

    // Only a hash is stored, and this entity never compares codes itself.
    @Column(name = "code_hash", nullable = false, length = 200)
    private String codeHash;

    @Column(name = "expires_at", nullable = false)
    private LocalDateTime expiresAt;

    @Column(nullable = false)
    private int attempts = 0;

    @Column(nullable = false)
    private boolean used = false;

    // attempts and used keep their field defaults of 0 and false, so every new code starts unused
    // with no attempts counted.
    public static PasswordResetCode create(Long companyId, Long userId, String email,
                                           String codeHash, LocalDateTime expiresAt) {
        PasswordResetCode c = new PasswordResetCode();
        c.companyId = companyId;
        c.userId = userId;
        c.email = email;
        c.codeHash = codeHash;
        c.expiresAt = expiresAt;
        return c;
    }

    public void incrementAttempts() {
        this.attempts++;
    }

    public void markUsed() {
        this.used = true;
    }

    public boolean isExpired() {
        // Uses isAfter, so at the exact expiry instant the code still counts as valid.
        // LocalDateTime.now() reads the system default zone, so expiresAt must be computed in that
        // same zone.
        return LocalDateTime.now().isAfter(expiresAt);
    }

    public boolean isExceededAttempts() {
        // The limit is five: with attempts at 4 this returns false, and after the fifth
        // incrementAttempts call it returns true.
        return attempts >= 5;
    }
}
