/*
 * Carries a partial vehicle update as immutable JSON-bound data: every field is a String, boxed
 * number, BigDecimal or list, so a property missing from the body binds as null. Jackson builds it
 * through the single @JsonCreator constructor and Lombok adds getters, with no setters. Three
 * Boolean flags sit beside mileage, consignmentFee and the advance-recovery pair, so a request can
 * ask to clear a value instead of relying on a null field. ExtraCostItem and InspectionItem bind
 * list entries the same way. withoutMoney feeds this instance's values back through the same
 * constructor with the financial arguments replaced by null.
 */
package dalmelia.cexport.api.vehicle.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;

@Getter
public class VehicleUpdateRequest {

    /**
     * Fields are final and set only by the constructor, so an instance cannot change after Jackson
     * creates it; a field is null when its JSON property is absent or explicitly null.
     */
    private final String plateNo;
    private final String vin;
    private final String make;
    private final String model;
    /** 영문 차량명(최대 200자). */
    @Size(max = 200)
    private final String nameEn;
    private final Integer year;
    private final String color;
    private final Integer displacement;
    private final String fuelType;
    private final String hsCode;
    private final String tradeType;
    // 선수금환급
    private final BigDecimal advanceRecoveryAmount;
    private final String advanceRecoveryAccountType;
    /** true 이면 advanceRecoveryAmount/AccountType을 NULL로 세팅(해제). */
    private final Boolean clearAdvanceRecovery;
    private final String managerName;
    private final Long managerUserId;
    private final String carType;
    private final String vehicleUse;
    private final Integer weightKg;
    private final String engineType;
    /**
     * Date and year-month values such as firstRegistratedAt and manufactureYearMonth arrive as
     * plain strings, and this class checks no format on them.
     */
    private final String firstRegistratedAt;
    private final String manufactureYearMonth;
    private final Integer seating;
    private final Integer maxLoadKg;
    private final String power;
    private final String approvalNo;
    // 자동차제원
    private final String transmission;
    private final Integer lengthMm;
    private final Integer widthMm;
    private final Integer heightMm;
    // 소유자
    private final String ownerType;
    private final String ownerName;
    private final String ownerSsn;
    private final String ownerAddress;
    // 기본제원
    private final Integer mileage;
    /** true 면 mileage를 NULL로 세팅(해제). */
    private final Boolean clearMileage;
    private final String docNo;
    private final String modelCode;
    private final Integer cylinders;
    private final String issuer;
    private final String issuedAt;
    private final String taxType;
    // 매입/매출 정보
    private final String purchasedAt;
    private final BigDecimal purchaseAmount;
    private final BigDecimal depositAmount;
    private final BigDecimal interimAmount;
    private final BigDecimal remainderAmount;
    private final String depositPaidAt;
    private final String interimPaidAt;
    private final String remainderPaidAt;
    // --- 채권(매출) ---
    private final BigDecimal saleDepositAmount;
    private final BigDecimal saleInterimAmount;
    private final BigDecimal saleRemainderAmount;
    private final String saleDepositReceivedAt;
    private final String saleInterimReceivedAt;
    private final String saleRemainderReceivedAt;
    private final BigDecimal saleAmountKrw;

    /**
     * supplierId and buyerId are plain ids and keep their values in a withoutMoney copy.
     */
    private final Long supplierId;
    private final Long buyerId;
    // 기타 정보
    private final String remark;
    /**
     * extraCosts is null in a withoutMoney copy, whereas inspections keeps the same list
     * reference.
     */
    private final List<ExtraCostItem> extraCosts;
    private final String malsoDate;
    private final String certDate;
    private final String exportedAt;
    private final List<InspectionItem> inspections;
    private final String createdAt;

    private final BigDecimal consignmentFee;   // 위탁료
    /** true 면 consignmentFee를 NULL로 세팅(해제). */
    private final Boolean clearConsignmentFee;

    @JsonCreator
    public VehicleUpdateRequest(
            @JsonProperty("plateNo") String plateNo,
            @JsonProperty("vin") String vin,
            @JsonProperty("make") String make,
            @JsonProperty("model") String model,
            @JsonProperty("nameEn") String nameEn,
            @JsonProperty("year") Integer year,
            @JsonProperty("color") String color,
            @JsonProperty("displacement") Integer displacement,
            @JsonProperty("fuelType") String fuelType,
            @JsonProperty("hsCode") String hsCode,
            @JsonProperty("tradeType") String tradeType,
            @JsonProperty("advanceRecoveryAmount") BigDecimal advanceRecoveryAmount,
            @JsonProperty("advanceRecoveryAccountType") String advanceRecoveryAccountType,
            @JsonProperty("clearAdvanceRecovery") Boolean clearAdvanceRecovery,
            @JsonProperty("managerName") String managerName,
            @JsonProperty("managerUserId") Long managerUserId,
            @JsonProperty("carType") String carType,
            @JsonProperty("vehicleUse") String vehicleUse,
            @JsonProperty("weightKg") Integer weightKg,
            @JsonProperty("engineType") String engineType,
            @JsonProperty("firstRegistratedAt") String firstRegistratedAt,
            @JsonProperty("manufactureYearMonth") String manufactureYearMonth,
            @JsonProperty("seating") Integer seating,
            @JsonProperty("maxLoadKg") Integer maxLoadKg,
            @JsonProperty("power") String power,
            @JsonProperty("approvalNo") String approvalNo,
            @JsonProperty("transmission") String transmission,
            @JsonProperty("lengthMm") Integer lengthMm,
            @JsonProperty("widthMm") Integer widthMm,
            @JsonProperty("heightMm") Integer heightMm,
            @JsonProperty("ownerType") String ownerType,
            @JsonProperty("ownerName") String ownerName,
            @JsonProperty("ownerSsn") String ownerSsn,
            @JsonProperty("ownerAddress") String ownerAddress,
            @JsonProperty("mileage") Integer mileage,
            @JsonProperty("clearMileage") Boolean clearMileage,
            @JsonProperty("docNo") String docNo,
            @JsonProperty("modelCode") String modelCode,
            @JsonProperty("cylinders") Integer cylinders,
            @JsonProperty("issuer") String issuer,
            @JsonProperty("issuedAt") String issuedAt,
            @JsonProperty("taxType") String taxType,
            @JsonProperty("purchasedAt") String purchasedAt,
            @JsonProperty("purchaseAmount") BigDecimal purchaseAmount,
            @JsonProperty("depositAmount") BigDecimal depositAmount,
            @JsonProperty("interimAmount") BigDecimal interimAmount,
            @JsonProperty("remainderAmount") BigDecimal remainderAmount,
            @JsonProperty("depositPaidAt") String depositPaidAt,
            @JsonProperty("interimPaidAt") String interimPaidAt,
            @JsonProperty("remainderPaidAt") String remainderPaidAt,
            @JsonProperty("saleDepositAmount") BigDecimal saleDepositAmount,
            @JsonProperty("saleInterimAmount") BigDecimal saleInterimAmount,
            @JsonProperty("saleRemainderAmount") BigDecimal saleRemainderAmount,
            @JsonProperty("saleDepositReceivedAt") String saleDepositReceivedAt,
            @JsonProperty("saleInterimReceivedAt") String saleInterimReceivedAt,
            @JsonProperty("saleRemainderReceivedAt") String saleRemainderReceivedAt,
            @JsonProperty("saleAmountKrw") BigDecimal saleAmountKrw,
            @JsonProperty("supplierId") Long supplierId,
            @JsonProperty("buyerId") Long buyerId,
            @JsonProperty("remark") String remark,
            @JsonProperty("extraCosts") List<ExtraCostItem> extraCosts,
            @JsonProperty("malsoDate") String malsoDate,
            @JsonProperty("certDate") String certDate,
            @JsonProperty("exportedAt") String exportedAt,
            @JsonProperty("inspections") List<InspectionItem> inspections,
            @JsonProperty("createdAt") String createdAt,
            @JsonProperty("consignmentFee") BigDecimal consignmentFee,
            @JsonProperty("clearConsignmentFee") Boolean clearConsignmentFee) {
        this.plateNo = plateNo;
        this.vin = vin;
        this.make = make;
        this.model = model;
        this.nameEn = nameEn;
        this.year = year;
        this.color = color;
        this.displacement = displacement;
        this.fuelType = fuelType;
        this.hsCode = hsCode;
        this.tradeType = tradeType;
        this.advanceRecoveryAmount = advanceRecoveryAmount;
        this.advanceRecoveryAccountType = advanceRecoveryAccountType;
        this.clearAdvanceRecovery = clearAdvanceRecovery;
        this.managerName = managerName;
        this.managerUserId = managerUserId;
        this.carType = carType;
        this.vehicleUse = vehicleUse;
        this.weightKg = weightKg;
        this.engineType = engineType;
        this.firstRegistratedAt = firstRegistratedAt;
        this.manufactureYearMonth = manufactureYearMonth;
        this.seating = seating;
        this.maxLoadKg = maxLoadKg;
        this.power = power;
        this.approvalNo = approvalNo;
        this.transmission = transmission;
        this.lengthMm = lengthMm;
        this.widthMm = widthMm;
        this.heightMm = heightMm;
        this.ownerType = ownerType;
        this.ownerName = ownerName;
        this.ownerSsn = ownerSsn;
        this.ownerAddress = ownerAddress;
        this.mileage = mileage;
        this.clearMileage = clearMileage;
        this.docNo = docNo;
        this.modelCode = modelCode;
        this.cylinders = cylinders;
        this.issuer = issuer;
        this.issuedAt = issuedAt;
        this.taxType = taxType;
        this.purchasedAt = purchasedAt;
        this.purchaseAmount = purchaseAmount;
        this.depositAmount = depositAmount;
        this.interimAmount = interimAmount;
        this.remainderAmount = remainderAmount;
        this.depositPaidAt = depositPaidAt;
        this.interimPaidAt = interimPaidAt;
        this.remainderPaidAt = remainderPaidAt;
        this.saleDepositAmount = saleDepositAmount;
        this.saleInterimAmount = saleInterimAmount;
        this.saleRemainderAmount = saleRemainderAmount;
        this.saleDepositReceivedAt = saleDepositReceivedAt;
        this.saleInterimReceivedAt = saleInterimReceivedAt;
        this.saleRemainderReceivedAt = saleRemainderReceivedAt;
        this.saleAmountKrw = saleAmountKrw;
        this.supplierId = supplierId;
        this.buyerId = buyerId;
        this.remark = remark;
        // Both lists are stored as the given references, so a later change to the caller's list is
        // visible through getExtraCosts() and getInspections().
        this.extraCosts = extraCosts;
        this.malsoDate = malsoDate;
        this.certDate = certDate;
        this.exportedAt = exportedAt;
        this.inspections = inspections;
        this.createdAt = createdAt;
        this.consignmentFee = consignmentFee;
        this.clearConsignmentFee = clearConsignmentFee;
    }

    /**
     * One entry of extraCosts, bound from a JSON object with the same creator pattern; every field
     * is nullable and unvalidated, and the two Boolean flags can be true, false, or null when
     * omitted.
     */
    @Getter
    public static class ExtraCostItem {
        private final String name;
        private final BigDecimal amount;
        private final String paidAt;
        private final Boolean vatRefundable;
        private final String bank;
        private final Boolean taxInvoiceIssued;

        @JsonCreator
        public ExtraCostItem(
                @JsonProperty("name") String name,
                @JsonProperty("amount") BigDecimal amount,
                @JsonProperty("paidAt") String paidAt,
                @JsonProperty("vatRefundable") Boolean vatRefundable,
                @JsonProperty("bank") String bank,
                @JsonProperty("taxInvoiceIssued") Boolean taxInvoiceIssued) {
            this.name = name;
            this.amount = amount;
            this.paidAt = paidAt;
            this.vatRefundable = vatRefundable;
            this.bank = bank;
            this.taxInvoiceIssued = taxInvoiceIssued;
        }
    }

    /**
     * One entry of inspections; every value, including odometer, is a String, so no numeric or
     * date check happens here, and a withoutMoney copy keeps these entries.
     */
    @Getter
    public static class InspectionItem {
        private final String from;
        private final String until;
        private final String place;
        private final String odometer;
        private final String verifiedBy;
        private final String type;

        @JsonCreator
        public InspectionItem(
                @JsonProperty("from") String from,
                @JsonProperty("until") String until,
                @JsonProperty("place") String place,
                @JsonProperty("odometer") String odometer,
                @JsonProperty("verifiedBy") String verifiedBy,
                @JsonProperty("type") String type) {
            this.from = from;
            this.until = until;
            this.place = place;
            this.odometer = odometer;
            this.verifiedBy = verifiedBy;
            this.type = type;
        }
    }

    /**
     * 재무 필드(선수금환급·매입/매출 금액·입금/수금일·추가비용·위탁료)를 null로 만든 사본.
     * 그 밖의 필드(inspections 포함)는 그대로 유지.
     */
    public VehicleUpdateRequest withoutMoney() {
        // The nulls fall on the advance-recovery group (3 arguments), the purchase amounts and
        // paid dates (7), the sale amounts, received dates and saleAmountKrw (7), extraCosts, and
        // consignmentFee with its clear flag. Because clearAdvanceRecovery and clearConsignmentFee
        // also become null, the copy carries no request to clear those values, while clearMileage
        // is kept. For example, a request with consignmentFee 500000 and clearConsignmentFee true
        // yields a copy where both are null.
        return new VehicleUpdateRequest(
                plateNo, vin, make, model, nameEn, year, color, displacement,
                fuelType, hsCode, tradeType, null, null, null, managerName, managerUserId,
                carType, vehicleUse, weightKg, engineType, firstRegistratedAt, manufactureYearMonth,
                seating, maxLoadKg, power, approvalNo, transmission, lengthMm, widthMm, heightMm,
                ownerType, ownerName, ownerSsn, ownerAddress,
                mileage, clearMileage, docNo, modelCode, cylinders,
                issuer, issuedAt, taxType, purchasedAt,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                supplierId, buyerId, remark, null, malsoDate, certDate, exportedAt,
                inspections, createdAt, null, null);
    }
}
