/*
 * Every method declared here reads or updates Parts rows and filters them by a company id. Filter
 * methods take a boolean bypass flag next to each list they guard. To skip a filter, a caller sets
 * noShipper or noPeriod to true and still binds a non-empty list, such as the one
 * ShipperIds.orDummy or PeriodKeys.orDummy returns. The sale status rules are JPQL string
 * constants joined into the query text at compile time. Every query that uses them therefore
 * shares one definition of sold and paid off.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.Parts;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PartsRepository extends JpaRepository<Parts, Long> {

    /**
     * Returns empty when the id exists but belongs to another company, so callers see a foreign
     * row the same way as a missing one.
     */
    Optional<Parts> findByIdAndCompanyId(Long id, Long companyId);
    /**
     * Returns a page of all the company's parts with no other filter; sort order and page size
     * come only from the Pageable.
     */
    Page<Parts> findByCompanyId(Long companyId, Pageable pageable);

    /**
     * Restricts the page to shippers in the given collection. Unlike findWithFilters, it has no
     * bypass flag, so the collection is always applied as given.
     */
    Page<Parts> findByCompanyIdAndShipperIdIn(Long companyId, Collection<Long> shipperIds, Pageable pageable);

    // 판매금액이 있고 계약금+중도금+잔금 합계가 판매금액 이상이면 완납
    static final String SALE_PAID_OFF_JPQL =
            "(COALESCE(p.saleAmountKrw, 0) > 0 AND " +
            "COALESCE(p.saleDepositAmount, 0) + COALESCE(p.saleInterimAmount, 0) + COALESCE(p.saleRemainderAmount, 0) >= " +
            "COALESCE(p.saleAmountKrw, 0))";
    /**
     * A part counts as sold only when its KRW sale amount is positive. A null amount is read as 0,
     * so a part with no amount entered, or a zero amount, is stock. Paid off implies sold, because
     * SALE_PAID_OFF_JPQL repeats the same positive-amount test.
     */
    static final String SALE_SOLD_JPQL =
            "(COALESCE(p.saleAmountKrw, 0) > 0)";

    /**
     * The fragment starts with AND and uses the alias p, so it must follow an existing WHERE
     * predicate in a query whose Parts alias is p. When noSaleFilter is TRUE every row passes;
     * otherwise saleMode picks one branch, and any other value matches no row. Example: sale 1000,
     * deposit 300, interim null, remainder 500 sums to 800, which is less than 1000. That row is
     * sold, receivable and unpaid, but not paid or stock. A null sale amount gives stock and
     * unpaid, so unpaid also covers stock.
     */
    static final String SALE_FILTER_JPQL =
            "AND (:noSaleFilter = TRUE " +
            "OR (:saleMode = 'sold' AND " + SALE_SOLD_JPQL + ") " +
            "OR (:saleMode = 'paid' AND " + SALE_PAID_OFF_JPQL + ") " +
            "OR (:saleMode = 'receivable' AND " + SALE_SOLD_JPQL + " AND NOT " + SALE_PAID_OFF_JPQL + ") " +
            "OR (:saleMode = 'stock' AND NOT " + SALE_SOLD_JPQL + ") " +
            "OR (:saleMode = 'unpaid' AND NOT " + SALE_PAID_OFF_JPQL + ")" +
            ")";

    /**
     * A null q skips the text search; otherwise q is matched case-insensitively as a substring of
     * itemType, description or hsCode. The period key is YEAR*100+MONTH of the chosen date. With
     * byPurchase that date is purchasedAt, falling back to the date part of createdAt when
     * purchasedAt is null, so a part bought in month 3 of year Y matches key Y*100+3. Supplier and
     * buyer are left-joined, so parts without them still appear. The countQuery repeats every
     * predicate without the fetch joins, so any filter change must be made in both strings.
     */
    @Query(value = "SELECT p FROM Parts p " +
           "JOIN FETCH p.shipper " +
           "LEFT JOIN FETCH p.supplier " +
           "LEFT JOIN FETCH p.buyer " +
           "WHERE p.companyId = :companyId " +
           "AND (:noShipper = TRUE OR p.shipper.id IN :shipperIds) " +
           "AND (:q IS NULL OR LOWER(p.itemType) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "     OR LOWER(p.description) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "     OR LOWER(p.hsCode) LIKE LOWER(CONCAT('%',:q,'%'))) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END)) IN :months) " +
           SALE_FILTER_JPQL,
           countQuery = "SELECT COUNT(p) FROM Parts p " +
           "WHERE p.companyId = :companyId " +
           "AND (:noShipper = TRUE OR p.shipper.id IN :shipperIds) " +
           "AND (:q IS NULL OR LOWER(p.itemType) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "     OR LOWER(p.description) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "     OR LOWER(p.hsCode) LIKE LOWER(CONCAT('%',:q,'%'))) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END)) IN :months) " +
           SALE_FILTER_JPQL)
    Page<Parts> findWithFilters(
            @Param("companyId") Long companyId,
            @Param("byPurchase") boolean byPurchase,
            @Param("q") String q,
            @Param("noShipper") boolean noShipper,
            @Param("shipperIds") Collection<Long> shipperIds,
            @Param("noPeriod") boolean noPeriod,
            @Param("months") Collection<Integer> months,
            @Param("noSaleFilter") boolean noSaleFilter,
            @Param("saleMode") String saleMode,
            Pageable pageable);

    // 인증업무 대기 (shipperId 없으면 전체, 있으면 해당 화주만)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper " +
           "WHERE p.companyId = :companyId AND p.certDate IS NULL AND p.exportedAt IS NULL " +
           "AND (:shipperId IS NULL OR p.shipper.id = :shipperId) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END)) IN :months)")
    Page<Parts> findCertWaitingByCompanyId(
            @Param("companyId") Long companyId,
            @Param("shipperId") Long shipperId,
            @Param("byPurchase") boolean byPurchase,
            @Param("noPeriod") boolean noPeriod,
            @Param("months") Collection<Integer> months,
            Pageable pageable);

    // 인증업무 중 (certDate 있고, exportedAt 미입력)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper " +
           "WHERE p.companyId = :companyId AND p.certDate IS NOT NULL AND p.exportedAt IS NULL " +
           "ORDER BY p.certDate DESC")
    Page<Parts> findCertProcessingByCompanyId(
            @Param("companyId") Long companyId, Pageable pageable);

    // 인증업무 완료 (exportedAt 있음)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper " +
           "WHERE p.companyId = :companyId AND p.exportedAt IS NOT NULL " +
           "ORDER BY p.exportedAt DESC")
    Page<Parts> findCertDoneByCompanyId(
            @Param("companyId") Long companyId, Pageable pageable);

    // 서류/확인 - 인증업무 중 또는 완료 (certDate 또는 exportedAt 있음)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper " +
           "WHERE p.companyId = :companyId AND (p.certDate IS NOT NULL OR p.exportedAt IS NOT NULL) " +
           "AND (:shipperId IS NULL OR p.shipper.id = :shipperId) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END)) IN :months) " +
           "ORDER BY COALESCE(p.certDate, p.exportedAt) DESC")
    Page<Parts> findCertDocumentedByCompanyId(
            @Param("companyId") Long companyId,
            @Param("shipperId") Long shipperId,
            @Param("byPurchase") boolean byPurchase,
            @Param("noPeriod") boolean noPeriod,
            @Param("months") Collection<Integer> months,
            Pageable pageable);

    // 최근 등록순
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper WHERE p.companyId = :companyId ORDER BY p.createdAt DESC")
    List<Parts> findRecentByCompanyId(@Param("companyId") Long companyId, Pageable pageable);

    // 진행 건 - 미완료(exportedAt null) 건만, 최근 수정순(updatedAt)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper WHERE p.companyId = :companyId AND p.exportedAt IS NULL ORDER BY p.updatedAt DESC")
    List<Parts> findRecentInProcessByCompanyId(@Param("companyId") Long companyId, Pageable pageable);

    // 화주별 부품 수
    long countByCompanyIdAndShipperId(Long companyId, Long shipperId);

    // 화주 상세 - 진행건 수 (수출 미완료)
    @Query("SELECT COUNT(p) FROM Parts p WHERE p.companyId = :companyId AND p.shipper.id = :shipperId AND p.exportedAt IS NULL")
    long countActiveByCompanyIdAndShipperId(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId);

    // 기간 내 건수 (createdAt 기준)
    @Query("SELECT COUNT(p) FROM Parts p WHERE p.companyId = :companyId AND p.createdAt >= :start AND p.createdAt < :end")
    long countExportedInPeriod(@Param("companyId") Long companyId,
                               @Param("start") LocalDateTime start,
                               @Param("end") LocalDateTime end);

    // 해외 공급업체별 거래 내역 (구매일 내림차순)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper WHERE p.companyId = :companyId AND p.supplier.id = :supplierId ORDER BY p.purchasedAt DESC")
    List<Parts> findBySupplierIdAndCompanyId(@Param("supplierId") Long supplierId, @Param("companyId") Long companyId, Pageable pageable);

    // 바이어별 거래 내역 (미수출 건 우선, 그 다음 수출일 최신순)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper WHERE p.companyId = :companyId AND p.buyer.id = :buyerId ORDER BY CASE WHEN p.exportedAt IS NULL THEN 0 ELSE 1 END, p.exportedAt DESC, p.id DESC")
    List<Parts> findByBuyerIdAndCompanyId(@Param("buyerId") Long buyerId, @Param("companyId") Long companyId, Pageable pageable);

    // 바이어 매출 - 해당 바이어 거래 전체 (id 오름차순)
    @Query("SELECT p FROM Parts p WHERE p.companyId = :companyId AND p.buyer.id = :buyerId ORDER BY p.id ASC")
    List<Parts> findSaleTargetsByBuyer(@Param("companyId") Long companyId, @Param("buyerId") Long buyerId);

    // Excel export
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper WHERE p.companyId = :companyId ORDER BY p.createdAt DESC")
    List<Parts> findAllForExport(@Param("companyId") Long companyId);

    // Excel export (사용자 선택 건)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper WHERE p.companyId = :companyId AND p.id IN :ids")
    List<Parts> findAllForExportByIds(@Param("companyId") Long companyId, @Param("ids") List<Long> ids);

    // Excel export (화주 지정)
    @Query("SELECT p FROM Parts p JOIN FETCH p.shipper WHERE p.companyId = :companyId AND p.shipper.id = :shipperId ORDER BY p.createdAt DESC")
    List<Parts> findAllForExportByShipper(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId);

    // 화주별 활성(미수출) 부품 수, 단일 쿼리
    @Query("SELECT p.shipper.id, COUNT(p) FROM Parts p " +
           "WHERE p.companyId = :companyId AND p.shipper.id IN :shipperIds AND p.exportedAt IS NULL " +
           "GROUP BY p.shipper.id")
    List<Object[]> findActivePartsCountsByShipperIds(@Param("companyId") Long companyId,
                                                     @Param("shipperIds") Collection<Long> shipperIds);

    // 기간 내 매입 부품 (purchasedAt 기준)
    @Query("SELECT p FROM Parts p WHERE p.companyId = :companyId " +
           "AND p.purchasedAt >= :from AND p.purchasedAt < :to")
    List<Parts> findExportedInRange(
            @Param("companyId") Long companyId,
            @Param("from") LocalDate from,
            @Param("to") LocalDate to);

    // 화주별 부품 수익 집계
    @Query("SELECT p.shipper.id, p.shipper.name, COUNT(p), COALESCE(SUM(p.purchaseAmount), 0), COALESCE(SUM(p.saleAmountKrw), 0) " +
           "FROM Parts p WHERE p.companyId = :companyId " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END)) IN :months) " +
           "GROUP BY p.shipper.id, p.shipper.name")
    List<Object[]> findShipperPartsProfitSummary(
            @Param("companyId") Long companyId,
            @Param("byPurchase") boolean byPurchase,
            @Param("noPeriod") boolean noPeriod,
            @Param("months") Collection<Integer> months);

    // created_at 직접 업데이트
    @Modifying(flushAutomatically = true, clearAutomatically = true)
    @Query(value = "UPDATE parts SET created_at = :ts WHERE id = :id AND company_id = :companyId", nativeQuery = true)
    void updateCreatedAt(@Param("id") Long id, @Param("companyId") Long companyId, @Param("ts") LocalDateTime ts);
}
