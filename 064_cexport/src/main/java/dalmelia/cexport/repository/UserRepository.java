package dalmelia.cexport.repository;

import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserRole;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserRepository extends JpaRepository<User, Long> {
    /**
     * Single-result lookup: several users sharing this email make it throw, so use
     * findActiveUserByEmailAndRole where duplicates can exist.
     */
    Optional<User> findByEmail(String email);

    // 같은 이메일이 여러 건이어도 안전하게, 회사에 연결된 활성 계정 중 해당 역할의
    // id 가장 낮은 1명을 고른다.
    @Query(
            "SELECT u FROM User u JOIN u.userCompanies uc"
                    + " WHERE u.email = :email AND u.role = :role AND u.active = true"
                    + " ORDER BY u.id ASC LIMIT 1")
    Optional<User> findActiveUserByEmailAndRole(
            @Param("email") String email,
            @Param("role") UserRole role);
}
