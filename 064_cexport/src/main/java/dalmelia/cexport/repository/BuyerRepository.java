package dalmelia.cexport.repository;

import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerType;

import jakarta.persistence.LockModeType;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * findByIdAndCompanyIdForUpdate holds its row lock until the surrounding transaction ends. A
 * read-modify-write must run in one transaction to stay serialized against other callers for the
 * same buyer. findWithFilters uses JOIN FETCH on shipper, which is an inner join, so a buyer
 * without a shipper is not in its page content; its count query joins shipper too.
 */
public interface BuyerRepository extends JpaRepository<Buyer, Long> {

    Optional<Buyer> findByIdAndCompanyId(Long id, Long companyId);

    /**
     * 바이어 행에 PESSIMISTIC_WRITE(SELECT … FOR UPDATE) 잠금을 걸고 조회한다.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("SELECT b FROM Buyer b WHERE b.id = :id AND b.companyId = :companyId")
    Optional<Buyer> findByIdAndCompanyIdForUpdate(@Param("id") Long id, @Param("companyId") Long companyId);

    /**
     * Names are not unique here. No order is given, so which buyer comes back when several share a
     * name is not fixed.
     */
    Optional<Buyer> findFirstByCompanyIdAndName(Long companyId, String name);

    /**
     * Skips temporary buyers and returns the most recently created real one, or empty if none
     * exist.
     */
    Optional<Buyer> findTopByCompanyIdAndTemporaryFalseOrderByCreatedAtDesc(Long companyId);

    Page<Buyer> findByCompanyId(Long companyId, Pageable pageable);

    Page<Buyer> findByCompanyIdAndNameContainingIgnoreCase(Long companyId, String name, Pageable pageable);

    Page<Buyer> findByCompanyIdAndShipperId(Long companyId, Long shipperId, Pageable pageable);

    Page<Buyer> findByCompanyIdAndShipperIdAndNameContainingIgnoreCase(Long companyId, Long shipperId, String name, Pageable pageable);

    /**
     * 복합 필터용. 임시 바이어는 제외하고, null 인 파라미터의 조건은 건너뛴다.
     */
    @Query(value = "SELECT b FROM Buyer b JOIN FETCH b.shipper " +
            "WHERE b.companyId = :companyId AND b.temporary = false " +
            "AND (:type IS NULL OR b.type = :type) " +
            "AND (:country IS NULL OR b.country = :country) " +
            "AND (:shipperId IS NULL OR b.shipper.id = :shipperId) " +
            "AND (:search IS NULL OR LOWER(b.name) LIKE LOWER(CONCAT('%',:search,'%')))",
            countQuery = "SELECT COUNT(b) FROM Buyer b JOIN b.shipper " +
                    "WHERE b.companyId = :companyId AND b.temporary = false " +
                    "AND (:type IS NULL OR b.type = :type) " +
                    "AND (:country IS NULL OR b.country = :country) " +
                    "AND (:shipperId IS NULL OR b.shipper.id = :shipperId) " +
                    "AND (:search IS NULL OR LOWER(b.name) LIKE LOWER(CONCAT('%',:search,'%')))")
    Page<Buyer> findWithFilters(
            @Param("companyId") Long companyId,
            @Param("type") BuyerType type,
            @Param("country") String country,
            @Param("shipperId") Long shipperId,
            @Param("search") String search,
            Pageable pageable);
}
