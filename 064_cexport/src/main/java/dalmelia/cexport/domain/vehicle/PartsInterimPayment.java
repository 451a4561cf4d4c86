/*
 * Stores one installment of a Parts interim payment: its amount, display order and payment date.
 * Parts.updateInterimPayments sums these amounts into interimAmount and copies the first row's
 * date into interimPaidAt.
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

/** 부품 중도금 분할 지급 내역 1건 */
@Getter
@Entity
@Table(name = "parts_interim_payment",
        indexes = {
                @Index(name = "idx_parts_interim_payment_parts_id", columnList = "parts_id")
        })
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class PartsInterimPayment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Owning side of Parts.interimPayments, and it must match the Parts whose list holds this row.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "parts_id", nullable = false)
    private Parts parts;

    @Column(nullable = false, precision = 15, scale = 0)
    private BigDecimal amount;

    // Parts.interimPayments is loaded in ascending order of this value.
    @Column(name = "sort_order", nullable = false)
    private Integer sortOrder;

    @Column(name = "paid_at")
    private LocalDate paidAt;

    // Performs no validation. amount maps to a not-null column, so null fails at flush.
    public static PartsInterimPayment of(Parts parts, BigDecimal amount, int sortOrder, LocalDate paidAt) {
        PartsInterimPayment p = new PartsInterimPayment();
        p.parts = parts;
        p.amount = amount;
        p.sortOrder = sortOrder;
        p.paidAt = paidAt;
        return p;
    }
}
