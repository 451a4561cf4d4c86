/*
 * Holds buyer deposit ledger entries per company and works out balances inside the query instead
 * of loading rows. Each sum counts a DEPOSIT amount as positive and every other type as negative,
 * so a DEPOSIT of 100 and a USE of 30 in one currency give 70. balanceOf returns 0 when no rows
 * match, while the grouped queries return only buyer and currency pairs that have entries, so a
 * missing pair means no ledger rows. findBankRows inner-joins Buyer on id and company, so an entry
 * without a matching buyer is left out. deleteUsesOfVehicle flushes pending changes before its
 * bulk delete.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.partner.BuyerDepositEntry;
import dalmelia.cexport.domain.partner.BuyerDepositEntryType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BuyerDepositEntryRepository extends JpaRepository<BuyerDepositEntry, Long> {

    /**
     * Newest entry date comes first, and descending id keeps entries from the same day in a stable
     * order.
     */
    List<BuyerDepositEntry> findByCompanyIdAndBuyerIdOrderByEntryDateDescIdDesc(Long companyId, Long buyerId);

    /**
     * Because buyer and company must match as well as id, an entry that belongs to another buyer
     * comes back empty.
     */
    Optional<BuyerDepositEntry> findByIdAndCompanyIdAndBuyerId(Long id, Long companyId, Long buyerId);

    /**
     * This returns an Optional, so more than one entry of this type for the vehicle makes the call
     * throw instead of picking one.
     */
    Optional<BuyerDepositEntry> findByCompanyIdAndVehicleIdAndType(Long companyId, Long vehicleId, BuyerDepositEntryType type);

    List<BuyerDepositEntry> findByCompanyIdAndBuyerIdAndType(Long companyId, Long buyerId, BuyerDepositEntryType type);

    /**
     * Answers whether the buyer has any ledger entry, of any type or currency.
     */
    boolean existsByCompanyIdAndBuyerId(Long companyId, Long buyerId);

    /** 부호 금액: DEPOSIT 는 +, 그 외 유형은 -. */
    String SIGNED_AMOUNT =
            "CASE WHEN e.type = dalmelia.cexport.domain.partner.BuyerDepositEntryType.DEPOSIT "
                    + "THEN e.amount ELSE (0 - e.amount) END";

    /** 바이어·통화 잔액. 행이 없으면 0. */
    @Query("SELECT COALESCE(SUM(" + SIGNED_AMOUNT + "), 0) "
            + "FROM BuyerDepositEntry e "
            + "WHERE e.companyId = :companyId AND e.buyerId = :buyerId AND e.currency = :currency")
    BigDecimal balanceOf(@Param("companyId") Long companyId,
                         @Param("buyerId") Long buyerId,
                         @Param("currency") String currency);

    /** 여러 바이어의 통화별 잔액 집계. */
    @Query("SELECT new dalmelia.cexport.repository.BuyerDepositBalanceRow(e.buyerId, e.currency, "
            + "SUM(" + SIGNED_AMOUNT + ")) "
            + "FROM BuyerDepositEntry e "
            + "WHERE e.companyId = :companyId AND e.buyerId IN :buyerIds "
            + "GROUP BY e.buyerId, e.currency")
    List<BuyerDepositBalanceRow> balancesOf(@Param("companyId") Long companyId,
                                            @Param("buyerIds") Collection<Long> buyerIds);

    /** 회사 단위 전 바이어의 통화별 잔액 집계. */
    @Query("SELECT new dalmelia.cexport.repository.BuyerDepositBalanceRow(e.buyerId, e.currency, "
            + "SUM(" + SIGNED_AMOUNT + ")) "
            + "FROM BuyerDepositEntry e "
            + "WHERE e.companyId = :companyId "
            + "GROUP BY e.buyerId, e.currency")
    List<BuyerDepositBalanceRow> balancesOfCompany(@Param("companyId") Long companyId);

    /** 은행이 지정된 USE 외 행을 날짜·id 오름차순으로, 환율·바이어명 포함. */
    @Query("SELECT new dalmelia.cexport.repository.BuyerDepositBankRow(e.bank, e.currency, e.type, e.amount, "
            + "e.entryDate, e.fxRate, e.memo, b.name) "
            + "FROM BuyerDepositEntry e "
            + "JOIN Buyer b ON b.id = e.buyerId AND b.companyId = e.companyId "
            + "WHERE e.companyId = :companyId AND e.bank IS NOT NULL "
            + "AND e.type <> dalmelia.cexport.domain.partner.BuyerDepositEntryType.USE "
            + "ORDER BY e.entryDate ASC, e.id ASC")
    List<BuyerDepositBankRow> findBankRows(@Param("companyId") Long companyId);

    /** 차량에 묶인 USE 행 일괄 삭제. 실행 전 플러시. */
    @Modifying(flushAutomatically = true)
    @Query("DELETE FROM BuyerDepositEntry e "
            + "WHERE e.companyId = :companyId AND e.vehicleId = :vehicleId "
            + "AND e.type = dalmelia.cexport.domain.partner.BuyerDepositEntryType.USE")
    int deleteUsesOfVehicle(@Param("companyId") Long companyId, @Param("vehicleId") Long vehicleId);
}
