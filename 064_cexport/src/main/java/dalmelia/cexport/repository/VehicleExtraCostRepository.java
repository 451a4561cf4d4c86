/*
 * Aggregation queries that sum extra costs per shipper name for one company. Each result row is an
 * Object[] in select order. Both take the same period switches: noPeriod turns off the month
 * filter; otherwise each record's date is mapped to a year*100+month key and must appear in
 * months. byPurchase selects the purchase date, or the creation date when none is set.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.VehicleExtraCost;
import dalmelia.cexport.domain.vehicle.VehicleStage;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * sumExtrasByShipper returns [shipper name, total amount, VAT-refundable amount]. A cost counts as
 * refundable only when vatRefundable is true and the vehicle's tradeType is null or not DOMESTIC.
 * Only vehicles in the given stages are used, and a null consignment is treated as not consigned.
 * Month keys work like this: month 3 of year Y becomes Y*100+3. sumPartsExtrasByShipper reads
 * PartsExtraCost, applies no stage or consignment filter, and returns [shipper name, total].
 */
public interface VehicleExtraCostRepository extends JpaRepository<VehicleExtraCost, Long> {

    // shipper 별 차량 추가 비용 합계와 환급 대상 합계(국내 거래 제외) — 위탁 차량은 제외.
    // 기간 필터는 byPurchase 면 매입일(없으면 등록일), 아니면 등록일의 연월(yyyyMM) 기준.
    @Query("""
            SELECT v.shipper.name, SUM(e.amount),
                   SUM(CASE WHEN e.vatRefundable = TRUE
                             AND (v.tradeType IS NULL OR v.tradeType <> dalmelia.cexport.domain.vehicle.TradeType.DOMESTIC)
                            THEN e.amount ELSE 0 END)
            FROM VehicleExtraCost e JOIN e.vehicle v
            WHERE v.companyId = :companyId
              AND v.stage IN :stages
              AND (v.consignment IS NULL OR v.consignment = FALSE)
              AND (:noPeriod = TRUE OR (
                    YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END) * 100
                  + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(v.purchasedAt, CAST(v.createdAt AS date)) ELSE CAST(v.createdAt AS date) END)
                  ) IN :months)
            GROUP BY v.shipper.name
            """)
    List<Object[]> sumExtrasByShipper(
            @Param("companyId") Long companyId,
            @Param("stages") List<VehicleStage> stages,
            @Param("byPurchase") boolean byPurchase,
            @Param("noPeriod") boolean noPeriod,
            @Param("months") List<Integer> months);

    // 회사 전체 부품 추가 비용 합계(기간 필터는 각 부품의 매입일 또는 등록일 기준).
    @Query("""
            SELECT p.shipper.name, SUM(e.amount)
            FROM PartsExtraCost e JOIN e.parts p
            WHERE p.companyId = :companyId
              AND (:noPeriod = TRUE OR (
                    YEAR(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END) * 100
                  + MONTH(CASE WHEN :byPurchase = TRUE THEN COALESCE(p.purchasedAt, CAST(p.createdAt AS date)) ELSE CAST(p.createdAt AS date) END)
                  ) IN :months)
            GROUP BY p.shipper.name
            """)
    List<Object[]> sumPartsExtrasByShipper(
            @Param("companyId") Long companyId,
            @Param("byPurchase") boolean byPurchase,
            @Param("noPeriod") boolean noPeriod,
            @Param("months") List<Integer> months);
}
