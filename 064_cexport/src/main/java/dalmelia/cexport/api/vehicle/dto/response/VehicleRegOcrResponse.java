/*
 * Immutable carrier for the fields read off a vehicle registration certificate, with Lombok
 * generating a getter for each. It holds the same fields in the same order as VehicleRegParsed and
 * shares its InspectionRow type, so one can be built from the other argument by argument. Dates,
 * year-month and power stay as strings, while numeric fields such as year, dimensions and seating
 * are Integers.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@lombok.Getter
public class VehicleRegOcrResponse {

    private final String plateNo;
    private final String vin;
    private final String modelName;
    private final Integer modelYear;
    /**
     * Kept as text; nothing here parses it into a date type.
     */
    private final String manufactureYearMonth;
    private final String carType;
    private final String vehicleUse;
    private final String fuelType;
    private final Integer displacement;
    private final Integer weightKg;
    private final Integer lengthMm;
    private final Integer widthMm;
    private final Integer heightMm;
    private final Integer maxLoadKg;
    private final String power;
    private final String engineType;
    private final String firstRegistratedAt;
    private final Integer seating;
    private final String approvalNo;
    private final String modelCode;
    private final String ownerName;
    private final String ownerIdFront;
    private final String ownerAddress;
    private final String docNo;
    private final Integer cylinders;
    private final String issuer;
    private final String issuedAt;
    /**
     * Inspection history rows in the order given; the list reference is stored as is, not copied.
     */
    private final List<InspectionRow> inspections;

    /**
     * Assigns each argument unchanged, with no null checks, trimming or validation, so any field
     * may be null. Callers must keep the argument order, because several neighbouring parameters
     * share the String or Integer type.
     */
    public VehicleRegOcrResponse(
            String plateNo,
            String vin,
            String modelName,
            Integer modelYear,
            String manufactureYearMonth,
            String carType,
            String vehicleUse,
            String fuelType,
            Integer displacement,
            Integer weightKg,
            Integer lengthMm,
            Integer widthMm,
            Integer heightMm,
            Integer maxLoadKg,
            String power,
            String engineType,
            String firstRegistratedAt,
            Integer seating,
            String approvalNo,
            String modelCode,
            String ownerName,
            String ownerIdFront,
            String ownerAddress,
            String docNo,
            Integer cylinders,
            String issuer,
            String issuedAt,
            List<InspectionRow> inspections
    ) {
        this.plateNo = plateNo;
        this.vin = vin;
        this.modelName = modelName;
        this.modelYear = modelYear;
        this.manufactureYearMonth = manufactureYearMonth;
        this.carType = carType;
        this.vehicleUse = vehicleUse;
        this.fuelType = fuelType;
        this.displacement = displacement;
        this.weightKg = weightKg;
        this.lengthMm = lengthMm;
        this.widthMm = widthMm;
        this.heightMm = heightMm;
        this.maxLoadKg = maxLoadKg;
        this.power = power;
        this.engineType = engineType;
        this.firstRegistratedAt = firstRegistratedAt;
        this.seating = seating;
        this.approvalNo = approvalNo;
        this.modelCode = modelCode;
        this.ownerName = ownerName;
        this.ownerIdFront = ownerIdFront;
        this.ownerAddress = ownerAddress;
        this.docNo = docNo;
        this.cylinders = cylinders;
        this.issuer = issuer;
        this.issuedAt = issuedAt;
        this.inspections = inspections;
    }

    /**
     * One inspection entry. Every value, odometer included, is a String, so numbers and dates must
     * be parsed by whoever uses them.
     */
    public record InspectionRow(
            String from,
            String until,
            String place,
            String odometer,
            String verifiedBy,
            String type
    ) {
        /**
         * Marks the canonical constructor as the one Jackson uses to create a row when
         * deserializing; the body only assigns the components.
         */
        @JsonCreator
        public InspectionRow(String from, String until, String place, String odometer, String verifiedBy, String type) {
            this.from = from;
            this.until = until;
            this.place = place;
            this.odometer = odometer;
            this.verifiedBy = verifiedBy;
            this.type = type;
        }
    }
}
