/*
 * Records one parts purchase-and-sale deal per company as a JPA entity, with purchase cost, split
 * purchase payments, sale receipts, extra costs and export documents, so that profit can be
 * computed. The builder sets only purchase data. Buyer, sale and payment fields start null and are
 * filled later by the update methods, many of which treat a null argument as "keep the current
 * value". Extra-cost and interim-payment rows are child entities held in two lists that are
 * replaced in place. interimAmount and interimPaidAt can be set directly or derived from the
 * interim rows.
 */
package dalmelia.cexport.domain.vehicle;

import dalmelia.cexport.domain.common.TenantEntity;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.shipper.Shipper;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Filter;

/** 부품 매입·판매 건별 수익성 관리 */
@Getter
@Entity
@Table(name = "parts",
        indexes = {
                @Index(name = "idx_parts_company_id", columnList = "company_id"),
                @Index(name = "idx_parts_shipper_id", columnList = "shipper_id")
        })
@Filter(name = "companyFilter", condition = "company_id = :companyId")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Parts extends TenantEntity {

    // Assigned by the database on insert (IDENTITY), so it stays null until the entity is
    // persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 화주 (필수) */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "shipper_id", nullable = false)
    private Shipper shipper;

    /** 부품상 */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "supplier_id")
    private Supplier supplier;

    /** 판매처 (NULL 가능, 나중에 채움) */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "buyer_id")
    private Buyer buyer;

    /** 종류 (필수) */
    @Column(nullable = false, length = 100)
    private String itemType;

    /** 부품설명 (필수) */
    @Column(nullable = false, length = 300)
    private String description;

    /** 수량 (필수) */
    @Column(nullable = false)
    private Integer qty;

    /** HS코드 */
    @Column(length = 15)
    private String hsCode;

    /** 총 중량(kg), nullable */
    @Column(name = "weight_kg")
    private Integer weightKg;

    // Stored as the enum constant's name, so renaming a TaxType constant changes how existing rows
    // are read back.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private TaxType taxType;

    /** 매입일 (필수) */
    @Column(nullable = false)
    private LocalDate purchasedAt;

    /** 매입가격 KRW (필수) */
    @Column(nullable = false, precision = 15, scale = 0)
    private BigDecimal purchaseAmount;

    // Written only by updateTaxRefundAmount, where null clears it. calculateProfit does not use
    // it.
    @Column(name = "tax_refund_amount", precision = 15, scale = 0)
    private BigDecimal taxRefundAmount;

    // Free text up to 1000 characters. updateRemark overwrites it even with null.
    @Column(name = "remark", length = 1000)
    private String remark;

    // ── 매입 분할 지급 관리 ───────────────────────────────────────────────

    /** 계약금 */
    @Column(name = "deposit_amount", precision = 15, scale = 0)
    private BigDecimal depositAmount;

    /** 중도금 (합계 — 분할 내역은 parts_interim_payment) */
    @Column(name = "interim_amount", precision = 15, scale = 0)
    private BigDecimal interimAmount;

    /** 잔금 */
    @Column(name = "remainder_amount", precision = 15, scale = 0)
    private BigDecimal remainderAmount;

    // Set only through updateDepositRemainder or updatePurchaseInstallments, and neither can reset
    // it to null.
    @Column(name = "deposit_paid_at")
    private LocalDate depositPaidAt;

    // Summary date. updateInterimPayments sets it to the first row's paidAt, and
    // updatePurchaseInstallments can set it directly. The later call wins.
    @Column(name = "interim_paid_at")
    private LocalDate interimPaidAt;

    // Like depositPaidAt, it can be set but never cleared through the methods shown.
    @Column(name = "remainder_paid_at")
    private LocalDate remainderPaidAt;

    /** 증명서 일자 */
    @Column(name = "cert_date")
    private LocalDate certDate;

    /** 증명서 문서 S3 key */
    @Column(name = "cert_doc_key", length = 500)
    private String certDocKey;

    /** 수출일 */
    private LocalDate exportedAt;

    /** 판매금액 USD */
    @Column(precision = 12, scale = 2)
    private BigDecimal saleAmountUsd;

    /** 판매금액 KRW */
    @Column(precision = 15, scale = 0)
    private BigDecimal saleAmountKrw;

    // ── 판매 입금 관리 ─────────────
    /** 판매 계약금 */
    @Column(name = "sale_deposit_amount", precision = 15, scale = 0)
    private BigDecimal saleDepositAmount;

    /** 판매 중도금 */
    @Column(name = "sale_interim_amount", precision = 15, scale = 0)
    private BigDecimal saleInterimAmount;

    /** 판매 잔금 */
    @Column(name = "sale_remainder_amount", precision = 15, scale = 0)
    private BigDecimal saleRemainderAmount;

    /** 판매 계약금 입금일 */
    @Column(name = "sale_deposit_received_at")
    private LocalDate saleDepositReceivedAt;

    /** 판매 중도금 입금일 */
    @Column(name = "sale_interim_received_at")
    private LocalDate saleInterimReceivedAt;

    /** 판매 잔금 입금일 */
    @Column(name = "sale_remainder_received_at")
    private LocalDate saleRemainderReceivedAt;

    /** 판매 잔금 입금 예정일 */
    @Column(name = "sale_remainder_due_date")
    private LocalDate saleRemainderDueDate;

    /** 매입 결제 은행 */
    @Column(name = "purchase_bank", length = 50)
    private String purchaseBank;

    /** 판매 입금 은행 */
    @Column(name = "sale_bank", length = 50)
    private String saleBank;

    /** 부대비용 출금은행 */
    @Column(name = "extra_cost_bank", length = 50)
    private String extraCostBank;

    /** 부대비용 (여러 개) */
    @OneToMany(mappedBy = "parts", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<PartsExtraCost> extraCosts = new ArrayList<>();

    /** 중도금 분할 지급 내역 */
    @OneToMany(mappedBy = "parts", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("sortOrder ASC")
    private List<PartsInterimPayment> interimPayments = new ArrayList<>();

    // ── 빌더 진입점 ──────────────────────────────────────────────
    @Builder
    private Parts(Long companyId, Shipper shipper, Supplier supplier,
                  String itemType, String description, Integer qty,
                  String hsCode, Integer weightKg, TaxType taxType,
                  LocalDate purchasedAt, BigDecimal purchaseAmount) {
        // companyId is kept on the inherited tenant base, and the companyFilter above matches rows
        // on this company_id column when the filter is enabled.
        this.setCompanyId(companyId);
        this.shipper = shipper;
        this.supplier = supplier;
        this.itemType = itemType;
        this.description = description;
        this.qty = qty;
        this.hsCode = hsCode;
        this.weightKg = weightKg;
        this.taxType = taxType;
        this.purchasedAt = purchasedAt;
        this.purchaseAmount = purchaseAmount;
    }

    // ── 도메인 메서드 ────────────────────────────────────────────

    /** 총 중량(kg) 수정. 0/음수는 null로 정규화. */
    public void updateWeightKg(Integer weightKg) {
        // Zero and negative weights become null. For example, 0 or -5 stores null and 1200 stores
        // 1200, so "no weight" has a single representation.
        this.weightKg = (weightKg == null || weightKg <= 0) ? null : weightKg;
    }

    /** 판매 기록 */
    public void recordSale(Buyer buyer, LocalDate exportedAt,
                           BigDecimal saleAmountUsd, BigDecimal saleAmountKrw) {
        // All four values are overwritten as given, including nulls, unlike the null-skipping
        // update methods below.
        this.buyer = buyer;
        this.exportedAt = exportedAt;
        this.saleAmountUsd = saleAmountUsd;
        this.saleAmountKrw = saleAmountKrw;
    }

    /**
     * 직접매입가 + 부대비용 행을 한 번에 갱신.
     * newExtras 가 null 이면 부대비용은 변경하지 않는다(매입가만 단독 갱신).
     */
    public void updateLedger(BigDecimal directCost, List<PartsExtraCost> newExtras) {
        // A null directCost keeps the current purchaseAmount, so the method can update extra costs
        // alone.
        if (directCost != null) {
            this.purchaseAmount = directCost;
        }
        if (newExtras != null) {
            // The managed list is cleared and refilled rather than reassigned, so orphan removal
            // deletes the dropped rows. Each new row must reference this Parts, because the child
            // side owns parts_id. An empty list removes every extra-cost row.
            this.extraCosts.clear();
            this.extraCosts.addAll(newExtras);
        }
    }

    /** 총매입 단독 수정. null 무시 */
    public void updateTotalPurchase(BigDecimal total) {
        // Same effect as the directCost branch of updateLedger, without touching extra costs.
        if (total != null) {
            this.purchaseAmount = total;
        }
    }

    /** 계약금·잔금 수정. null 인 필드는 건드리지 않는다. */
    public void updateDepositRemainder(BigDecimal deposit, BigDecimal remainder,
                                       LocalDate depositPaid, LocalDate remainderPaid) {
        // Each argument is applied independently, so passing only remainderPaid changes just that
        // date. A field cannot be cleared to null here.
        if (deposit != null) this.depositAmount = deposit;
        if (remainder != null) this.remainderAmount = remainder;
        if (depositPaid != null) this.depositPaidAt = depositPaid;
        if (remainderPaid != null) this.remainderPaidAt = remainderPaid;
    }

    /**
     * 중도금 분할 지급 내역 일괄 동기화.
     * 대표값 interimPaidAt = 첫 차수 날짜, 합계 = interimAmount 로 요약한다.
     */
    public void updateInterimPayments(List<PartsInterimPayment> payments) {
        // Null means "leave rows and summary untouched". An empty list clears all rows, sets
        // interimAmount to 0 and sets interimPaidAt to null.
        if (payments == null) return;
        // In-place replacement lets orphan removal delete the old rows. The new rows must point
        // back to this Parts.
        this.interimPayments.clear();
        this.interimPayments.addAll(payments);

        BigDecimal sum = BigDecimal.ZERO;
        for (PartsInterimPayment p : payments) {
            // Null amounts are skipped. For amounts 1,000,000, null and 500,000 the sum is
            // 1,500,000.
            if (p.getAmount() != null) sum = sum.add(p.getAmount());
        }
        this.interimAmount = sum;
        // Uses the first element in the order passed, not the lowest sortOrder, so callers should
        // pass rows already ordered.
        this.interimPaidAt = payments.isEmpty() ? null : payments.get(0).getPaidAt();
    }

    /** 부대비용 행 일괄 동기화. null 무시 */
    public void updateExtraCosts(List<PartsExtraCost> newExtras) {
        if (newExtras == null) return;
        // Same in-place replacement as in updateLedger. An empty list removes all rows, and null
        // changes nothing.
        this.extraCosts.clear();
        this.extraCosts.addAll(newExtras);
    }

    /** 매입처만 반영. null 무시 */
    public void updateLedgerSupplier(Supplier supplier) {
        if (supplier != null) this.supplier = supplier;
    }

    /** 메모 수정 */
    public void updateRemark(String remark) {
        this.remark = remark;
    }

    /** 매입/판매/부대비용 출금은행 반영. null 무시 */
    public void updateBanks(String purchaseBank, String saleBank, String extraCostBank) {
        // Blank strings are stored as given here. Only null is skipped, so a bank cannot be
        // cleared through this method.
        if (purchaseBank != null) this.purchaseBank = purchaseBank;
        if (saleBank != null) this.saleBank = saleBank;
        if (extraCostBank != null) this.extraCostBank = extraCostBank;
    }

    /** 증명서 문서 key 저장. exportedAt 은 null 이 아닐 때만 반영 */
    public void attachCertDoc(String s3Key, LocalDate exportedAt) {
        // The key is always overwritten, even with null, while exportedAt is kept when the
        // argument is null.
        this.certDocKey = s3Key;
        if (exportedAt != null) this.exportedAt = exportedAt;
    }

    /** USD 판매금액 수정. KRW 는 고정 환산율(×1300)로 산출 */
    public void updateSaleAmountUsd(BigDecimal usd) {
        if (usd == null) return;
        this.saleAmountUsd = usd;
        // Fixed conversion keeps the USD scale. For example, 10.50 × 1300 gives 13650.00 in
        // saleAmountKrw.
        this.saleAmountKrw = usd.multiply(java.math.BigDecimal.valueOf(1300L));
    }

    /** 수량 단독 수정. 1보다 작은 값은 무시. */
    public void updateQty(Integer qty) {
        // Null, 0 and negative values keep the old qty. updateBasicInfo, by contrast, applies any
        // non-null qty.
        if (qty == null || qty <= 0) return;
        this.qty = qty;
    }

    /** 증명서 일자 저장 */
    public void updateCertDate(LocalDate certDate) {
        this.certDate = certDate;
    }

    /** 매입 결제 정보 업데이트 */
    public void updatePurchaseInstallments(BigDecimal deposit, BigDecimal interim, BigDecimal remainder,
                                           LocalDate depositPaid, LocalDate interimPaid, LocalDate remainderPaid) {
        // Does not touch interimPayments rows, so after this call interimAmount can differ from
        // the sum of those rows.
        if (deposit != null) this.depositAmount = deposit;
        if (interim != null) this.interimAmount = interim;
        if (remainder != null) this.remainderAmount = remainder;
        if (depositPaid != null) this.depositPaidAt = depositPaid;
        if (interimPaid != null) this.interimPaidAt = interimPaid;
        if (remainderPaid != null) this.remainderPaidAt = remainderPaid;
    }

    /** 판매 입금 정보 업데이트 — 판매금액이 비어 있거나 입금 합계가 변경 전과 달라질 때만 합계로 판매금액 KRW 를 덮는다. */
    public void updateSaleInstallments(BigDecimal deposit, BigDecimal interim, BigDecimal remainder,
                                       LocalDate depositRecv, LocalDate interimRecv, LocalDate remainderRecv) {
        // The old total must be taken before the assignments below, because the overwrite rule
        // compares against it. Nulls count as 0.
        BigDecimal receivedBefore = nz(saleDepositAmount).add(nz(saleInterimAmount)).add(nz(saleRemainderAmount));

        if (deposit != null) this.saleDepositAmount = deposit;
        if (interim != null) this.saleInterimAmount = interim;
        if (remainder != null) this.saleRemainderAmount = remainder;
        if (depositRecv != null) this.saleDepositReceivedAt = depositRecv;
        if (interimRecv != null) this.saleInterimReceivedAt = interimRecv;
        if (remainderRecv != null) this.saleRemainderReceivedAt = remainderRecv;

        // Uses compareTo instead of equals, so 1000 and 1000.00 count as the same total.
        BigDecimal total = nz(saleDepositAmount).add(nz(saleInterimAmount)).add(nz(saleRemainderAmount));
        // A null, zero or negative sale amount counts as empty.
        boolean totalEmpty = (this.saleAmountKrw == null || this.saleAmountKrw.signum() <= 0);
        // For example, with all installments empty and saleAmountKrw at 5,000,000, adding a
        // 1,000,000 deposit changes the total from 0, so saleAmountKrw becomes 1,000,000. A call
        // that only sets dates leaves the total unchanged and keeps a positive saleAmountKrw.
        if (total.compareTo(BigDecimal.ZERO) > 0
                && (totalEmpty || total.compareTo(receivedBefore) != 0)) {
            this.saleAmountKrw = total;
        }
    }

    /** 판매 입금 예정일 업데이트 */
    public void updateSaleRemainderDueDate(LocalDate dueDate) {
        // Overwritten as given. Passing null clears the due date.
        this.saleRemainderDueDate = dueDate;
    }

    /** 판매처만 반영. null 무시 */
    public void updateLedgerBuyer(Buyer buyer) {
        if (buyer != null) this.buyer = buyer;
    }

    /** 판매처+판매가(KRW) 반영. 넘어온 값만 덮음 */
    public void updateLedgerSale(Buyer buyer, BigDecimal saleAmountKrw) {
        // Each value is applied independently. It does not recompute saleAmountUsd, so USD and KRW
        // can diverge after this call.
        if (buyer != null) this.buyer = buyer;
        if (saleAmountKrw != null) this.saleAmountKrw = saleAmountKrw;
    }

    /** 부가세 환급액 업데이트 */
    public void updateTaxRefundAmount(BigDecimal taxRefundAmount) {
        this.taxRefundAmount = taxRefundAmount;
    }

    /** 기본 정보 업데이트. null 인 필드는 건드리지 않는다. */
    public void updateBasicInfo(String itemType, String description, Integer qty,
                                String hsCode, TaxType taxType, LocalDate purchasedAt,
                                BigDecimal purchaseAmount, LocalDate exportedAt) {
        // Only non-null arguments overwrite. No range check is made on qty here.
        if (itemType != null) this.itemType = itemType;
        if (description != null) this.description = description;
        if (qty != null) this.qty = qty;
        if (hsCode != null) this.hsCode = hsCode;
        if (taxType != null) this.taxType = taxType;
        if (purchasedAt != null) this.purchasedAt = purchasedAt;
        if (purchaseAmount != null) this.purchaseAmount = purchaseAmount;
        if (exportedAt != null) this.exportedAt = exportedAt;
    }

    /** null 을 0으로 취급 */
    private static BigDecimal nz(BigDecimal v) { return v == null ? BigDecimal.ZERO : v; }

    /** 수익 계산 */
    public BigDecimal calculateProfit() {
        // An unsold record yields 0 rather than null.
        if (saleAmountKrw == null) return BigDecimal.ZERO;
        // Computed as saleAmountKrw minus purchaseAmount; extra costs and tax refund are not
        // subtracted. For example, 5,000,000 − 3,200,000 = 1,800,000, and the result is negative
        // on a loss.
        return saleAmountKrw.subtract(purchaseAmount);
    }
}
