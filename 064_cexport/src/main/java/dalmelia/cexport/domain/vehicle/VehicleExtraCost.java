/*
 * Records one extra cost line for a vehicle: order, name, amount, an optional payment date and
 * bank, and flags for VAT refund and tax invoice issue. The of overloads chain into one another,
 * each adding one argument and defaulting the rest. They end at the eight-argument form, which is
 * the only one that builds the entity. No method changes a field after creation.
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

/** 차량별 추가비용 항목 (순번 + 항목명 + 금액). */
@Entity
@Table(name = "vehicle_extra_cost", indexes = {
        @Index(name = "idx_vehicle_extra_cost_vehicle_id", columnList = "vehicle_id")
})
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class VehicleExtraCost {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Required, lazily loaded owner. Each cost row belongs to exactly one Vehicle through
    // vehicle_id.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "vehicle_id", nullable = false)
    private Vehicle vehicle;

    @Column(nullable = false, length = 100)
    private String name;

    // Scale 0 keeps whole amounts only, with up to 15 digits.
    @Column(nullable = false, precision = 15, scale = 0)
    private BigDecimal amount;

    @Column(nullable = false)
    private Integer sortOrder;

    /** 지출 일자. */
    @Column(name = "paid_at")
    private LocalDate paidAt;

    /** 부가세 환급 가능 여부. */
    @Column(name = "vat_refundable", nullable = false)
    private Boolean vatRefundable = false;

    /** 세금계산서 발행 완료 여부. */
    @Column(name = "tax_invoice_issued", nullable = false, columnDefinition = "boolean default false not null")
    private Boolean taxInvoiceIssued = false;

    /** 지출 은행. */
    @Column(length = 50)
    private String bank;

    // Shortest form: no payment date, not refundable, no bank and invoice not issued.
    public static VehicleExtraCost of(Vehicle vehicle, String name, BigDecimal amount, int sortOrder) {
        return of(vehicle, name, amount, sortOrder, null, false, null);
    }

    public static VehicleExtraCost of(Vehicle vehicle, String name, BigDecimal amount, int sortOrder,
                                      LocalDate paidAt) {
        return of(vehicle, name, amount, sortOrder, paidAt, false, null);
    }

    public static VehicleExtraCost of(Vehicle vehicle, String name, BigDecimal amount, int sortOrder,
                                      LocalDate paidAt, boolean vatRefundable) {
        return of(vehicle, name, amount, sortOrder, paidAt, vatRefundable, null);
    }

    public static VehicleExtraCost of(Vehicle vehicle, String name, BigDecimal amount, int sortOrder,
                                      LocalDate paidAt, boolean vatRefundable, String bank) {
        return of(vehicle, name, amount, sortOrder, paidAt, vatRefundable, bank, false);
    }

    // The only overload that constructs the entity. All the others forward here with false or null
    // for the arguments they omit.
    public static VehicleExtraCost of(Vehicle vehicle, String name, BigDecimal amount, int sortOrder,
                                      LocalDate paidAt, boolean vatRefundable, String bank,
                                      boolean taxInvoiceIssued) {
        VehicleExtraCost c = new VehicleExtraCost();
        c.vehicle = vehicle;
        c.name = name;
        c.amount = amount;
        c.sortOrder = sortOrder;
        c.paidAt = paidAt;
        // The primitive arguments are boxed, so this path never puts null into the non-null
        // Boolean columns.
        c.vatRefundable = vatRefundable;
        // The bank is trimmed, and a blank value is stored as null. For example, "  Main  "
        // becomes "Main", and "   " becomes null.
        c.bank = (bank != null && !bank.isBlank()) ? bank.trim() : null;
        c.taxInvoiceIssued = taxInvoiceIssued;
        return c;
    }
}
