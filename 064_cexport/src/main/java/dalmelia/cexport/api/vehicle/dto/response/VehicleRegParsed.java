package dalmelia.cexport.api.vehicle.dto.response;

import java.util.List;

/**
 * 자동차등록증에서 뽑아낸 필드 값.
 */
public record VehicleRegParsed(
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
        List<VehicleRegOcrResponse.InspectionRow> inspections
) {}
