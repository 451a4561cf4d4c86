/*
 * Spring Data JPA repository for vehicle rows: Spring builds each query from its @Query text or
 * its method name and returns entities, pages, scalar totals or Object[] tuples. Most methods bind
 * companyId so each company's rows stay apart, but
 * findByStageNotAndExportedAtIsNotNullAndExportedAtLessThanEqual and
 * findScrapPendingDeregistration span all companies. The list queries share boolean switches.
 * noPeriod skips the month test, and byMalso and byPurchase pick the date that becomes a
 * year*100+month key checked against months. noSaleFilter and saleMode apply the shared sale
 * fragments. The update methods write in bulk, so entities already loaded in the persistence
 * context can lag behind them unless that context is cleared.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import jakarta.persistence.LockModeType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface VehicleRepository extends JpaRepository<Vehicle, Long> {

    // 매도 완납 판정: KRW는 입금 합계 ≥ 매도금액, 외화는 입금 합계×환율(반올림) ≥ 매도금액
    String SALE_PAID_OFF_JPQL = "(COALESCE(v.saleAmountKrw, 0) > 0 AND (" +
           "(COALESCE(v.saleCurrency, 'KRW') = 'KRW' AND COALESCE(v.saleDepositAmount, 0) + COALESCE(v.saleInterimAmount, 0) + COALESCE(v.saleRemainderAmount, 0) + COALESCE(v.saleDepositApplied, 0) >= COALESCE(v.saleAmountKrw, 0)) OR " +
           "(COALESCE(v.saleCurrency, 'KRW') <> 'KRW' AND COALESCE(v.saleExchangeRate, 0) > 0 AND ROUND((COALESCE(v.saleDepositAmount, 0) + COALESCE(v.saleInterimAmount, 0) + COALESCE(v.saleRemainderAmount, 0) + COALESCE(v.saleDepositApplied, 0)) * COALESCE(v.saleExchangeRate, 0), 0) >= COALESCE(v.saleAmountKrw, 0))))";

    // 매도 여부: 매도금액 > 0
    String SALE_SOLD_JPQL = "(COALESCE(v.saleAmountKrw, 0) > 0)";

    // 매도 필터 (sold/paid/receivable/stock/unpaid) — CANCELED 제외, noSaleFilter=TRUE면 미적용
    String SALE_FILTER_JPQL = "AND (:noSaleFilter = TRUE OR (v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED AND (" +
           "(:saleMode = 'sold' AND " + SALE_SOLD_JPQL + ") OR " +
           "(:saleMode = 'paid' AND " + SALE_PAID_OFF_JPQL + ") OR " +
           "(:saleMode = 'receivable' AND " + SALE_SOLD_JPQL + " AND NOT " + SALE_PAID_OFF_JPQL + ") OR " +
           "(:saleMode = 'stock' AND NOT " + SALE_SOLD_JPQL + ") OR " +
           "(:saleMode = 'unpaid' AND NOT " + SALE_PAID_OFF_JPQL + "))))";

    // companyId 격리 기본 쿼리
    Optional<Vehicle> findByIdAndCompanyId(Long id, Long companyId);

    // 행 잠금(PESSIMISTIC_WRITE)으로 조회
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("SELECT v FROM Vehicle v WHERE v.id = :id AND v.companyId = :companyId")
    Optional<Vehicle> findByIdAndCompanyIdForUpdate(@Param("id") Long id, @Param("companyId") Long companyId);

    // VIN 중복 체크 (companyId 격리)
    boolean existsByCompanyIdAndVin(Long companyId, String vin);

    // VIN으로 차량 조회 (companyId 격리)
    Optional<Vehicle> findByCompanyIdAndVin(Long companyId, String vin);

    // 회사 전체 VIN 프로젝션 일괄 조회
    List<VehicleVinView> findVinViewsByCompanyId(Long companyId);

    // 등록 번호 중복 체크 (companyId 격리)
    boolean existsByCompanyIdAndPlateNo(Long companyId, String plateNo);

    // shipper 함께 로딩
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.id = :id AND v.companyId = :companyId")
    Optional<Vehicle> findByIdAndCompanyIdWithShipper(@Param("id") Long id, @Param("companyId") Long companyId);

    // shipper 함께 배치 로딩 (companyId 격리)
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.id IN :ids AND v.companyId = :companyId")
    List<Vehicle> findByIdInAndCompanyIdWithShipper(@Param("ids") List<Long> ids, @Param("companyId") Long companyId);

    // 검사기록(inspections)을 fetch join으로 함께 로드
    @Query("SELECT v FROM Vehicle v LEFT JOIN FETCH v.inspections WHERE v.id = :id AND v.companyId = :companyId")
    Optional<Vehicle> findByIdAndCompanyIdFetchInspections(@Param("id") Long id, @Param("companyId") Long companyId);

    // ids → 화주 fetch join으로 벌크 로드 (N+1 방지)
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.id IN :ids AND v.companyId = :companyId")
    List<Vehicle> findByIdsWithShipper(@Param("ids") List<Long> ids, @Param("companyId") Long companyId);

    /** 목록 검색(상태/분류/화주/담당자/월/매도) — 화주+공급처+매입처 fetch join */
    // countQuery(fetch join 없음)로 전체 건수 산출
    // byPurchase로 날짜기준(매입일/등록일) 선택, noPeriod(전체 true) 시 months 무시
    @Query(value = "SELECT v FROM Vehicle v " +
           "JOIN FETCH v.shipper " +
           "LEFT JOIN FETCH v.supplier " +
           "LEFT JOIN FETCH v.buyer " +
           "WHERE v.companyId = :companyId " +
           "AND (:stage IS NULL OR v.stage = :stage) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType) " +
           "AND (:noShipper = TRUE OR v.shipper.id IN :shipperIds) " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND (:noSaleFilter = TRUE OR (v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED AND (" +
           "  (:saleMode = 'sold' AND " + SALE_SOLD_JPQL + ") OR " +
           "  (:saleMode = 'paid' AND " + SALE_PAID_OFF_JPQL + ") OR " +
           "  (:saleMode = 'receivable' AND " + SALE_SOLD_JPQL + " AND NOT " + SALE_PAID_OFF_JPQL + ") OR " +
           "  (:saleMode = 'stock' AND NOT " + SALE_SOLD_JPQL + ") OR " +
           "  (:saleMode = 'unpaid' AND NOT " + SALE_PAID_OFF_JPQL + "))))",
           countQuery = "SELECT COUNT(v) FROM Vehicle v " +
           "WHERE v.companyId = :companyId " +
           "AND (:stage IS NULL OR v.stage = :stage) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType) " +
           "AND (:noShipper = TRUE OR v.shipper.id IN :shipperIds) " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND (:noSaleFilter = TRUE OR (v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED AND (" +
           "  (:saleMode = 'sold' AND " + SALE_SOLD_JPQL + ") OR " +
           "  (:saleMode = 'paid' AND " + SALE_PAID_OFF_JPQL + ") OR " +
           "  (:saleMode = 'receivable' AND " + SALE_SOLD_JPQL + " AND NOT " + SALE_PAID_OFF_JPQL + ") OR " +
           "  (:saleMode = 'stock' AND NOT " + SALE_SOLD_JPQL + ") OR " +
           "  (:saleMode = 'unpaid' AND NOT " + SALE_PAID_OFF_JPQL + "))))")
    Page<Vehicle> findWithFilters(@Param("companyId") Long companyId,
                                  @Param("stage") VehicleStage stage,
                                  @Param("ownerType") VehicleOwnerType ownerType,
                                  @Param("noShipper") boolean noShipper,
                                  @Param("shipperIds") Collection<Long> shipperIds,
                                  @Param("managerName") String managerName,
                                  @Param("byPurchase") boolean byPurchase,
                                  @Param("noPeriod") boolean noPeriod,
                                  @Param("months") Collection<Integer> months,
                                  @Param("noSaleFilter") boolean noSaleFilter,
                                  @Param("saleMode") String saleMode,
                                  Pageable pageable);

    // ID 목록 + 회사 검증 조회
    List<Vehicle> findByIdInAndCompanyId(List<Long> ids, Long companyId);

    // 지정 stage가 아니면서 수출일(exportedAt)이 기준일 이하인 차량
    List<Vehicle> findByStageNotAndExportedAtIsNotNullAndExportedAtLessThanEqual(
        VehicleStage stage, LocalDate exportedDate);

    /** companyId 내 수출담당자 목록 (중복 제거, 정렬) */
    @Query("SELECT DISTINCT v.managerName FROM Vehicle v WHERE v.companyId = :companyId AND v.managerName IS NOT NULL ORDER BY v.managerName ASC")
    List<String> findManagerNames(@Param("companyId") Long companyId);

    /** 말소 만료/임박 조회 — malsoDate ≤ threshold, 인증전·완료·취소 제외 */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId " +
           "AND v.malsoDate IS NOT NULL " +
           "AND v.malsoDate <= :threshold " +
           "AND v.stage NOT IN (" +
           "    dalmelia.cexport.domain.vehicle.VehicleStage.BEFORE_CERTIFICATE, " +
           "    dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED, " +
           "    dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED) " +
           "ORDER BY v.malsoDate ASC")
    List<Vehicle> findMalsoExpiring(@Param("companyId") Long companyId, @Param("threshold") LocalDate threshold);

    /** 부가세 환급 대상 — CANCELED·내수(DOMESTIC) 제외, shipperId 선택 필터 */
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED " +
           "AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:shipperId IS NULL OR v.shipper.id = :shipperId)")
    Page<Vehicle> findTaxRefundTargets(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId, Pageable pageable);

    // companyId 격리를 보장하는 페이징 쿼리
    Page<Vehicle> findByCompanyId(Long companyId, Pageable pageable);

    // 스테이지 필터 포함 조회
    Page<Vehicle> findByCompanyIdAndStage(Long companyId, VehicleStage stage, Pageable pageable);

    // 여러 화주 ID 필터 (companyId + IN 리스트)
    Page<Vehicle> findByCompanyIdAndShipperIdIn(Long companyId, Collection<Long> shipperIds, Pageable pageable);

    // 스테이지 + 화주 필터
    Page<Vehicle> findByCompanyIdAndStageAndShipperId(Long companyId, VehicleStage stage, Long shipperId, Pageable pageable);

    // 키워드 검색 (plateNo/vin/make/model, AGENCY 회사는 화주명 포함) + 기간 필터
    @Query("SELECT v FROM Vehicle v " +
           "WHERE v.companyId = :companyId " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND (LOWER(v.plateNo) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.vin) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.make) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.model) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR (LOWER(v.shipper.name) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "    AND EXISTS (SELECT c.id FROM Company c WHERE c.id = :companyId " +
           "                AND c.type = dalmelia.cexport.domain.company.CompanyType.AGENCY)))")
    Page<Vehicle> searchByCompanyId(@Param("companyId") Long companyId, @Param("q") String q, @Param("byPurchase") boolean byPurchase, @Param("noPeriod") boolean noPeriod, @Param("months") Collection<Integer> months, Pageable pageable);

    // 여러 스테이지 IN 리스트 필터 (companyId + IN 리스트)
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.stage IN :stages")
    Page<Vehicle> findByCompanyIdAndStageIn(
        @Param("companyId") Long companyId,
        @Param("stages") List<VehicleStage> stages,
        Pageable pageable
    );

    // 스테이지 IN 리스트 + 화주 IN 리스트 필터
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.stage IN :stages AND v.shipper.id IN :shipperIds")
    Page<Vehicle> findByCompanyIdAndStageInAndShipperIdIn(
        @Param("companyId") Long companyId,
        @Param("stages") List<VehicleStage> stages,
        @Param("shipperIds") Collection<Long> shipperIds,
        Pageable pageable
    );

    // 화주별 차량 건수 조회 (회사 전체, 집계용)
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId AND v.shipper.id = :shipperId")
    long countByCompanyIdAndShipperId(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId);

    // 진행 중(COMPLETED 제외) 건수
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId AND v.shipper.id = :shipperId AND v.stage != 'COMPLETED'")
    long countActiveByCompanyIdAndShipperId(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId);

    // 기간 내 등록 건수 (화주별, createdAt 기준)
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId AND v.shipper.id = :shipperId AND v.createdAt >= :from AND v.createdAt < :to")
    long countCompletedThisMonthByShipperId(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId,
                                             @Param("from") LocalDateTime from, @Param("to") LocalDateTime to);

    // --- 대시보드 성과 지표 집계 ---

    // 기간 내 신규 등록 (CANCELED·내수 제외)
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED " +
           "AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND v.createdAt >= :from AND v.createdAt < :to")
    long countNewThisMonth(@Param("companyId") Long companyId, @Param("from") LocalDateTime from, @Param("to") LocalDateTime to);

    // 기간 내 수출완료 (exportedAt 기준)
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage = 'COMPLETED' " +
           "AND v.exportedAt >= :fromDate AND v.exportedAt < :toDate")
    long countExportedInPeriod(@Param("companyId") Long companyId, @Param("fromDate") LocalDate fromDate, @Param("toDate") LocalDate toDate);

    /** LocalDateTime 범위를 LocalDate로 변환해 countExportedInPeriod 호출 */
    default long countExportedThisMonth(Long companyId, LocalDateTime from, LocalDateTime to) {
        // Each bound is cut to its date with toLocalDate, which drops the time, and the result
        // feeds the half-open exportedAt range of countExportedInPeriod. A to value at midnight
        // keeps the previous day as the last counted day. A to value of 10:30 on some day becomes
        // that day itself, so exports dated that day are left out. Only COMPLETED vehicles count,
        // because countExportedInPeriod compares stage to that name. Both arguments must be
        // non-null, since toLocalDate is called on each of them before any query runs.
        return countExportedInPeriod(companyId, from.toLocalDate(), to.toLocalDate());
    }

    // 말소대기 건수 (stage=BEFORE_DEREGISTRATION)
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId AND v.stage = 'BEFORE_DEREGISTRATION'")
    long countMalsoWaiting(@Param("companyId") Long companyId);

    // 폐차(SCRAP) 차량 중 말소대기(BEFORE_DEREGISTRATION)이며 매입일이 있는 대상 (전 회사)
    @Query("SELECT v FROM Vehicle v WHERE " +
           "v.ownerType = dalmelia.cexport.domain.vehicle.VehicleOwnerType.SCRAP AND " +
           "v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.BEFORE_DEREGISTRATION AND " +
           "v.purchasedAt IS NOT NULL")
    List<Vehicle> findScrapPendingDeregistration();

    // 인증대기 건수 (stage=BEFORE_REPORT 또는 BEFORE_CERTIFICATE)
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND (v.stage = 'BEFORE_REPORT' OR v.stage = 'BEFORE_CERTIFICATE')")
    long countCertWaiting(@Param("companyId") Long companyId);

    // 최근 공정 활동 (stage != COMPLETED, updatedAt DESC)
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.stage != 'COMPLETED' ORDER BY v.updatedAt DESC")
    List<Vehicle> findRecentProcess(@Param("companyId") Long companyId, Pageable pageable);

    // 최근 구매 차량 (purchasedAt DESC, 전체 stage)
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId ORDER BY v.purchasedAt DESC")
    List<Vehicle> findRecentPurchased(@Param("companyId") Long companyId, Pageable pageable);

    /** 기간 내 차량 (purchasedAt, 없으면 createdAt 기준) */
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) >= :from AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) < :to")
    List<Vehicle> findExportedInRange(@Param("companyId") Long companyId, @Param("from") LocalDate from, @Param("to") LocalDate to);

    /** 위탁비 '입금' 기준 — consignmentFeeReceivedAt 기간 내, 위탁비가 있는 위탁 차량 */
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.consignment = TRUE AND v.consignmentFee IS NOT NULL " +
           "AND v.consignmentFeeReceivedAt >= :from AND v.consignmentFeeReceivedAt < :to")
    List<Vehicle> findConsignmentFeeReceivedInRange(@Param("companyId") Long companyId, @Param("from") LocalDate from, @Param("to") LocalDate to);

    /** COMPLETED 제외 차량 */
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.stage != 'COMPLETED'")
    List<Vehicle> findNonExported(@Param("companyId") Long companyId);

    // 총 매입금액
    @Query("SELECT COALESCE(SUM(v.purchaseAmount), 0) FROM Vehicle v WHERE v.companyId = :companyId")
    java.math.BigDecimal sumPurchaseAmountByCompanyId(@Param("companyId") Long companyId);

    // 매입금액 합계 (특정 스테이지 IN)
    @Query("SELECT COALESCE(SUM(v.purchaseAmount), 0) FROM Vehicle v WHERE v.companyId = :companyId AND v.stage IN :stages")
    java.math.BigDecimal sumPurchaseAmountByCompanyIdAndStageIn(
        @Param("companyId") Long companyId, @Param("stages") List<VehicleStage> stages);

    // 매출금액 합계 (특정 스테이지 IN, saleAmountKrw: 원화)
    @Query("SELECT COALESCE(SUM(v.saleAmountKrw), 0) FROM Vehicle v WHERE v.companyId = :companyId AND v.stage IN :stages")
    java.math.BigDecimal sumSaleAmountByCompanyIdAndStageIn(
        @Param("companyId") Long companyId, @Param("stages") List<VehicleStage> stages);

    // 날짜 범위 필터 (from 이상 to 미만, byPurchase로 매입일/등록일 선택)
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND (CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) >= :from " +
           "AND (CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) < :to")
    Page<Vehicle> findByCompanyIdAndPurchasedAtRange(
        @Param("companyId") Long companyId,
        @Param("byPurchase") boolean byPurchase,
        @Param("from") LocalDate from,
        @Param("to") LocalDate to,
        Pageable pageable
    );

    // shipper IN + 날짜 범위 (from 이상 to 미만)
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.shipper.id IN :shipperIds " +
           "AND (CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) >= :from " +
           "AND (CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) < :to")
    Page<Vehicle> findByCompanyIdAndShipperIdInAndPurchasedAtRange(
        @Param("companyId") Long companyId,
        @Param("shipperIds") Collection<Long> shipperIds,
        @Param("byPurchase") boolean byPurchase,
        @Param("from") LocalDate from,
        @Param("to") LocalDate to,
        Pageable pageable
    );

    // --- 대시보드 KPI 집계 ---

    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId")
    long countByCompanyId(@Param("companyId") Long companyId);

    /**
     * Counts this company's vehicles whose stage equals any entry of stages; a row with a null
     * stage never passes the IN test. The return type is a primitive long, so no match gives 0
     * rather than null. Unlike the period counts below it, this query has no tradeType,
     * consignment, createdAt or cancellation condition. DOMESTIC, consignment and CANCELED
     * vehicles are therefore counted whenever their stage is listed, and the stages list alone
     * decides which lifecycle states are included.
     */
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId AND v.stage IN :stages")
    long countByCompanyIdAndStageIn(@Param("companyId") Long companyId, @Param("stages") List<VehicleStage> stages);

    /**
     * Sums purchaseAmount over vehicles registered in the half-open window from ≤ createdAt < to,
     * so a vehicle created exactly at to belongs to the next window. Consignment vehicles are left
     * out, and a null consignment flag counts as not consignment. SUM skips rows whose
     * purchaseAmount is null. When no row matches, SUM yields null and COALESCE turns it into 0,
     * so the result is a BigDecimal zero rather than null. Example: matching rows of 1,000,000 and
     * null, plus a consignment row of 500,000, give 1,000,000. countPurchaseInPeriod uses the same
     * WHERE clause.
     */
    @Query("SELECT COALESCE(SUM(v.purchaseAmount), 0) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.createdAt >= :from AND v.createdAt < :to " +
           "AND (v.consignment IS NULL OR v.consignment = FALSE)")
    java.math.BigDecimal sumPurchaseAmountInPeriod(@Param("companyId") Long companyId, @Param("from") LocalDateTime from, @Param("to") LocalDateTime to);

    /**
     * Sums saleAmountKrw using the same createdAt window and consignment exclusion as
     * sumPurchaseAmountInPeriod, so both totals cover the same set of vehicles. The query tests
     * neither stage nor exportedAt. A vehicle registered inside the window is summed whatever
     * stage it has reached, and a vehicle exported inside the window but registered earlier is not
     * summed. Rows whose saleAmountKrw is null add nothing. When nothing matches, COALESCE returns
     * 0 instead of null. Example: two non-consignment rows created in the window with 2,000,000
     * and null, plus one consignment row with 900,000, sum to 2,000,000.
     */
    @Query("SELECT COALESCE(SUM(v.saleAmountKrw), 0) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.createdAt >= :from AND v.createdAt < :to " +
           "AND (v.consignment IS NULL OR v.consignment = FALSE)")
    java.math.BigDecimal sumSaleAmountExportedInPeriod(@Param("companyId") Long companyId, @Param("from") LocalDateTime from, @Param("to") LocalDateTime to);

    /** 위탁비 '입금' 기준 — consignmentFeeReceivedAt 기간 내 입금된 위탁비 합계 (findConsignmentFeeReceivedInRange와 쌍) */
    @Query("SELECT COALESCE(SUM(v.consignmentFee), 0) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.consignment = TRUE " +
           "AND v.consignmentFeeReceivedAt >= :from AND v.consignmentFeeReceivedAt < :to")
    java.math.BigDecimal sumConsignmentFeeReceivedInPeriod(@Param("companyId") Long companyId, @Param("from") LocalDate from, @Param("to") LocalDate to);

    /**
     * Counts the same rows that sumPurchaseAmountInPeriod sums, with the identical half-open
     * createdAt window and the same test that treats a null consignment flag as non-consignment.
     * COUNT(v) counts every row, including those whose purchaseAmount is null, while SUM skips
     * them. For rows of 1,000,000 and null, this count is 2 and the matching sum is 1,000,000.
     * Stage and tradeType are not tested, so CANCELED and DOMESTIC vehicles registered in the
     * window are counted as well. An empty window returns 0.
     */
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.createdAt >= :from AND v.createdAt < :to " +
           "AND (v.consignment IS NULL OR v.consignment = FALSE)")
    long countPurchaseInPeriod(@Param("companyId") Long companyId, @Param("from") LocalDateTime from, @Param("to") LocalDateTime to);

    /**
     * Adds SALE_SOLD_JPQL to the filter used by countPurchaseInPeriod. It counts non-consignment
     * vehicles registered in the half-open createdAt window whose saleAmountKrw is above 0; a null
     * amount is COALESCEd to 0 and counts as unsold. The fragment is a compile-time constant,
     * which is why it can be joined into the annotation value. Unlike the sold mode of
     * findWithFilters, no CANCELED test is added here, so a cancelled vehicle that still has a
     * sale amount is counted. For sale amounts 0, null and 3,000,000 the count is 1.
     */
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.createdAt >= :from AND v.createdAt < :to " +
           "AND (v.consignment IS NULL OR v.consignment = FALSE) " +
           "AND " + SALE_SOLD_JPQL)
    long countSoldInPeriod(@Param("companyId") Long companyId, @Param("from") LocalDateTime from, @Param("to") LocalDateTime to);

    /** 위탁비 '입금' 기준 건수 — consignmentFeeReceivedAt 기간 내 위탁비가 0보다 큰 위탁 차량 건수 */
    @Query("SELECT COUNT(v) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.consignment = TRUE " +
           "AND v.consignmentFeeReceivedAt >= :from AND v.consignmentFeeReceivedAt < :to " +
           "AND COALESCE(v.consignmentFee, 0) > 0")
    long countConsignmentFeeReceivedInPeriod(@Param("companyId") Long companyId, @Param("from") LocalDate from, @Param("to") LocalDate to);

    /** 화주별 입금 위탁비 건수·합계 — noPeriod=true면 전체기간, 아니면 입금월(YYYYMM)이 months에 포함된 것만 */
    @Query("SELECT v.shipper.name, COUNT(v), COALESCE(SUM(v.consignmentFee), 0) FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.consignment = TRUE AND v.consignmentFee IS NOT NULL AND v.consignmentFeeReceivedAt IS NOT NULL " +
           "AND (:noPeriod = TRUE OR (YEAR(v.consignmentFeeReceivedAt) * 100 + MONTH(v.consignmentFeeReceivedAt)) IN :months) " +
           "GROUP BY v.shipper.name")
    List<Object[]> sumConsignmentFeeReceivedByShipper(@Param("companyId") Long companyId,
                                                      @Param("noPeriod") boolean noPeriod,
                                                      @Param("months") Collection<Integer> months);

    // 세금종류별 집계 (건수, 매입금액 합계)
    @Query("SELECT v.taxType, COUNT(v), COALESCE(SUM(v.purchaseAmount), 0) " +
           "FROM Vehicle v WHERE v.companyId = :companyId AND v.stage IN :stages " +
           "GROUP BY v.taxType")
    List<Object[]> findTaxTypeSummaryByCompanyId(
        @Param("companyId") Long companyId,
        @Param("stages") List<VehicleStage> stages
    );

    /** 부가세 환급 산정 기준 — [taxType, effectivePrice] 행. effective = declaredPrice>0 우선 → purchaseAmount. */
    @Query("SELECT v.taxType, CASE WHEN v.declaredPrice IS NOT NULL AND v.declaredPrice > 0 THEN v.declaredPrice ELSE COALESCE(v.purchaseAmount, 0) END " +
           "FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED " +
           "AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND ((v.taxRefundMonth IS NOT NULL AND v.taxRefundMonth = :yearMonth) " +
           "    OR (v.taxRefundMonth IS NULL AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) >= CAST(:from AS date) AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) < CAST(:to AS date)))")
    List<Object[]> findTaxRefundBasesInPeriod(@Param("companyId") Long companyId,
                                              @Param("yearMonth") String yearMonth,
                                              @Param("from") LocalDateTime from,
                                              @Param("to") LocalDateTime to);

    // 최근 공정 활동 (완료·취소·내수 제외, 화주 JOIN FETCH — N+1 방지)
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND v.stage NOT IN ('COMPLETED', 'CANCELED') " +
           "AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "ORDER BY v.updatedAt DESC")
    List<Vehicle> findRecentProcessWithShipper(@Param("companyId") Long companyId, Pageable pageable);

    // 최근 등록 차량 (화주 JOIN FETCH — N+1 방지)
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId ORDER BY v.createdAt DESC")
    List<Vehicle> findRecentPurchasedWithShipper(@Param("companyId") Long companyId, Pageable pageable);

    // 화주별 총건수 + 진행중 건수 집계 (N+1 방지)
    @Query("SELECT v.shipper.id, COUNT(v), SUM(CASE WHEN v.stage != 'COMPLETED' THEN 1 ELSE 0 END) " +
           "FROM Vehicle v WHERE v.companyId = :companyId AND v.shipper.id IN :shipperIds " +
           "GROUP BY v.shipper.id")
    List<Object[]> findVehicleCountsByShipperIds(
        @Param("companyId") Long companyId,
        @Param("shipperIds") List<Long> shipperIds
    );

    /** 화주별 차량 건수 + 진행중 건수 집계 (건수 많은 순) */
    @Query("SELECT v.shipper.name, COUNT(v), SUM(CASE WHEN v.stage != 'COMPLETED' THEN 1 ELSE 0 END) " +
           "FROM Vehicle v WHERE v.companyId = :companyId AND v.shipper IS NOT NULL " +
           "GROUP BY v.shipper.id, v.shipper.name " +
           "ORDER BY COUNT(v) DESC")
    List<Object[]> findShipperStats(@Param("companyId") Long companyId);

    // 공급처별 매입 이력 조회
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId AND v.supplier.id = :supplierId ORDER BY v.purchasedAt DESC")
    List<Vehicle> findBySupplierIdAndCompanyId(@Param("supplierId") Long supplierId, @Param("companyId") Long companyId, Pageable pageable);

    // 바이어별 차량 조회 (미수출 우선, 이후 수출일 최신순)
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId AND v.buyer.id = :buyerId " +
           "ORDER BY CASE WHEN v.exportedAt IS NULL THEN 0 ELSE 1 END, v.exportedAt DESC, v.id DESC")
    List<Vehicle> findByBuyerIdAndCompanyId(@Param("buyerId") Long buyerId, @Param("companyId") Long companyId, Pageable pageable);

    /** 바이어별 판매 대상 차량 — CANCELED 제외, id ASC */
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.buyer.id = :buyerId " +
           "AND v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED " +
           "ORDER BY v.id ASC")
    List<Vehicle> findSaleTargetsByBuyer(@Param("companyId") Long companyId, @Param("buyerId") Long buyerId);

    /** stages 필터 + shipper fetch join (N+1 방지) */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId AND v.stage IN :stages")
    List<Vehicle> findAllByCompanyIdAndStageIn(@Param("companyId") Long companyId, @Param("stages") List<VehicleStage> stages);

    /**
     * Excel 내보내기용 — 회사 전체 차량 (화주 JOIN FETCH, 최신 등록순)
     * 한 번에 배치 로드 (N+1 방지)
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId ORDER BY v.createdAt DESC")
    List<Vehicle> findAllForExport(@Param("companyId") Long companyId);

    /**
     * Excel 내보내기용 — 선택 차량만 (IN 파라미터, WHERE companyId 포함)
     * 한 번에 배치 로드
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId AND v.id IN :ids")
    List<Vehicle> findAllForExportByIds(@Param("companyId") Long companyId, @Param("ids") List<Long> ids);

    /**
     * createdAt 직접 설정 — native UPDATE (companyId 격리).
     * 실행 전 flush, 실행 후 영속성 컨텍스트 clear.
     */
    @Modifying(flushAutomatically = true, clearAutomatically = true)
    @Query(value = "UPDATE vehicle SET created_at = :ts WHERE id = :id AND company_id = :companyId", nativeQuery = true)
    void updateCreatedAt(@Param("id") Long id, @Param("companyId") Long companyId, @Param("ts") java.time.LocalDateTime ts);

    /**
     * Excel 내보내기용 — 화주별 전체 기간 차량 (shipper.id 필터, WHERE companyId 포함)
     * 한 번에 배치 로드
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId AND v.shipper.id = :shipperId ORDER BY v.createdAt DESC")
    List<Vehicle> findAllForExportByShipper(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId);

    /**
     * Excel 내보내기용 — 기간 필터 전체 차량 (purchasedAt, 없으면 createdAt 기준)
     * 한 번에 배치 로드
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId " +
           "AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) >= :from AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) < :to ORDER BY COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) DESC")
    List<Vehicle> findAllForExportByPeriod(
        @Param("companyId") Long companyId,
        @Param("from") LocalDate from,
        @Param("to") LocalDate to
    );

    /**
     * Excel 내보내기용 — 화주+기간 필터
     * 한 번에 배치 로드
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId " +
           "AND v.shipper.id = :shipperId " +
           "AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) >= :from AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) < :to ORDER BY COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) DESC")
    List<Vehicle> findAllForExportByShipperAndPeriod(
        @Param("companyId") Long companyId,
        @Param("shipperId") Long shipperId,
        @Param("from") LocalDate from,
        @Param("to") LocalDate to
    );

    // 부가세 환급 대상 목록 — :yearMonth/:from/:to는 findTaxRefundBasesInPeriod와 동일 조건
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId " +
           "AND v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED " +
           "AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND ((v.taxRefundMonth IS NOT NULL AND v.taxRefundMonth = :yearMonth) " +
           "  OR (v.taxRefundMonth IS NULL AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) >= CAST(:from AS date) " +
           "  AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) < CAST(:to AS date))) " +
           "ORDER BY COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) DESC")
    List<Vehicle> findTaxRefundByPeriod(@Param("companyId") Long companyId,
                                        @Param("yearMonth") String yearMonth,
                                        @Param("from") LocalDateTime from,
                                        @Param("to") LocalDateTime to);

    /**
     * Uses the same refund rule as findTaxRefundByPeriod and findTaxRefundBasesInPeriod, narrowed
     * to one shipper. A stored taxRefundMonth decides alone: the row matches only if it equals the
     * yearMonth string exactly, and its dates are ignored. Only when taxRefundMonth is null does
     * the effective date, purchasedAt or else createdAt as a date, have to fall in [from, to)
     * after both bounds are cast to dates. A vehicle purchased inside the range but assigned a
     * different refund month is excluded. CANCELED and DOMESTIC rows are skipped. Results are
     * ordered newest effective date first, with the shipper fetched in the same query.
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper WHERE v.companyId = :companyId " +
           "AND v.shipper.id = :shipperId " +
           "AND v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED " +
           "AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND ((v.taxRefundMonth IS NOT NULL AND v.taxRefundMonth = :yearMonth) " +
           "  OR (v.taxRefundMonth IS NULL AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) >= CAST(:from AS date) " +
           "  AND COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) < CAST(:to AS date))) " +
           "ORDER BY COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) DESC")
    List<Vehicle> findTaxRefundByShipperAndPeriod(@Param("companyId") Long companyId,
                                                  @Param("shipperId") Long shipperId,
                                                  @Param("yearMonth") String yearMonth,
                                                  @Param("from") LocalDateTime from,
                                                  @Param("to") LocalDateTime to);

    /**
     * stage 단일 필터 + 기간 필터 (화주 fetch join, 내수 제외)
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage = :stage")
    Page<Vehicle> findByCompanyIdAndStageWithShipper(
        @Param("companyId") Long companyId,
        @Param("stage") VehicleStage stage,
        @Param("byPurchase") boolean byPurchase,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        Pageable pageable
    );

    /**
     * stage IN 리스트 + 기간 필터(byMalso ? malsoDate : byPurchase ? 매입일 : 등록일) + 담당자·분류 선택 필터
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage IN :stages " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findByCompanyIdAndStageInWithShipper(
        @Param("companyId") Long companyId,
        @Param("stages") List<VehicleStage> stages,
        @Param("byPurchase") boolean byPurchase,
        @Param("byMalso") boolean byMalso,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * stage + malsoPrinted + 기간(byMalso ? malsoDate : byPurchase ? 매입일 : 등록일) 필터
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage = :stage AND v.malsoPrinted = :malsoPrinted " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findByCompanyIdAndStageAndMalsoPrinted(
        @Param("companyId") Long companyId,
        @Param("stage") VehicleStage stage,
        @Param("malsoPrinted") boolean malsoPrinted,
        @Param("byPurchase") boolean byPurchase,
        @Param("byMalso") boolean byMalso,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * stage + shipper 필터 + 기간 필터
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage = :stage AND v.shipper.id = :shipperId")
    Page<Vehicle> findByCompanyIdAndStageAndShipperIdWithShipper(
        @Param("companyId") Long companyId,
        @Param("stage") VehicleStage stage,
        @Param("shipperId") Long shipperId,
        @Param("byPurchase") boolean byPurchase,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        Pageable pageable
    );

    /**
     * stage + malsoPrinted + shipper 필터 + 기간 필터 (byMalso — malsoDate 기준 필터 스위치)
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage = :stage AND v.malsoPrinted = :malsoPrinted AND v.shipper.id = :shipperId " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findByCompanyIdAndStageAndMalsoPrintedAndShipperIdWithShipper(
        @Param("companyId") Long companyId,
        @Param("stage") VehicleStage stage,
        @Param("malsoPrinted") boolean malsoPrinted,
        @Param("shipperId") Long shipperId,
        @Param("byPurchase") boolean byPurchase,
        @Param("byMalso") boolean byMalso,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * stage IN 리스트 + shipper 필터 + 기간 필터
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage IN :stages AND v.shipper.id = :shipperId " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findByCompanyIdAndStageInAndShipperIdWithShipper(
        @Param("companyId") Long companyId,
        @Param("stages") List<VehicleStage> stages,
        @Param("shipperId") Long shipperId,
        @Param("byPurchase") boolean byPurchase,
        @Param("byMalso") boolean byMalso,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * 인증 진행 중 — BEFORE_CERTIFICATE + certDate NULL + 인증서 문서 있는 CertApplication 없음, 기간 필터
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.BEFORE_CERTIFICATE AND v.certDate IS NULL " +
           "AND NOT EXISTS (SELECT ca FROM dalmelia.cexport.domain.process.CertApplication ca WHERE ca.vehicle = v AND ca.certDocKey IS NOT NULL) " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findCertInProgress(
        @Param("companyId") Long companyId,
        @Param("byPurchase") boolean byPurchase,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * 인증 진행 중 — shipper 선택 + 기간 필터 + certDate NULL
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.BEFORE_CERTIFICATE AND v.certDate IS NULL AND v.shipper.id = :shipperId " +
           "AND NOT EXISTS (SELECT ca FROM dalmelia.cexport.domain.process.CertApplication ca WHERE ca.vehicle = v AND ca.certDocKey IS NOT NULL) " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findCertInProgressByShipper(
        @Param("companyId") Long companyId,
        @Param("shipperId") Long shipperId,
        @Param("byPurchase") boolean byPurchase,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * 인증 문서 확보 — 기간 필터 + (certDate NOT NULL OR 인증서 문서 있는 CertApplication 보유)
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND (v.certDate IS NOT NULL " +
           "     OR EXISTS (SELECT ca FROM dalmelia.cexport.domain.process.CertApplication ca WHERE ca.vehicle = v AND ca.certDocKey IS NOT NULL)) " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findCertDocumented(
        @Param("companyId") Long companyId,
        @Param("byPurchase") boolean byPurchase,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * 인증 문서 확보 — shipper 선택 + 기간 필터 + (certDate NOT NULL OR certApp 문서 보유)
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND (v.certDate IS NOT NULL " +
           "     OR EXISTS (SELECT ca FROM dalmelia.cexport.domain.process.CertApplication ca WHERE ca.vehicle = v AND ca.certDocKey IS NOT NULL)) " +
           "AND v.shipper.id = :shipperId " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> findCertDocumentedByShipper(
        @Param("companyId") Long companyId,
        @Param("shipperId") Long shipperId,
        @Param("byPurchase") boolean byPurchase,
        @Param("noPeriod") boolean noPeriod,
        @Param("months") Collection<Integer> months,
        @Param("managerName") String managerName,
        @Param("ownerType") VehicleOwnerType ownerType,
        Pageable pageable
    );

    /**
     * 공정 화면 검색 — plateNo/vin/make/model 키워드 + 기간(byMalso/byPurchase) + 담당자·분류 필터
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byMalso = TRUE THEN v.malsoDate WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND (LOWER(v.plateNo) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.vin) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.make) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.model) LIKE LOWER(CONCAT('%',:q,'%')))" +
           " AND (:managerName IS NULL OR v.managerName = :managerName) " +
           " AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> searchForProcess(@Param("companyId") Long companyId, @Param("q") String q, @Param("byPurchase") boolean byPurchase, @Param("byMalso") boolean byMalso, @Param("noPeriod") boolean noPeriod, @Param("months") Collection<Integer> months, @Param("managerName") String managerName, @Param("ownerType") VehicleOwnerType ownerType, Pageable pageable);

    /**
     * 인증 화면 통합 검색:
     *  1. 차량 기본정보 (plateNo/vin/make/model)
     *  2. CertApplication — 매도상대방(buyer.name), 인보이스번호(invoiceNo)
     * 기간 필터(byPurchase/noPeriod/months) + 담당자·분류 필터 적용
     */
    @Query("SELECT v FROM Vehicle v JOIN FETCH v.shipper " +
           "WHERE v.companyId = :companyId AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "AND (LOWER(v.plateNo) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.vin) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.make) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR LOWER(v.model) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "OR EXISTS (SELECT ca FROM dalmelia.cexport.domain.process.CertApplication ca WHERE ca.vehicle = v " +
           "  AND (LOWER(ca.buyer.name) LIKE LOWER(CONCAT('%',:q,'%')) " +
           "     OR LOWER(ca.invoiceNo) LIKE LOWER(CONCAT('%',:q,'%'))))) " +
           "AND (:managerName IS NULL OR v.managerName = :managerName) " +
           "AND (:ownerType IS NULL OR v.ownerType = :ownerType)")
    Page<Vehicle> searchCert(@Param("companyId") Long companyId, @Param("q") String q, @Param("byPurchase") boolean byPurchase, @Param("noPeriod") boolean noPeriod, @Param("months") Collection<Integer> months, @Param("managerName") String managerName, @Param("ownerType") VehicleOwnerType ownerType, Pageable pageable);

    // VIN 정확 매칭 + stage 제한 (companyId 격리)
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.vin = :vin AND v.stage = :stage")
    Optional<Vehicle> findByCompanyIdAndVinAndStage(@Param("companyId") Long companyId, @Param("vin") String vin,
                                                     @Param("stage") VehicleStage stage);

    // 화주별 매입·매출 합계 집계 (위탁 제외) — GROUP BY shipper
    @Query("SELECT v.shipper.id, v.shipper.name, COUNT(v), " +
           "COALESCE(SUM(v.purchaseAmount), 0), COALESCE(SUM(v.saleAmountKrw), 0), " +
           "COALESCE(SUM(CASE WHEN (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC) THEN v.purchaseAmount ELSE 0 END), 0) " +
           "FROM Vehicle v WHERE v.companyId = :companyId AND v.stage IN :stages " +
           "AND (v.consignment IS NULL OR v.consignment = FALSE) " +
           "AND (:noPeriod = TRUE OR (YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100 + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)) IN :months) " +
           "GROUP BY v.shipper.id, v.shipper.name")
    List<Object[]> findShipperProfitSummary(@Param("companyId") Long companyId,
                                            @Param("stages") Collection<VehicleStage> stages,
                                            @Param("byPurchase") boolean byPurchase,
                                            @Param("noPeriod") boolean noPeriod,
                                            @Param("months") Collection<Integer> months);

    /** 월간 통계용 — 수출일·매도금액 원시값, COMPLETED이며 fromDate 이후 수출 */
    @Query("SELECT v.exportedAt, v.saleAmountKrw FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED AND v.exportedAt IS NOT NULL " +
           "AND v.exportedAt >= :fromDate")
    List<Object[]> findMonthlyStatsRows(@Param("companyId") Long companyId, @Param("fromDate") LocalDate fromDate);

    /** 화주별 일간 등록 — (화주명, createdAt) 원시값만 조회 */
    @Query("SELECT v.shipper.name, v.createdAt FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.createdAt >= :fromDateTime")
    List<Object[]> findDailyShipperRegisteredRows(@Param("companyId") Long companyId, @Param("fromDateTime") LocalDateTime fromDateTime);

    /**
     * Returns raw (shipper name, exportedAt) pairs for COMPLETED vehicles exported on or after
     * fromDate. The lower bound is inclusive and there is no upper bound. Any per-day or
     * per-shipper grouping is left to the code that reads the rows, because the query neither
     * groups nor orders them. The path v.shipper.name is an implicit inner join, so a vehicle
     * without a shipper yields no row. Its counterpart findDailyShipperRegisteredRows reads
     * createdAt as a LocalDateTime and tests no stage, while this query reads the LocalDate
     * exportedAt.
     */
    @Query("SELECT v.shipper.name, v.exportedAt FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED AND v.exportedAt IS NOT NULL " +
           "AND v.exportedAt >= :fromDate")
    List<Object[]> findDailyShipperExportedRows(@Param("companyId") Long companyId, @Param("fromDate") LocalDate fromDate);

    /** 국가별 수출 — buyer.country로 그룹. buyer null/country 미입력(공백) 제외 */
    @Query("SELECT v.buyer.country, COUNT(v), COALESCE(SUM(v.saleAmountKrw), 0) FROM Vehicle v " +
           "WHERE v.companyId = :companyId AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED " +
           "AND v.buyer IS NOT NULL AND v.buyer.country IS NOT NULL AND v.buyer.country <> '' " +
           "GROUP BY v.buyer.country ORDER BY COUNT(v) DESC")
    List<Object[]> findCountryStats(@Param("companyId") Long companyId);

    /** 차종별 수출 — Vehicle.model 값 그대로 그룹 */
    @Query("SELECT v.model, COUNT(v), COALESCE(SUM(v.saleAmountKrw), 0) FROM Vehicle v " +
           "WHERE v.companyId = :companyId AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED " +
           "AND v.model IS NOT NULL AND v.model <> '' GROUP BY v.model ORDER BY COUNT(v) DESC")
    List<Object[]> findModelStats(@Param("companyId") Long companyId);

    /** 차종×국가 크로스 집계 */
    @Query("SELECT v.model, v.buyer.country, COUNT(v), COALESCE(SUM(v.saleAmountKrw), 0) FROM Vehicle v " +
           "WHERE v.companyId = :companyId AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED " +
           "AND v.model IS NOT NULL AND v.model <> '' AND v.buyer IS NOT NULL " +
           "AND v.buyer.country IS NOT NULL AND v.buyer.country <> '' " +
           "GROUP BY v.model, v.buyer.country ORDER BY COUNT(v) DESC")
    List<Object[]> findModelCountryStats(@Param("companyId") Long companyId);

    /** 리드타임 계산용 — 말소일(malsoDate)·인증일(certDate)·수출일(exportedAt)이 모두 있는 COMPLETED 차량 */
    @Query("SELECT v.malsoDate, v.certDate, v.exportedAt FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED " +
           "AND v.malsoDate IS NOT NULL AND v.certDate IS NOT NULL AND v.exportedAt IS NOT NULL")
    List<Object[]> findLeadTimeDates(@Param("companyId") Long companyId);

    /** COMPLETED 매출 총액(saleAmountKrw) */
    @Query("SELECT COALESCE(SUM(v.saleAmountKrw), 0) FROM Vehicle v " +
           "WHERE v.companyId = :companyId AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED")
    BigDecimal sumCompletedSaleAmount(@Param("companyId") Long companyId);

    /** 차종×연식 가격 분석용 — (model, year, declaredPrice) 원시값 */
    @Query("SELECT v.model, v.year, v.declaredPrice FROM Vehicle v " +
           "WHERE v.companyId = :companyId AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED " +
           "AND v.model IS NOT NULL AND v.model <> '' AND v.year IS NOT NULL")
    List<Object[]> findModelYearPriceRows(@Param("companyId") Long companyId);

    /** COMPLETED 총건수 + 마일리지 입력건수 */
    @Query("SELECT COUNT(v), SUM(CASE WHEN v.mileage IS NOT NULL THEN 1 ELSE 0 END) " +
           "FROM Vehicle v WHERE v.companyId = :companyId " +
           "AND v.stage = dalmelia.cexport.domain.vehicle.VehicleStage.COMPLETED")
    List<Object[]> findMileageInputCounts(@Param("companyId") Long companyId);

    // --- 위탁비 일괄 채우기 ---

    // 주의: flushAutomatically만 걸면 EM의 managed 엔티티가 벌크 UPDATE 결과를 모른 채 이후
    // 명령에서 dirty-check flush 할 위험 → clearAutomatically로 영속성 컨텍스트를 비움
    /** 위탁비 미입력(consignmentFee IS NULL) 차량만 일괄 채움 — 이미 값 있는 차량 보호 */
    @Modifying(flushAutomatically = true, clearAutomatically = true)
    @Query("UPDATE Vehicle v SET v.consignmentFee = :fee, v.consignment = TRUE, " +
           "v.consignmentBank = COALESCE(v.consignmentBank, :bank) " +
           "WHERE v.companyId = :companyId AND v.shipper.id = :shipperId AND v.consignmentFee IS NULL")
    int fillBlankConsignmentFee(@Param("companyId") Long companyId, @Param("shipperId") Long shipperId,
                                @Param("fee") BigDecimal fee, @Param("bank") String bank);

    // --- 위탁 정산서 ---

    /** 화주별 위탁 정산 대상 — CANCELED 제외
     *  noPeriod=true: 전체기간
     *  noPeriod=false: 매입월(없으면 등록월) YYYYMM이 months에 포함된 차량만 */
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.shipper.id = :shipperId " +
           "AND v.stage <> dalmelia.cexport.domain.vehicle.VehicleStage.CANCELED " +
           "AND (:noPeriod = TRUE OR (YEAR(COALESCE(v.purchasedAt, CAST(v.createdAt AS date))) * 100 + MONTH(COALESCE(v.purchasedAt, CAST(v.createdAt AS date)))) IN :months) " +
           "ORDER BY COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ASC, v.id ASC")
    List<Vehicle> findForConsignmentSettlement(@Param("companyId") Long companyId,
                                               @Param("shipperId") Long shipperId,
                                               @Param("noPeriod") boolean noPeriod,
                                               @Param("months") List<Integer> months);

    /** 회사 전체 (id, nameEn) 일괄 로드 */
    @Query("SELECT v.id, v.nameEn FROM Vehicle v WHERE v.companyId = :companyId ORDER BY v.id ASC")
    List<Object[]> findIdAndNameEnByCompanyId(@Param("companyId") Long companyId);

    /** 차량의 현재 nameEn 조회 */
    @Query("SELECT v.nameEn FROM Vehicle v WHERE v.id = :id AND v.companyId = :companyId")
    Optional<String> findNameEnByIdAndCompanyId(@Param("id") Long id, @Param("companyId") Long companyId);

    /** 공백(null/빈문자열)일 때만 채움 — 기존 값은 덮어쓰지 않음 */
    @Modifying
    @Query("UPDATE Vehicle v SET v.nameEn = :nameEn " +
           "WHERE v.id = :id AND v.companyId = :companyId AND (v.nameEn IS NULL OR TRIM(v.nameEn) = '')")
    int fillNameEnIfBlank(@Param("id") Long id, @Param("companyId") Long companyId, @Param("nameEn") String nameEn);

    /** 조건부 쓰기 — 현재 값이 expected와 같을 때만 교체 */
    @Modifying
    @Query("UPDATE Vehicle v SET v.nameEn = :nameEn " +
           "WHERE v.id = :id AND v.companyId = :companyId AND v.nameEn = :expected")
    int replaceNameEnIfUnchanged(@Param("id") Long id, @Param("companyId") Long companyId,
                                 @Param("expected") String expected, @Param("nameEn") String nameEn);

    /** 선택된 vehicleId 중 CertApplication이 1건이라도 있는 Vehicle만 id순 반환 (companyId 격리) */
    @Query("SELECT v FROM Vehicle v WHERE v.companyId = :companyId AND v.id IN :ids " +
           "AND EXISTS (SELECT c.id FROM CertApplication c WHERE c.vehicle = v) " +
           "ORDER BY v.id ASC")
    List<Vehicle> findWithCertApplication(@Param("companyId") Long companyId, @Param("ids") Collection<Long> ids);
}
