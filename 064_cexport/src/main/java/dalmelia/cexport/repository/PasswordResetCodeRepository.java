/*
 * Looks up password reset codes by email, newest first by createdAt, and returns at most one row
 * through LIMIT 1.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.mail.PasswordResetCode;

import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * findLatestValidCode compares expiresAt with the caller's now using a strict >, so a code
 * expiring exactly at now is already invalid; codes marked used are skipped.
 */
public interface PasswordResetCodeRepository extends JpaRepository<PasswordResetCode, Long> {

    // 가장 최근 유효한 인증번호 조회
    @Query("SELECT c FROM PasswordResetCode c WHERE c.email = :email AND c.used = false AND c.expiresAt > :now ORDER BY c.createdAt DESC LIMIT 1")
    Optional<PasswordResetCode> findLatestValidCode(@Param("email") String email, @Param("now") LocalDateTime now);

    // 이메일 기준 가장 최근 인증번호 조회
    @Query("SELECT c FROM PasswordResetCode c WHERE c.email = :email ORDER BY c.createdAt DESC LIMIT 1")
    Optional<PasswordResetCode> findLatestByEmail(@Param("email") String email);
}
