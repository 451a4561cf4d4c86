/*
 * Holds one named extra-cost line in KRW attached to a Parts record, with payment date, VAT-refund
 * and tax-invoice flags and the bank it was paid from. Instances are built only through the static
 * factories, which chain with defaults to the eight-argument form. The rows are stored on
 * Parts.extraCosts, where they are replaced as a whole.
 */
package dalmelia.cexport.domain.vehicle;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** 부품 부대비용 — 여러 개 가능 */
@Getter
@Entity
@Table(name = "parts_extra_cost",
        indexes = {
                @Index(name = "idx_parts_extra_cost_parts_id", columnList = "parts_id")
        })
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class PartsExtraCost {

    // Database-generated on insert, null until flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Owning side of the Parts.extraCosts relation: this reference, not list membership, writes
    // parts_id.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "parts_id", nullable = false)
    private Parts parts;

    /** 항목명 (예: 배송비) */
    @Column(nullable = false, length = 100)
    private String name;

    /** 금액 KRW */
    @Column(nullable = false, precision = 15, scale = 0)
    private BigDecimal amount;

    /** 표시 순서 */
    @Column(nullable = false)
    private Integer sortOrder;

    /** 지급일 */
    @Column(name = "paid_at")
    private LocalDate paidAt;

    /** 부가세 환급 대상 항목 */
    @Column(name = "vat_refundable", nullable = false)
    private Boolean vatRefundable = false;

    /** 세금계산서 수신 완료 항목 */
    @Column(name = "tax_invoice_issued", nullable = false, columnDefinition = "boolean default false not null")
    private Boolean taxInvoiceIssued = false;

    /** 출금은행 (공백은 null 로 정규화) */
    @Column(length = 50)
    private String bank;

    // Defaults: no paid date, not VAT refundable, no bank and no tax invoice.
    public static PartsExtraCost of(Parts parts, String name, BigDecimal amount, int sortOrder) {
        return of(parts, name, amount, sortOrder, null, false, null);
    }

    public static PartsExtraCost of(Parts parts, String name, BigDecimal amount, int sortOrder, LocalDate paidAt) {
        return of(parts, name, amount, sortOrder, paidAt, false, null);
    }

    public static PartsExtraCost of(Parts parts, String name, BigDecimal amount, int sortOrder,
                                    LocalDate paidAt, boolean vatRefundable) {
        return of(parts, name, amount, sortOrder, paidAt, vatRefundable, null);
    }

    public static PartsExtraCost of(Parts parts, String name, BigDecimal amount, int sortOrder,
                                    LocalDate paidAt, boolean vatRefundable, String bank) {
        return of(parts, name, amount, sortOrder, paidAt, vatRefundable, bank, false);
    }

    // Performs no validation. name and amount map to not-null columns, so nulls fail only when
    // flushed.
    public static PartsExtraCost of(Parts parts, String name, BigDecimal amount, int sortOrder,
                                    LocalDate paidAt, boolean vatRefundable, String bank,
                                    boolean taxInvoiceIssued) {
        PartsExtraCost c = new PartsExtraCost();
        c.parts = parts;
        c.name = name;
        c.amount = amount;
        c.sortOrder = sortOrder;
        c.paidAt = paidAt;
        // The primitive arguments guarantee both flags are non-null, matching their not-null
        // columns.
        c.vatRefundable = vatRefundable;
        // Null, empty and whitespace-only banks become null, and others are trimmed, so " Main "
        // is stored as "Main".
        c.bank = (bank == null || bank.isBlank()) ? null : bank.trim();
        c.taxInvoiceIssued = taxInvoiceIssued;
        return c;
    }
}
