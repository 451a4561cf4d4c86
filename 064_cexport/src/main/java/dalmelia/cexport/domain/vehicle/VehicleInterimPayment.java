/*
 * Records one interim payment instalment for a vehicle with its amount, order and an optional
 * date. of sets all four fields in one step, and no method changes them afterwards.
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

/** 차량별 중도금 입금 기록 (회차별 금액/날짜). */
@Entity
@Table(name = "vehicle_interim_payment", indexes = {
        @Index(name = "idx_vehicle_interim_payment_vehicle_id", columnList = "vehicle_id")
})
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class VehicleInterimPayment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "vehicle_id", nullable = false)
    private Vehicle vehicle;

    // Scale 0 stores whole amounts only.
    @Column(nullable = false, precision = 15, scale = 0)
    private BigDecimal amount;

    @Column(name = "sort_order", nullable = false)
    private Integer sortOrder;

    // Nullable, so an instalment can be recorded before its payment date is known.
    @Column(name = "paid_at")
    private LocalDate paidAt;

    // The amount is stored as given, with no check for null or sign.
    public static VehicleInterimPayment of(Vehicle vehicle, BigDecimal amount, int sortOrder,
                                           LocalDate paidAt) {
        VehicleInterimPayment p = new VehicleInterimPayment();
        p.vehicle = vehicle;
        p.amount = amount;
        p.sortOrder = sortOrder;
        p.paidAt = paidAt;
        return p;
    }
}
