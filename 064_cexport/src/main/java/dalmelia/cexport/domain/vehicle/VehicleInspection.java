/*
 * Holds one inspection record for a vehicle: a from/until pair plus place, odometer reading,
 * checker and checker type, ordered by seq. All descriptive fields are bounded free-form strings,
 * including the times. of is the only way to set them.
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

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** 차량별 점검기록 (1건 = From + Until 한 세트). */
@Entity
@Table(name = "vehicle_inspection", indexes = {
        @Index(name = "idx_vehicle_inspection_vehicle_id", columnList = "vehicle_id")
})
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class VehicleInspection {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "vehicle_id", nullable = false)
    private Vehicle vehicle;

    /** 검사 시작 시각. */
    @Column(name = "inspect_from", length = 20)
    private String inspectFrom;

    /** 검사 종료 시각. */
    @Column(name = "inspect_until", length = 20)
    private String inspectUntil;

    @Column(name = "place", length = 100)
    private String place;

    // The odometer is kept as text, so its format and units are whatever the caller supplies.
    @Column(name = "odometer", length = 30)
    private String odometer;

    /** 점검자. */
    @Column(name = "verified_by", length = 100)
    private String verifiedBy;

    /** 검사자 유형. */
    @Column(name = "inspect_type", length = 30)
    private String inspectType;

    // Apart from the vehicle, this is the only required column. Nothing in this class checks that
    // seq is unique or ordered per vehicle.
    @Column(name = "seq", nullable = false)
    private Integer seq;

    // Copies every argument as given, with no trimming, parsing or length checks.
    public static VehicleInspection of(Vehicle vehicle, String inspectFrom, String inspectUntil,
                                       String place, String odometer, String verifiedBy,
                                       String inspectType, int seq) {
        VehicleInspection i = new VehicleInspection();
        i.vehicle = vehicle;
        i.inspectFrom = inspectFrom;
        i.inspectUntil = inspectUntil;
        i.place = place;
        i.odometer = odometer;
        i.verifiedBy = verifiedBy;
        i.inspectType = inspectType;
        i.seq = seq;
        return i;
    }
}
