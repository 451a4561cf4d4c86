/*
 * Reads the links between users and companies. It returns the companies a user belongs to, with
 * each company fetched in the same query, and the active users of a company, ordered by account
 * creation with the oldest first.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserCompany;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserCompanyRepository extends JpaRepository<UserCompany, Long> {

    // 사용자의 소속 거래처 목록 조회
    @Query("SELECT uc FROM UserCompany uc JOIN FETCH uc.company WHERE uc.user.id = :userId")
    List<UserCompany> findAllByUserId(@Param("userId") Long userId);

    /**
     * Returns true when at least one link row connects the user to the company, so membership can
     * be checked without loading the row.
     */
    boolean existsByUserIdAndCompanyId(Long userId, Long companyId);

    // 거래처에 소속된 활성 담당자 조회 (가입순)
    @Query("SELECT uc.user FROM UserCompany uc WHERE uc.company.id = :companyId AND uc.user.active = true ORDER BY uc.user.createdAt ASC")
    List<User> findUsersByCompanyId(@Param("companyId") Long companyId);

    // 사용자-거래처 소속 행 조회
    Optional<UserCompany> findByUserIdAndCompanyId(Long userId, Long companyId);
}
