package dalmelia.cexport.domain.vehicle;

import dalmelia.cexport.domain.common.TenantEntity;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.SsnEncryptor;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Convert;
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
import jakarta.persistence.UniqueConstraint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Filter;

/**
 * 차량 엔티티
 *
 * <p>단계 모델: BEFORE_DEREGISTRATION → BEFORE_REPORT → BEFORE_CERTIFICATE → COMPLETED (CANCELED).</p>
 *
 * <p>날짜 입력으로 단계가 재계산되며, 현재 단계에서 다음 단계로 넘어갈 수 있는
 * "전이" 메서드는 도메인이 강제한다.</p>
 *
 * <ul>
 *   <li>{@link #completeMalso(LocalDate)} : BEFORE_DEREGISTRATION → BEFORE_REPORT</li>
 *   <li>{@link #applyCert(Buyer)} : BEFORE_REPORT → BEFORE_CERTIFICATE</li>
 *   <li>{@link #completeExport(LocalDate, LocalDate, BigDecimal, BigDecimal, BigDecimal, BigDecimal)} : BEFORE_CERTIFICATE → COMPLETED</li>
 *   <li>{@link #cancelPurchase(String)} : 어떤 단계든 → CANCELED</li>
 * </ul>
 *
 * <p>해당 전이에 필수인 정보만 인자로 받고, 그 외 차량 정보는 업데이트 메서드로 분리한다.
 * 자동 결정 필드(예: {@code malsoPrinted})는 도메인이 일관성을 보장한다.</p>
 */
@Entity
@Getter
@DynamicUpdate
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Table(
    name = "vehicle",
    uniqueConstraints = {
        @UniqueConstraint(name = "uq_vehicle_vin_company", columnNames = {"vin", "company_id"}),
        @UniqueConstraint(name = "uq_vehicle_plate_company", columnNames = {"plate_no", "company_id"})
    },
    indexes = {
        @Index(name = "idx_vehicle_company_id", columnList = "company_id"),
        @Index(name = "idx_vehicle_shipper_id", columnList = "shipper_id"),
        @Index(name = "idx_vehicle_stage", columnList = "stage"),
        @Index(name = "idx_vehicle_purchased_at", columnList = "purchased_at"),
        @Index(name = "idx_vehicle_company_stage", columnList = "company_id, stage"),
        @Index(name = "idx_vehicle_exported_at", columnList = "exported_at")
    }
)
@Filter(name = "companyFilter", condition = "company_id = :companyId")
public class Vehicle extends TenantEntity {

    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // ===== 연관 회사
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "shipper_id", nullable = false)
    private Shipper shipper;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "supplier_id")
    private Supplier supplier;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "buyer_id")
    private Buyer buyer;                    // nullable

    // ===== 차량 식별자
    @Column(name = "plate_no", nullable = false, length = 20)
    private String plateNo;

    @Column(nullable = false, length = 17)
    private String vin;

    @Column(nullable = false, length = 50)
    private String make;

    @Column(nullable = false, length = 100)
    private String model;

    @Column(nullable = false)
    private Integer year;

    @Column(length = 30)
    private String color;

    private Integer displacement;

    @Column(length = 20)
    private String fuelType;

    @Column(name = "hs_code", length = 15)
    private String hsCode;

    // ===== 서류원장 매칭 필드
    @Column(name = "car_type", length = 30)
    private String carType;

    @Column(name = "vehicle_use", length = 30)
    private String vehicleUse;

    @Column(name = "weight_kg")
    private Integer weightKg;

    @Column(name = "engine_type", length = 50)
    private String engineType;

    @Column(name = "first_registrated_at")
    private LocalDate firstRegistratedAt;

    @Column(name = "manufacture_year_month", length = 10)
    private String manufactureYearMonth;

    private Integer seating;

    @Column(name = "max_load_kg")
    private Integer maxLoadKg;

    @Column(length = 30)
    private String power;

    @Column(name = "approval_no", length = 50)
    private String approvalNo;

    @Column(name = "spec_management_no", length = 50)
    private String specManagementNo;

    @Column(name = "business_use_period", length = 50)
    private String businessUsePeriod;

    @Column(length = 20)
    private String transmission;

    @Column(name = "length_mm")
    private Integer lengthMm;

    @Column(name = "width_mm")
    private Integer widthMm;

    @Column(name = "height_mm")
    private Integer heightMm;

    // ===== 자동차등록증 매칭 필드
    @Column(name = "doc_no", length = 50)
    private String docNo;

    @Column(name = "model_code", length = 50)
    private String modelCode;

    @Column(name = "cylinder_count")
    private Integer cylinderCount;

    @Column(name = "issuer", length = 100)
    private String issuer;

    @Column(name = "issued_at")
    private LocalDate issuedAt;

    // ===== 소유자
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 40)
    private VehicleOwnerType ownerType;

    @Column(nullable = false, length = 100)
    private String ownerName;

    @Column(name = "owner_ssn", length = 300)
    @Convert(converter = SsnEncryptor.class)
    private String ownerSsn;

    @Column(name = "owner_birth_date")
    private LocalDate ownerBirthDate;

    @Column(name = "owner_address", length = 300)
    private String ownerAddress;

    @Column(name = "mileage")
    private Integer mileage;

    // ===== 메타
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private TaxType taxType;

    // 거래 구분 — null 이면 EXPORT 로 간주.
    @Enumerated(EnumType.STRING)
    @Column(name = "trade_type", length = 20)
    private TradeType tradeType;

    // 선수금 회수 금액. null 이면 회수 없음.
    @Column(name = "advance_recovery_amount", precision = 15, scale = 0)
    private BigDecimal advanceRecoveryAmount;

    // 회수 대상 선수금 계정. null 이면 회수 없음.
    @Enumerated(EnumType.STRING)
    @Column(name = "advance_recovery_account_type", length = 20)
    private AdvanceRecoveryAccountType advanceRecoveryAccountType;

    // 담당자 — 이름과 사용자 ID. 이름이 없으면 ID 도 비운다.
    @Column(name = "manager_name", length = 100)
    private String managerName;

    @Column(name = "manager_user_id")
    private Long managerUserId;

    // ===== 원장 정보
    @Column(name = "purchased_at")
    private LocalDate purchasedAt;

    @Column(precision = 15, scale = 0)
    private BigDecimal purchaseAmount;

    // 신고가격
    @Column(name = "declared_price", precision = 15, scale = 0)
    private BigDecimal declaredPrice;

    // 환급월
    @Column(name = "tax_refund_month", length = 7)
    private String taxRefundMonth;

    // 예상 환급액
    @Column(name = "tax_refund_amount", precision = 15, scale = 0)
    private BigDecimal taxRefundAmount;

    // 예상 추가 환급액
    @Column(name = "extra_tax_refund_amount", precision = 15, scale = 0)
    private BigDecimal extraTaxRefundAmount;

    // 저당·압류 건수. null = 알 수 없음.
    @Column(name = "mortgage_count")
    private Integer mortgageCount;

    @Column(name = "seizure_count")
    private Integer seizureCount;

    // ===== 수출 정보
    @Column(name = "exported_at")
    private LocalDate exportedAt;

    @Column(precision = 12, scale = 2)
    private BigDecimal saleAmountUsd;

    @Column(precision = 15, scale = 0)
    private BigDecimal saleAmountKrw;

    @Column(precision = 12, scale = 0)
    private BigDecimal shippingCost;

    @Column(precision = 12, scale = 0)
    private BigDecimal otherCost;

    // ===== 매입 정산
    @Column(name = "deposit_amount", precision = 15, scale = 0)
    private BigDecimal depositAmount;       // 매입 계약금

    @Column(name = "interim_amount", precision = 15, scale = 0)
    private BigDecimal interimAmount;       // 매입 중도금

    @Column(name = "remainder_amount", precision = 15, scale = 0)
    private BigDecimal remainderAmount;     // 매입 잔금

    @Column(name = "deposit_paid_at")
    private LocalDate depositPaidAt;

    @Column(name = "interim_paid_at")
    private LocalDate interimPaidAt;

    @Column(name = "remainder_paid_at")
    private LocalDate remainderPaidAt;

    // ===== 판매 수취 정산
    //   바이어로부터 받은 계약금/중도금/잔금 (거래 통화 기준).
    @Column(name = "sale_deposit_amount", precision = 15, scale = 0)
    private BigDecimal saleDepositAmount;

    @Column(name = "sale_interim_amount", precision = 15, scale = 0)
    private BigDecimal saleInterimAmount;

    @Column(name = "sale_remainder_amount", precision = 15, scale = 0)
    private BigDecimal saleRemainderAmount;

    @Column(name = "sale_deposit_received_at")
    private LocalDate saleDepositReceivedAt;

    @Column(name = "sale_interim_received_at")
    private LocalDate saleInterimReceivedAt;

    @Column(name = "sale_remainder_received_at")
    private LocalDate saleRemainderReceivedAt;

    // 판매 잔금의 기대 수취일.
    @Column(name = "sale_remainder_due_date")
    private LocalDate saleRemainderDueDate;

    // 판매 거래 통화 — null 이면 KRW 로 간주.
    @Column(name = "sale_currency", length = 8)
    private String saleCurrency;

    // 외화 → KRW 환율.
    @Column(name = "sale_exchange_rate", precision = 12, scale = 4)
    private BigDecimal saleExchangeRate;

    // 판매금액에 적용한 디파짓 사용액. null = 미사용.
    @Column(name = "sale_deposit_applied", precision = 15, scale = 2)
    private BigDecimal saleDepositApplied;

    // ===== 부속 컬렉션
    @OneToMany(mappedBy = "vehicle", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("sortOrder ASC")
    private List<VehicleExtraCost> extraCosts = new ArrayList<>();

    @OneToMany(mappedBy = "vehicle", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("sortOrder ASC")
    private List<VehicleInterimPayment> interimPayments = new ArrayList<>();

    @OneToMany(mappedBy = "vehicle", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("seq ASC")
    private List<VehicleInspection> inspections = new ArrayList<>();

    // ===== 단계
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 30)
    private VehicleStage stage = VehicleStage.BEFORE_DEREGISTRATION;

    // ===== 단계 자동 결정 필드
    @Column(nullable = false)
    private boolean malsoPrinted = false;

    // ===== 매입 취소 — cancelPurchase 가 채우고 uncancelPurchase 가 비운다.

    @Column(name = "canceled_at")
    private LocalDate canceledAt;

    @Column(name = "cancel_reason", length = 500)
    private String cancelReason;

    @Column(name = "malso_date")
    private LocalDate malsoDate;

    @Column(name = "cert_date")
    private LocalDate certDate;

    @Column(name = "cert_no", length = 50)
    private String certNo;

    @Column(name = "cert_doc_key", length = 500)
    private String certDocKey;

    @Column(name = "owner_id_card_key", length = 300)
    private String ownerIdCardKey;

    @Column(name = "malso_doc_key", length = 300)
    private String malsoDocKey;

    // 자동차등록증 파일 키.
    @Column(name = "vehicle_reg_file_key", length = 300)
    private String vehicleRegFileKey;

    // 세금계산서 — 파일 + 교부일자.
    @Column(name = "tax_invoice_file_key", length = 500)
    private String taxInvoiceFileKey;

    @Column(name = "tax_invoice_issue_date")
    private LocalDate taxInvoiceIssueDate;

    // 차량사업자등록증 파일 키.
    @Column(name = "vehicle_biz_reg_file_key", length = 500)
    private String vehicleBizRegFileKey;

    // 매입확인서 파일 키.
    @Column(name = "purchase_confirmation_file_key", length = 500)
    private String purchaseConfirmationFileKey;

    // 매매계약서 파일 키.
    @Column(name = "maemae_contract_file_key", length = 500)
    private String maemaeContractFileKey;

    // 비사업자확인서 파일 키.
    @Column(name = "non_biz_confirmation_file_key", length = 500)
    private String nonBizConfirmationFileKey;

    // 기타 서류 파일 키.
    @Column(name = "etc_doc_key", length = 500)
    private String etcDocKey;

    // B/L 번호.
    @Column(name = "bl_no", length = 100)
    private String blNo;

    @Column(name = "bl_doc_key", length = 500)
    private String blDocKey;

    // 비고 (자유 텍스트).
    @Column(name = "remark", length = 1000)
    private String remark;

    // ===== 영문명
    public static final int NAME_EN_MAX_LENGTH = 50;

    @Column(name = "name_en", length = 200)
    private String nameEn;

    // ===== 입금계좌
    // 매입/매출/부대비용/환급별로 사용된 계좌 (자유 텍스트).
    @Column(name = "purchase_bank", length = 50)
    private String purchaseBank;

    @Column(name = "sale_bank", length = 50)
    private String saleBank;

    @Column(name = "extra_cost_bank", length = 50)
    private String extraCostBank;

    @Column(name = "vat_refund_bank", length = 50)
    private String vatRefundBank;

    @Column(name = "extra_vat_refund_bank", length = 50)
    private String extraVatRefundBank;

    // ===== 위탁료
    @Column(name = "consignment_fee", precision = 15, scale = 0)
    private BigDecimal consignmentFee;

    // 위탁 여부. null 이면 위탁료 유무로 판정.
    @Column(name = "consignment")
    private Boolean consignment;

    // 위탁료 수령계좌.
    @Column(name = "consignment_bank", length = 50)
    private String consignmentBank;

    // 위탁료 수령일. 위탁료가 없으면 설정할 수 없다.
    @Column(name = "consignment_fee_received_at")
    private LocalDate consignmentFeeReceivedAt;

    // ===== 생성자 (Builder)

    @Builder
    private Vehicle(Long companyId, Shipper shipper, Supplier supplier,
                    String plateNo, String vin, String make, String model, Integer year,
                    String color, Integer displacement, String fuelType,
                    // 서류원장 확장
                    String carType, String vehicleUse, Integer weightKg, String engineType,
                    LocalDate firstRegistratedAt, String manufactureYearMonth,
                    Integer seating, Integer maxLoadKg, String power,
                    String approvalNo, String transmission,
                    Integer lengthMm, Integer widthMm, Integer heightMm,
                    // 소유자
                    VehicleOwnerType ownerType, String ownerName, String ownerSsn,
                    String ownerAddress, Integer mileage,
                    // 메타
                    TaxType taxType, LocalDate purchasedAt, BigDecimal purchaseAmount,
                    TradeType tradeType,
                    // 담당자
                    String managerName, Long managerUserId) {
        setCompanyId(companyId);
        this.shipper = shipper;
        this.supplier = supplier;
        this.plateNo = plateNo;
        // vin must not be null, because toUpperCase is called unchecked and throws
        // NullPointerException. updateIdentity stores a new vin as given, without upper-casing.
        this.vin = vin.toUpperCase();
        this.make = make;
        this.model = model;
        this.year = year;
        this.color = color;
        this.displacement = displacement;
        this.fuelType = fuelType;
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
        this.taxType = taxType;
        // null 이면 EXPORT 로 채운다.
        this.tradeType = tradeType != null ? tradeType : TradeType.EXPORT;
        this.managerName = managerName;
        this.managerUserId = managerUserId;
        this.purchasedAt = purchasedAt;
        this.purchaseAmount = purchaseAmount;
        this.stage = VehicleStage.BEFORE_DEREGISTRATION;
        this.malsoPrinted = false;
    }

    // ===== 서류 파일 키 / 식별 정보

    /** 소유자 신분증 파일 키 갱신. */
    public void updateOwnerIdCardKey(String ownerIdCardKey) {
        this.ownerIdCardKey = ownerIdCardKey;
    }

    /** 말소등록증 파일 키 갱신. */
    public void updateMalsoDocKey(String malsoDocKey) {
        this.malsoDocKey = malsoDocKey;
    }

    /** 자동차등록증 파일 키 갱신. */
    public void updateVehicleRegFileKey(String key) {
        this.vehicleRegFileKey = key;
    }

    /** 식별자 필드(번호판/VIN/제조사/모델/연식) 갱신. non-null 인자만 set, null 은 기존값 보존. */
    public void updateIdentity(String plateNo, String vin, String make, String model, Integer year) {
        if (plateNo != null) this.plateNo = plateNo;
        if (vin != null) this.vin = vin;
        if (make != null) this.make = make;
        if (model != null) this.model = model;
        if (year != null) this.year = year;
    }

    /** 자동차등록증 정보(문서번호/형식코드/실린더/발급처/발급일) 갱신. non-null 인자만 set. */
    public void updateRegistrationInfo(String docNo, String modelCode, Integer cylinderCount,
                                       String issuer, LocalDate issuedAt) {
        if (docNo != null) this.docNo = docNo;
        if (modelCode != null) this.modelCode = modelCode;
        if (cylinderCount != null) this.cylinderCount = cylinderCount;
        if (issuer != null) this.issuer = issuer;
        if (issuedAt != null) this.issuedAt = issuedAt;
    }

    /** 세금계산서 파일 키 갱신. */
    public void updateTaxInvoiceFileKey(String key) { this.taxInvoiceFileKey = key; }

    /** 세금계산서 교부일자 갱신. */
    public void updateTaxInvoiceIssueDate(LocalDate issueDate) { this.taxInvoiceIssueDate = issueDate; }

    /** 차량사업자등록증 파일 키 갱신. */
    public void updateVehicleBizRegFileKey(String key) { this.vehicleBizRegFileKey = key; }

    /** 매입확인서 파일 키 갱신. */
    public void updatePurchaseConfirmationFileKey(String key) { this.purchaseConfirmationFileKey = key; }

    /** 매매계약서 파일 키 갱신. */
    public void updateMaemaeContractFileKey(String key) { this.maemaeContractFileKey = key; }

    /** 비사업자확인서 파일 키 갱신. */
    public void updateNonBizConfirmationFileKey(String key) { this.nonBizConfirmationFileKey = key; }

    /** 기타 서류 파일 키 갱신. */
    public void updateEtcDocKey(String key) { this.etcDocKey = key; }

    /** BL 번호 갱신. 앞뒤 공백 제거, 빈/공백은 null 처리. */
    public void updateBlNo(String blNo) {
        // For example, "  ABC123 " becomes "ABC123".
        this.blNo = blNo == null || blNo.isBlank() ? null : blNo.trim();
    }

    /** BL 파일 키 갱신. */
    public void updateBlDocKey(String key) { this.blDocKey = key; }

    // Nothing in this class turns the flag back off after construction.
    public void markMalsoPrinted() {
        this.malsoPrinted = true;
    }

    /** 말소등록 완료 (전이 메서드). stage = BEFORE_REPORT, 저당·압류 건수도 해제한다. */
    public void completeMalso(LocalDate malsoDate) {
        if (this.stage != VehicleStage.BEFORE_DEREGISTRATION) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "말소 완료는 BEFORE_DEREGISTRATION 단계에서만 가능합니다. 현재: " + this.stage);
        }
        this.malsoDate = malsoDate;
        this.stage = VehicleStage.BEFORE_REPORT;
        // The malso date is written even when null, and the stage moves regardless. malsoPrinted
        // is not set here; the next recomputeStageFromDates turns it on.
        releaseLienOnMalso();
    }

    /** 무게 갱신. 0/null 은 무시하고 기존값 보존. */
    public void updateWeightKg(Integer weightKg) {
        // Zero and negative weights are ignored like null, so this call cannot clear a weight.
        // updateDetails accepts any non-null weight.
        if (weightKg == null || weightKg <= 0) return;
        this.weightKg = weightKg;
    }

    /** 주행거리 비우기. */
    public void clearMileage() {
        this.mileage = null;
    }

    /** HS CODE 갱신 — 숫자만 남긴다. 빈 값이거나 숫자가 없으면 null. */
    public void updateHsCode(String hsCode) {
        if (hsCode == null || hsCode.trim().isEmpty()) {
            this.hsCode = null;
            return;
        }
        // For example, "8703.23-1000" becomes "8703231000". Input with no digits at all, such as
        // "N/A", clears the code.
        String digits = hsCode.replaceAll("[^0-9]", "");
        this.hsCode = digits.isEmpty() ? null : digits;
    }

    /** 저당·압류 건수 반영. non-null 필드만 set. */
    public void applyLienInfo(Integer mortgageCount, Integer seizureCount) {
        if (mortgageCount != null) this.mortgageCount = mortgageCount;
        if (seizureCount != null) this.seizureCount = seizureCount;
    }

    /** 저당·압류 해제 — 선택한 건수를 0 으로. */
    public void releaseLien(boolean releaseMortgage, boolean releaseSeizure) {
        // This writes 0 even when the count was null, turning "unknown" into "none".
        if (releaseMortgage) this.mortgageCount = 0;
        if (releaseSeizure) this.seizureCount = 0;
    }

    /** 말소 시 저당·압류 해제 — 각 건수가 0 보다 크면 0 으로 리셋 (그 외 값은 그대로 보존). */
    private void releaseLienOnMalso() {
        // Only positive counts are reset, so a null (unknown) count stays null.
        if (this.mortgageCount != null && this.mortgageCount > 0) this.mortgageCount = 0;
        if (this.seizureCount != null && this.seizureCount > 0) this.seizureCount = 0;
    }

    /**
     * 말소 서류 값으로 비어 있는 필드만 채운다. 이미 채워진 필드는 보호.
     * 문자열은 컬럼 폭에 맞게 잘라 저장한다.
     */
    public void fillMissingFromMalsoDoc(String carType, String vehicleUse, String engineType,
                                        String specManagementNo, LocalDate firstRegistratedAt,
                                        Integer mileage, String businessUsePeriod,
                                        LocalDate ownerBirthDate,
                                        Integer seizureCount, Integer mortgageCount) {
        // The clamp widths match the column lengths (30, 30, 50, 50, 50), so a 35-character car
        // type keeps its first 30 characters after trimming. A blank stored value counts as
        // missing and is replaced, possibly by null.
        if (isBlank(this.carType)) this.carType = clamp(carType, 30);
        if (isBlank(this.vehicleUse)) this.vehicleUse = clamp(vehicleUse, 30);
        if (isBlank(this.engineType)) this.engineType = clamp(engineType, 50);
        if (isBlank(this.specManagementNo)) this.specManagementNo = clamp(specManagementNo, 50);
        if (isBlank(this.businessUsePeriod)) this.businessUsePeriod = clamp(businessUsePeriod, 50);
        if (this.firstRegistratedAt == null) this.firstRegistratedAt = firstRegistratedAt;
        if (this.mileage == null) this.mileage = mileage;
        if (this.ownerBirthDate == null) this.ownerBirthDate = ownerBirthDate;
        // 압류/저당 카운트 — 음수는 무시.
        if (this.seizureCount == null) this.seizureCount = nonNegative(seizureCount);
        if (this.mortgageCount == null) this.mortgageCount = nonNegative(mortgageCount);
    }

    private static Integer nonNegative(Integer v) { return v == null || v < 0 ? null : v; }

    private static boolean isBlank(String v) { return v == null || v.trim().isEmpty(); }
    private static String trimToNull(String v) {
        if (v == null) return null;
        String t = v.trim();
        return t.isEmpty() ? null : t;
    }
    /** 공백 제거 후 컬럼 폭에 맞게 자른다. */
    private static String clamp(String v, int maxLength) {
        String t = trimToNull(v);
        if (t == null) return null;
        // For example, "  SEDAN  " becomes "SEDAN". Blank or null input gives null, never an empty
        // string.
        return t.length() <= maxLength ? t : t.substring(0, maxLength);
    }

    // ===== 전이 메서드 (다음 단계로 명시적으로 넘어갈 때만 호출)

    /**
     * 신고 필증 신청 (BEFORE_REPORT → BEFORE_CERTIFICATE).
     * 바이어를 배정한다.
     */
    public void applyCert(Buyer buyer) {
        if (this.stage != VehicleStage.BEFORE_REPORT) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "신고 필증 신청은 BEFORE_REPORT 단계에서만 가능합니다. 현재: " + this.stage);
        }
        // 디파짓을 쓴 차량은 기존 바이어가 아닌 다른 바이어로 신청할 수 없다.
        if (hasDepositUsage() && buyer != null && this.buyer != null
                && !Objects.equals(this.buyer.getId(), buyer.getId())) {
            String plate = plateNo != null ? plateNo.trim() : "";
            throw new BusinessException(
                    ErrorCode.BUYER_DEPOSIT_IN_USE,
                    (plate + " " + getDisplayName()).trim() + ": 바이어 '" + this.buyer.getName()
                            + "'의 디파짓을 쓴 차라 다른 컨사이니로 신청할 수 없어요. 컨사이니를 '"
                            + this.buyer.getName() + "'(으)로 고르거나 이 차를 빼고 신청해 주세요.");
        }
        // The deposit check applies only when both the current and the new buyer are set. A
        // vehicle with deposit usage but no buyer yet accepts any buyer, and a null buyer passes
        // the check and is stored, clearing the current one.
        this.buyer = buyer;
        this.stage = VehicleStage.BEFORE_CERTIFICATE;
    }

    /**
     * 임포트된 날짜(말소/신고/선적) 반영. null 인자는 기존값 보존.
     * 이후 {@link #recomputeStageFromDates()}로 단계를 결정하고, 말소일이 있으면 저당·압류를 해제한다.
     */
    public void applyImportDates(LocalDate malsoDate, LocalDate certDate, LocalDate exportedAt) {
        if (malsoDate != null) this.malsoDate = malsoDate;
        if (certDate != null) this.certDate = certDate;
        if (exportedAt != null) this.exportedAt = exportedAt;
        // Null keeps the stored date, so imports can only add dates; removing one needs
        // clearShipmentDates. The lien release runs for any stored malso date, not only one
        // supplied now.
        recomputeStageFromDates();
        if (this.malsoDate != null) {
            releaseLienOnMalso();
        }
    }

    /** 선적일({@link #exportedAt}) 갱신 후 단계 재계산. */
    public void recordShipDate(LocalDate shipDate) {
        // Unlike applyImportDates, a null here clears the ship date before recomputing.
        this.exportedAt = shipDate;
        recomputeStageFromDates();
    }

    /** 임포트된 신고번호 반영 — 유효한 번호일 때만 set. */
    public void applyImportCertNo(String certNo) {
        // Only a non-null result from CertNo.realOrNull is written. A null result keeps the stored
        // number.
        String realCertNo = CertNo.realOrNull(certNo);
        if (realCertNo != null) {
            this.certNo = realCertNo;
        }
    }

    /**
     * 신고 필증 취하 (BEFORE_CERTIFICATE / COMPLETED → BEFORE_REPORT).
     * 선적일이 있거나 말소가 안 된 차량은 거절. 신고일·신고번호·필증 파일 키를 비운다.
     */
    public void cancelCert() {
        // The ship-date check comes first, so a vehicle with a ship date gets that message
        // whatever its stage.
        if (this.exportedAt != null) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "선적일이 등록된 차량은 취하할 수 없습니다. 선적일을 먼저 지워주세요.");
        }
        if (this.stage != VehicleStage.BEFORE_CERTIFICATE && this.stage != VehicleStage.COMPLETED) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "신고 필증 취하는 신고 진행/완료 단계에서만 가능합니다. 현재: " + this.stage);
        }
        if (this.malsoDate == null) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "말소가 완료되지 않은 차량입니다.");
        }
        this.certDate = null;
        this.certNo = null;
        this.certDocKey = null;
        // The stage is set directly. With no ship date, no cert date and a malso date present,
        // recomputeStageFromDates would give the same BEFORE_REPORT.
        this.stage = VehicleStage.BEFORE_REPORT;
    }

    /** 신고일 set (null 무시). */
    public void markCertDate(LocalDate certDate) {
        if (certDate != null) this.certDate = certDate;
    }

    /** 신고 필증 수동 완료 — 유효한 신고번호면 반영하고, 신고일 set 후 단계 재계산. */
    public void completeCertManually(String certNo, LocalDate certDate) {
        if (this.stage != VehicleStage.BEFORE_REPORT && this.stage != VehicleStage.BEFORE_CERTIFICATE) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "수동 완료는 신고필증 대기/진행 단계에서만 가능합니다. 현재: " + this.stage);
        }
        String realCertNo = CertNo.realOrNull(certNo);
        if (realCertNo != null) {
            this.certNo = realCertNo;
        }
        // Unlike markCertDate, a null cert date is written here and clears a stored one. From
        // BEFORE_REPORT the recompute then keeps BEFORE_REPORT, and a BEFORE_CERTIFICATE vehicle
        // is held by the no-downgrade rule.
        this.certDate = certDate;
        recomputeStageFromDates();
    }

    /** 수동 첨부한 신고 필증 파일 키 set. */
    public void attachCertDocManual(String certDocKey) {
        this.certDocKey = certDocKey;
    }

    /** 저장된 모든 서류 파일 키 (빈 값 제외). */
    public List<String> storedFileKeys() {
        // The order is fixed and duplicate keys are kept. An empty list means no keys are stored.
        return Stream.of(certDocKey, ownerIdCardKey, malsoDocKey, vehicleRegFileKey, taxInvoiceFileKey,
                        vehicleBizRegFileKey, purchaseConfirmationFileKey, maemaeContractFileKey,
                        nonBizConfirmationFileKey, etcDocKey, blDocKey)
                .filter(key -> key != null && !key.isBlank())
                .toList();
    }

    /** 수출완료 (BEFORE_CERTIFICATE → 날짜 기준 재계산). 금액은 양수일 때만 덮어쓴다. */
    public void completeExport(LocalDate certDate, LocalDate exportedAt,
                               BigDecimal saleAmountUsd, BigDecimal saleAmountKrw,
                               BigDecimal shippingCost, BigDecimal otherCost) {
        if (this.stage != VehicleStage.BEFORE_CERTIFICATE) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "수출 완료는 BEFORE_CERTIFICATE 단계에서만 가능합니다. 현재: " + this.stage);
        }
        // The recompute can leave the stage at BEFORE_CERTIFICATE when the ship date is missing or
        // in the future, but it can never go lower from here.
        if (certDate != null) this.certDate = certDate;
        if (exportedAt != null) this.exportedAt = exportedAt;
        // Null, zero or negative amounts keep the stored value, so this call never clears an
        // amount.
        this.saleAmountUsd = positiveOr(saleAmountUsd, this.saleAmountUsd);
        this.saleAmountKrw = positiveOr(saleAmountKrw, this.saleAmountKrw);
        this.shippingCost = positiveOr(shippingCost, this.shippingCost);
        this.otherCost = positiveOr(otherCost, this.otherCost);
        // 선적일이 도달했으면 COMPLETED, 아니면 날짜 기준 단계.
        recomputeStageFromDates();
    }

    private static BigDecimal positiveOr(BigDecimal incoming, BigDecimal current) {
        return incoming != null && incoming.signum() > 0 ? incoming : current;
    }

    /**
     * 매입 취소 (CANCELED). 취소일과 사유(공백이면 null)를 기록한다.
     */
    public void cancelPurchase(String reason) {
        // There is no stage check, so any stage, including CANCELED, is overwritten and the cancel
        // date is reset to today on every call. The previous stage is not kept; uncancelPurchase
        // rebuilds it from the dates.
        this.stage = VehicleStage.CANCELED;
        this.canceledAt = LocalDate.now();
        this.cancelReason = (reason != null && !reason.isBlank()) ? reason.trim() : null;
    }

    /**
     * 취소 되돌림 — {@link #cancelPurchase} 의 undo.
     * 이전 단계를 보존하지 않으므로 {@link #recomputeStageFromDates()} 로 날짜에서 재결정한다.
     * 취소일/사유도 리셋.
     */
    public void uncancelPurchase() {
        if (this.stage != VehicleStage.CANCELED) return;
        this.canceledAt = null;
        this.cancelReason = null;
        // recomputeStageFromDates returns at once while the stage is CANCELED, so the stage has to
        // leave CANCELED before the call. BEFORE_DEREGISTRATION is only a floor that the stored
        // dates then raise; for example, a malso date alone gives BEFORE_REPORT.
        this.stage = VehicleStage.BEFORE_DEREGISTRATION;
        recomputeStageFromDates();
    }

    /**
     * 매입 정보 보정 — BEFORE_DEREGISTRATION 차량의 구매처·세금 유형·매입일·매입가 수정.
     */
    public void updatePurchaseInfo(Supplier supplier, TaxType taxType,
                                    LocalDate purchasedAt, BigDecimal purchaseAmount) {
        if (this.stage != VehicleStage.BEFORE_DEREGISTRATION) {
            throw new BusinessException(
                    ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION,
                    "매입 정보 수정은 BEFORE_DEREGISTRATION 단계에서만 가능합니다.");
        }
        // Every argument is written, so a null supplier, tax type, date or amount clears that
        // field.
        this.supplier = supplier;
        this.taxType = taxType;
        this.purchasedAt = purchasedAt;
        this.purchaseAmount = purchaseAmount;   // null 허용
    }

    /**
     * 계약금/중도금 + 부대비용 갱신. null 인자는 보존, 부대비용은 전체 교체.
     */
    public void updateLedger(BigDecimal depositAmount, BigDecimal interimAmount,
                              List<VehicleExtraCost> newExtras) {
        if (depositAmount != null) this.depositAmount = depositAmount;
        if (interimAmount != null) this.interimAmount = interimAmount;
        if (newExtras != null) {
            extraCosts.clear();
            extraCosts.addAll(newExtras);
        }
    }

    /** 매입가 총액 갱신 (null 무시). */
    public void updateTotalPurchase(BigDecimal total) {
        if (total != null) this.purchaseAmount = total;
    }

    /**
     * 계약금/잔금 + 그 지급일 갱신. null 인자는 보존.
     */
    public void updateDepositRemainder(BigDecimal deposit, BigDecimal remainder,
                                        LocalDate depositPaid, LocalDate remainderPaid) {
        if (deposit != null) this.depositAmount = deposit;
        if (remainder != null) this.remainderAmount = remainder;
        if (depositPaid != null) this.depositPaidAt = depositPaid;
        if (remainderPaid != null) this.remainderPaidAt = remainderPaid;
    }

    /**
     * 중도금 다건 일괄 치환 (orphanRemoval).
     * 총액(interimAmount)은 건별 금액 합계로, 대표 일자(interimPaidAt)는 첫 건 기준으로 동기화.
     */
    public void updateInterimPayments(List<VehicleInterimPayment> payments) {
        if (payments == null) return;
        // The list is cleared and refilled rather than replaced, which keeps the mapped collection
        // instance that orphanRemoval needs to delete the dropped rows. updateLedger,
        // updateExtraCosts and replaceInspections follow the same pattern.
        interimPayments.clear();
        interimPayments.addAll(payments);
        BigDecimal sum = BigDecimal.ZERO;
        for (VehicleInterimPayment p : payments) {
            if (p.getAmount() != null) sum = sum.add(p.getAmount());
        }
        this.interimAmount = sum;
        // Null amounts add nothing, so 300,000 + null + 200,000 gives 500,000, and an empty list
        // sets the total to 0, not null. The date follows list order, not the earliest date, and
        // is null when the first payment has none.
        this.interimPaidAt = payments.isEmpty() ? null : payments.get(0).getPaidAt();
    }

    /**
     * 부대비용 다건 일괄 치환 (orphanRemoval).
     */
    public void updateExtraCosts(List<VehicleExtraCost> newExtras) {
        if (newExtras == null) return;
        extraCosts.clear();
        extraCosts.addAll(newExtras);
    }

    /** 신고가격 직접 입력. */
    public void updateDeclaredPrice(BigDecimal declaredPrice) {
        this.declaredPrice = declaredPrice;
    }

    /** 예상 환급액 직접 입력. */
    public void updateTaxRefundAmount(BigDecimal taxRefundAmount) {
        this.taxRefundAmount = taxRefundAmount;
    }

    /** 예상 추가 환급액 직접 입력. */
    public void updateExtraTaxRefundAmount(BigDecimal extraTaxRefundAmount) {
        this.extraTaxRefundAmount = extraTaxRefundAmount;
    }

    /** 환급월 기록. 빈/공백은 null. */
    public void updateTaxRefundMonth(String taxRefundMonth) {
        // A non-blank month is stored as given, without trimming.
        this.taxRefundMonth = (taxRefundMonth != null && !taxRefundMonth.isBlank()) ? taxRefundMonth : null;
    }

    /**
     * 매입 계약금/중도금/잔금 + 지급일 일괄 갱신.
     * 각 인자 null이면 해당 슬롯 보존 (부분 업데이트).
     */
    public void updatePurchaseInstallments(BigDecimal deposit, BigDecimal interim, BigDecimal remainder,
                                            LocalDate depositPaid, LocalDate interimPaid, LocalDate remainderPaid) {
        if (deposit != null) this.depositAmount = deposit;
        if (interim != null) this.interimAmount = interim;
        if (remainder != null) this.remainderAmount = remainder;
        if (depositPaid != null) this.depositPaidAt = depositPaid;
        if (interimPaid != null) this.interimPaidAt = interimPaid;
        if (remainderPaid != null) this.remainderPaidAt = remainderPaid;
    }

    /**
     * 판매 수취 분할·통화·환율 갱신. null 인자는 보존.
     * 디파짓을 쓴 차량은 통화를 바꿀 수 없다.
     */
    public void updateSaleInstallments(BigDecimal deposit, BigDecimal interim, BigDecimal remainder,
                                        LocalDate depositRecv, LocalDate interimRecv, LocalDate remainderRecv,
                                        String currency, BigDecimal exchangeRate) {
        // This runs before any assignment, so a rejected currency change leaves every field
        // untouched.
        requireCurrencyKeptWhileDepositUsed(currency);
        // This is taken before any field changes, so the check below can tell whether this call
        // moved the received KRW total.
        BigDecimal receivedBefore = receivedSaleKrw();
        if (deposit != null) this.saleDepositAmount = deposit;
        if (interim != null) this.saleInterimAmount = interim;
        if (remainder != null) this.saleRemainderAmount = remainder;
        if (depositRecv != null) this.saleDepositReceivedAt = depositRecv;
        if (interimRecv != null) this.saleInterimReceivedAt = interimRecv;
        if (remainderRecv != null) this.saleRemainderReceivedAt = remainderRecv;
        if (currency != null) this.saleCurrency = currency;
        if (exchangeRate != null) this.saleExchangeRate = exchangeRate;
        // KRW 환산 수취액이 양수이고, 총액이 비어 있거나 환산액이 바뀌었으면 saleAmountKrw 를 맞춘다.
        BigDecimal krw = receivedSaleKrw();
        boolean totalEmpty = this.saleAmountKrw == null || this.saleAmountKrw.signum() <= 0;
        boolean rateKnown = saleRateKnown();
        // A changed received total replaces saleAmountKrw even when the total was typed in. For
        // example, with a total of 10,000,000, 4,000,000 received before and a 2,000,000 remainder
        // added, received becomes 6,000,000 and so does the total. If the received total is
        // unchanged, a positive total is left alone.
        if (rateKnown && krw.compareTo(BigDecimal.ZERO) > 0 && (totalEmpty || krw.compareTo(receivedBefore) != 0)) {
            this.saleAmountKrw = krw;
        }
    }

    /** 수취 합계의 KRW 환산. 외화이고 환율이 있으면 환율을 곱해 원 단위로 반올림. */
    private BigDecimal receivedSaleKrw() {
        BigDecimal sum = receivedSaleAmount();
        boolean foreign = saleCurrency != null && !saleCurrency.isBlank() && !"KRW".equalsIgnoreCase(saleCurrency)
                && saleExchangeRate != null && saleExchangeRate.compareTo(BigDecimal.ZERO) > 0;
        // For example, 1,500 USD at rate 1350.5000 gives 2,025,750 KRW, and 3 units at 1333.3333
        // give 3,999.9999, rounded half-up to 4,000. With a foreign currency but no positive rate,
        // the raw foreign sum is returned unconverted. The currency test ignores case but does not
        // trim.
        return foreign ? sum.multiply(saleExchangeRate).setScale(0, RoundingMode.HALF_UP) : sum;
    }

    /** KRW 거래이거나 환율이 정해져 있으면 true — receivedSaleKrw 가 원화 금액을 돌려준다. */
    private boolean saleRateKnown() {
        return "KRW".equals(saleCurrencyOrKrw())
                || (this.saleExchangeRate != null && this.saleExchangeRate.signum() > 0);
    }

    /** 거래 통화 기준 수취 합계 = 계약금 + 중도금 + 잔금 + 디파짓 사용액(saleDepositApplied). */
    public BigDecimal receivedSaleAmount() {
        BigDecimal sum = nullToZero(saleDepositAmount)
                .add(nullToZero(saleInterimAmount))
                .add(nullToZero(saleRemainderAmount));
        // saleDepositApplied is stored with two decimals while the installment columns have none,
        // so the sum can carry a fraction before any KRW rounding.
        if (saleDepositApplied != null) sum = sum.add(saleDepositApplied);
        return sum;
    }

    /**
     * 판매 잔금의 기대 수취일 갱신. null 허용.
     */
    public void updateSaleRemainderDueDate(LocalDate dueDate) {
        this.saleRemainderDueDate = dueDate;
    }

    /**
     * 다음에 채울 판매 수취 슬롯 (DEPOSIT → INTERIM → REMAINDER 순 첫 빈칸).
     * 0 도 빈칸으로 본다. 모두 찼으면 null.
     */
    public SaleReceiptSlot firstEmptySaleSlot() {
        // Zero counts as empty, so a slot holding 0 is handed out again and overwritten.
        if (isEmptyAmount(this.saleDepositAmount)) return SaleReceiptSlot.DEPOSIT;
        if (isEmptyAmount(this.saleInterimAmount)) return SaleReceiptSlot.INTERIM;
        if (isEmptyAmount(this.saleRemainderAmount)) return SaleReceiptSlot.REMAINDER;
        return null;
    }

    /**
     * 입금을 첫 빈 판매 수취 슬롯에 기록한다.
     * 잔금이 비어 있고 이 입금으로 총액 이상이 되면 잔금 슬롯에 넣는다.
     *
     * @return 채워진 슬롯, 수취 슬롯이 모두 찼으면 null
     */
    public SaleReceiptSlot receiveSalePayment(BigDecimal amount, LocalDate receivedAt) {
        SaleReceiptSlot slot = firstEmptySaleSlot();
        if (slot == null) return null;
        // A payment that reaches the total goes straight to REMAINDER and can leave an earlier
        // slot empty. For example, with a 10,000,000 KRW total and a 3,000,000 deposit, a
        // 7,000,000 payment fills REMAINDER and INTERIM stays empty. This happens only when the
        // total and, for a foreign currency, the rate are known.
        if (slot != SaleReceiptSlot.REMAINDER && isEmptyAmount(this.saleRemainderAmount)
                && wouldPayOffSaleTotal(amount)) {
            slot = SaleReceiptSlot.REMAINDER;
        }
        switch (slot) {
            case DEPOSIT -> { this.saleDepositAmount = amount; this.saleDepositReceivedAt = receivedAt; }
            case INTERIM -> { this.saleInterimAmount = amount; this.saleInterimReceivedAt = receivedAt; }
            case REMAINDER -> { this.saleRemainderAmount = amount; this.saleRemainderReceivedAt = receivedAt; }
        }
        // 총액이 비어 있으면 KRW 환산 수취액으로 채운다.
        boolean totalEmpty = this.saleAmountKrw == null || this.saleAmountKrw.signum() <= 0;
        BigDecimal krw = receivedSaleKrw();
        boolean rateKnown = saleRateKnown();
        if (totalEmpty && rateKnown && krw.signum() > 0) {
            this.saleAmountKrw = krw;
        }
        return slot;
    }

    /**
     * 이 입금이 적용되면 판매대금 총액을 초과하는지.
     * 총액 미입력 또는 환율 미확정이면 판정 보류(false). 정확히 총액이면 초과 아님.
     */
    public boolean wouldExceedSaleTotal(BigDecimal amount) {
        BigDecimal after = receivedSaleKrwWith(amount);
        // Landing exactly on the total is not an excess. A null from the helper (no total or no
        // rate) also gives false.
        return after != null && after.compareTo(saleAmountKrw) > 0;
    }

    /**
     * 이 입금이 적용되면 판매대금 총액 이상이 되는지 (완납).
     * 총액 미입력 또는 환율 미확정이면 false.
     */
    private boolean wouldPayOffSaleTotal(BigDecimal amount) {
        BigDecimal after = receivedSaleKrwWith(amount);
        return after != null && after.compareTo(saleAmountKrw) >= 0;
    }

    /**
     * 입금 적용 후 KRW 환산 수취금액. 총액 미입력/환율 미확정이면 null(판정 보류).
     */
    private BigDecimal receivedSaleKrwWith(BigDecimal amount) {
        if (this.saleAmountKrw == null || this.saleAmountKrw.signum() <= 0) return null; // 총액 미정 → 판정 보류
        BigDecimal after = receivedSaleAmount().add(amount);
        // saleCurrencyOrKrw trims and upper-cases, so " usd " counts as foreign here. For example,
        // 2,000 USD already received plus 500 at rate 1300 gives 3,250,000 KRW, which is then
        // compared with saleAmountKrw.
        if (!"KRW".equals(saleCurrencyOrKrw())) {
            if (this.saleExchangeRate == null || this.saleExchangeRate.signum() <= 0) return null; // 환율 미확정 → 보류
            after = after.multiply(this.saleExchangeRate).setScale(0, RoundingMode.HALF_UP);
        }
        return after;
    }

    private static boolean isEmptyAmount(BigDecimal v) {
        return v == null || v.signum() == 0;
    }

    /**
     * 디파짓 사용액 적용. amount 가 null 이거나 0 이하이면 사용 해제.
     */
    public void applyDepositUsage(BigDecimal amount) {
        // Zero or a negative amount clears the usage. After that, hasDepositUsage is false and
        // buyer and currency changes are no longer blocked.
        this.saleDepositApplied = (amount != null && amount.signum() > 0) ? amount : null;
        // 총액이 비어 있고 KRW 환산이 가능하면 수취액으로 총액을 채운다.
        boolean totalEmpty = this.saleAmountKrw == null || this.saleAmountKrw.signum() <= 0;
        // receivedSaleKrw returns the unconverted foreign sum when no rate is set. Without this
        // check, a foreign-currency figure would be stored as the KRW total.
        boolean rateKnown = saleRateKnown();
        BigDecimal krw = receivedSaleKrw();
        if (totalEmpty && rateKnown && krw.signum() > 0) {
            this.saleAmountKrw = krw;
        }
    }

    /** 디파짓 사용액이 실제로 적용됐는지. */
    public boolean hasDepositUsage() {
        return this.saleDepositApplied != null && this.saleDepositApplied.signum() > 0;
    }

    /** 판매 거래 통화 정규화 — 비어 있으면 KRW. */
    public String saleCurrencyOrKrw() {
        return normalizedCurrency(this.saleCurrency);
    }

    /**
     * 디파짓이 사용된 차량은 바이어를 바꿀 수 없다.
     */
    private void requireBuyerKeptWhileDepositUsed(Buyer newBuyer) {
        if (!hasDepositUsage() || newBuyer == null) return;
        Long currentId = this.buyer != null ? this.buyer.getId() : null;
        // Unlike applyCert, a vehicle with deposit usage and no current buyer rejects a buyer with
        // a non-null ID here, because a null current ID differs from it. A null new buyer always
        // passes.
        if (!Objects.equals(currentId, newBuyer.getId())) {
            throw new BusinessException(ErrorCode.BUYER_DEPOSIT_IN_USE);
        }
    }

    /** 디파짓이 사용된 차량은 판매 통화를 바꿀 수 없다. */
    private void requireCurrencyKeptWhileDepositUsed(String newCurrency) {
        if (!hasDepositUsage() || newCurrency == null) return;
        if (!normalizedCurrency(newCurrency).equals(saleCurrencyOrKrw())) {
            throw new BusinessException(ErrorCode.BUYER_DEPOSIT_IN_USE);
        }
    }

    private static String normalizedCurrency(String c) {
        // For example, " usd " becomes "USD", and null or blank gives "KRW". Both currency-lock
        // checks compare values through this, so case and spacing never count as a currency
        // change.
        return (c == null || c.isBlank()) ? "KRW" : c.trim().toUpperCase();
    }

    private static BigDecimal nullToZero(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    /** tradeType 이 null 이면 EXPORT. */
    public TradeType getTradeTypeOrDefault() {
        return this.tradeType != null ? this.tradeType : TradeType.EXPORT;
    }

    /** 내수 거래 여부. */
    public boolean isDomestic() {
        return getTradeTypeOrDefault() == TradeType.DOMESTIC;
    }

    /** 차량 표시명 — make + model trim concat. */
    public String getDisplayName() {
        String m1 = make != null ? make.trim() : "";
        String m2 = model != null ? model.trim() : "";
        return (m1 + " " + m2).trim();
    }

    /** 거래 구분 변경 (null 무시). */
    public void updateTradeType(TradeType type) {
        if (type != null) this.tradeType = type;
    }

    /**
     * 선수금 회수 설정 — 금액 + 회수 계정을 함께 갱신한다.
     */
    public void updateAdvanceRecovery(BigDecimal amount, AdvanceRecoveryAccountType accountType) {
        // Both fields are written together, so a null argument clears that field.
        this.advanceRecoveryAmount = amount;
        this.advanceRecoveryAccountType = accountType;
    }

    /** 담당자 갱신. 이름이 비어 있으면 사용자 ID 도 null. */
    public void updateManager(String name, Long userId) {
        this.managerName = (name != null && !name.isBlank()) ? name.trim() : null;
        // The user ID is kept only with a non-blank name, so an ID passed alone is dropped. The
        // name is stored trimmed.
        this.managerUserId = this.managerName != null ? userId : null;
    }

    /** 선수금 회수 해제 — 금액·계정 모두 null. */
    public void clearAdvanceRecovery() {
        this.advanceRecoveryAmount = null;
        this.advanceRecoveryAccountType = null;
    }

    // 위탁료 set (Shipper 규칙으로 정규화).
    public void applyConsignmentFee(BigDecimal fee) {
        this.consignmentFee = Shipper.normalizeConsignmentFee(fee);
    }

    // 위탁료와 수령일을 비운다.
    public void clearConsignmentFee() {
        this.consignmentFee = null;
        this.consignmentFeeReceivedAt = null;
    }

    // 위탁 여부. 명시 값이 없으면 위탁료 유무로 판정.
    public boolean isConsignment() {
        // An explicit false wins over a stored fee, and an explicit true holds even with no fee.
        return consignment != null ? consignment : (consignmentFee != null);
    }

    // 위탁 여부 명시 set.
    public void markConsignment(boolean consignment) {
        this.consignment = consignment;
    }

    // 위탁료 수령계좌 set.
    public void applyConsignmentBank(String bank) {
        this.consignmentBank = Shipper.normalizeBank(bank);
    }

    /**
     * 위탁료 + 수령계좌 + 수령일 일괄 입력.
     * 위탁료 없이 수령일만 set 하면 거절 (INVALID_INPUT).
     */
    public void updateConsignmentLedger(BigDecimal fee, String bank,
                                        LocalDate receivedAt) {
        BigDecimal normalized = Shipper.normalizeConsignmentFee(fee);
        // The check uses the normalized fee, so a fee that Shipper.normalizeConsignmentFee turns
        // into null cannot carry a received date either. It throws before any field is written.
        // Passing all nulls clears fee, bank and date.
        if (receivedAt != null && normalized == null) {
            throw new BusinessException(
                    ErrorCode.INVALID_INPUT,
                    "위탁료를 먼저 입력해야 받음 처리할 수 있습니다.");
        }
        this.consignmentFee = normalized;
        this.consignmentBank = Shipper.normalizeBank(bank);
        this.consignmentFeeReceivedAt = receivedAt;
    }

    /**
     * 부가세 환급 여부 토글. 환급이 불가능한 소유자 유형은 변경하지 않는다.
     */
    public void updatePurchaseVatRefundable(boolean refundable) {
        // When TaxType.neverRefundable is true for the owner type, the call is ignored whatever
        // refundable says.
        if (TaxType.neverRefundable(this.ownerType)) return;
        // true 면 소유자 유형에 맞는 세금 유형, false 면 NONE.
        this.taxType = refundable ? TaxType.fromOwnerType(this.ownerType) : TaxType.NONE;
    }

    /** 비고 set — 자유 텍스트 메모. */
    public void updateRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 입금계좌 일괄 갱신. 각 인자 null이면 해당 컬럼 보존(부분 업데이트).
     */
    public void updateBanks(String purchaseBank, String saleBank, String extraCostBank, String vatRefundBank,
                            String extraVatRefundBank) {
        // Only null keeps a column. An empty string is written and replaces the stored bank.
        if (purchaseBank != null) this.purchaseBank = purchaseBank;
        if (saleBank != null) this.saleBank = saleBank;
        if (extraCostBank != null) this.extraCostBank = extraCostBank;
        if (vatRefundBank != null) this.vatRefundBank = vatRefundBank;
        if (extraVatRefundBank != null) this.extraVatRefundBank = extraVatRefundBank;
    }

    /** 영문명 set. */
    public void applyNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    /** 검수 항목 전체 교체 (null 무시). */
    public void replaceInspections(List<VehicleInspection> newInspections) {
        if (newInspections == null) return;
        inspections.clear();
        inspections.addAll(newInspections);
    }

    /** 바이어·판매금액(KRW) 갱신. null 인자는 보존, 디파짓을 쓴 차량은 바이어 변경 불가. */
    public void updateLedgerSale(Buyer buyer, BigDecimal saleAmountKrw) {
        requireBuyerKeptWhileDepositUsed(buyer);
        if (buyer != null) this.buyer = buyer;
        if (saleAmountKrw != null) this.saleAmountKrw = saleAmountKrw;
    }

    /** 판매금액(USD) 갱신 (null 무시). */
    public void updateSaleAmountUsd(BigDecimal saleAmountUsd) {
        if (saleAmountUsd != null) this.saleAmountUsd = saleAmountUsd;
    }

    /** 구매처 갱신 (null 무시). */
    public void updateLedgerSupplier(Supplier supplier) {
        if (supplier != null) this.supplier = supplier;
    }

    /** 바이어 갱신 (null 무시). 디파짓을 쓴 차량은 바이어 변경 불가. */
    public void updateLedgerBuyer(Buyer buyer) {
        requireBuyerKeptWhileDepositUsed(buyer);
        if (buyer != null) this.buyer = buyer;
    }

    // ===== 상세 정보 업데이트
    public void updateDetails(
            // 기본 차량 정보
            String color, Integer displacement, String fuelType,
            // 확장 정보 (서류원장 매칭 필드)
            String carType, String vehicleUse, Integer weightKg, String engineType,
            LocalDate firstRegistratedAt, String manufactureYearMonth,
            Integer seating, Integer maxLoadKg, String power, String approvalNo,
            String transmission, Integer lengthMm, Integer widthMm, Integer heightMm,
            // 소유자 정보
            VehicleOwnerType ownerType, String ownerName, String ownerSsn, String ownerAddress, Integer mileage,
            // 메타 정보
            TaxType taxType, LocalDate purchasedAt, BigDecimal purchaseAmount,
            BigDecimal depositAmount, BigDecimal interimAmount,
            // 수출 이력
            LocalDate malsoDate, LocalDate certDate, LocalDate exportedAt
    ) {
        if (color != null) this.color = color;
        if (displacement != null) this.displacement = displacement;
        if (fuelType != null) this.fuelType = fuelType;
        // 확장 정보 업데이트
        if (carType != null) this.carType = carType;
        if (vehicleUse != null) this.vehicleUse = vehicleUse;
        if (weightKg != null) this.weightKg = weightKg;
        if (engineType != null) this.engineType = engineType;
        if (firstRegistratedAt != null) this.firstRegistratedAt = firstRegistratedAt;
        if (manufactureYearMonth != null) this.manufactureYearMonth = manufactureYearMonth;
        if (seating != null) this.seating = seating;
        if (maxLoadKg != null) this.maxLoadKg = maxLoadKg;
        if (power != null) this.power = power;
        if (approvalNo != null) this.approvalNo = approvalNo;
        if (transmission != null) this.transmission = transmission;
        if (lengthMm != null) this.lengthMm = lengthMm;
        if (widthMm != null) this.widthMm = widthMm;
        if (heightMm != null) this.heightMm = heightMm;
        // 소유자 정보 업데이트
        if (ownerType != null) this.ownerType = ownerType;
        if (ownerName != null) this.ownerName = ownerName;
        if (ownerSsn != null) this.ownerSsn = ownerSsn;
        if (ownerAddress != null) this.ownerAddress = ownerAddress;
        if (mileage != null) this.mileage = mileage;
        // 메타 정보 업데이트
        if (taxType != null) this.taxType = taxType;
        if (purchasedAt != null) this.purchasedAt = purchasedAt;
        if (purchaseAmount != null) this.purchaseAmount = purchaseAmount;
        // 정산 필드 업데이트
        if (depositAmount != null) this.depositAmount = depositAmount;
        if (interimAmount != null) this.interimAmount = interimAmount;
        // 수출 이력 업데이트
        if (malsoDate != null) this.malsoDate = malsoDate;
        if (certDate != null) this.certDate = certDate;
        if (exportedAt != null) this.exportedAt = exportedAt;
        // Any date argument goes through the stage rule, so editing details can move the stage,
        // including to COMPLETED when the ship date is today or earlier. A null argument never
        // clears a date.
        recomputeStageFromDates();
        // 말소일이 있으면 저당·압류 해제.
        if (this.malsoDate != null) {
            releaseLienOnMalso();
        }
    }

    // ===== 날짜 기반 단계 재계산
    // 날짜 필드가 채워지면 stage가 자동으로 따라가도록.
    // 도메인 전이 메서드(completeMalso/applyCert/completeExport)와 양립.

    /**
     * 선택한 수출 이력 날짜를 null 로 지우고 남은 날짜 기준으로 단계를 재계산한다.
     * 신고일 또는 선적일을 지우면 BEFORE_CERTIFICATE 에서의 하강도 허용한다.
     */
    public void clearShipmentDates(boolean clearMalso, boolean clearCert, boolean clearExport) {
        if (clearMalso) this.malsoDate = null;
        if (clearCert) this.certDate = null;
        if (clearExport) this.exportedAt = null;
        // Clearing only the malso date keeps a BEFORE_CERTIFICATE vehicle where it is. Clearing
        // the cert or ship date lets it fall, for example to BEFORE_REPORT when only malsoDate
        // remains.
        recomputeStageFromDates(clearCert || clearExport, LocalDate.now());
    }

    /**
     * 날짜 기준 단계 재계산. BEFORE_CERTIFICATE 에서 아래 단계로는 내리지 않는다.
     */
    public void recomputeStageFromDates() {
        recomputeStageFromDates(false, LocalDate.now());
    }

    /** 기준일 {@code today} 로 단계 재계산 — 스케줄러가 자기 시간대의 오늘을 넘긴다. */
    public void recomputeStageFromDates(LocalDate today) {
        recomputeStageFromDates(false, today);
    }

    /**
     * @param allowDowngrade true 면 BEFORE_CERTIFICATE 에서 아래 단계로의 하강도 허용
     */
    private void recomputeStageFromDates(boolean allowDowngrade, LocalDate today) {
        if (this.stage == VehicleStage.CANCELED) return;   // 종료 상태는 자동 재계산 대상 아님

        VehicleStage target;

        // A ship date of today or earlier gives COMPLETED even with no cert or malso date. A
        // future ship date gives BEFORE_CERTIFICATE even without a cert date. "Today" is the
        // caller's date (the default time zone's; the scheduler passes Seoul's), so a future ship
        // date turns into COMPLETED only when some later call recomputes.
        if (this.exportedAt != null && !this.exportedAt.isAfter(today)) {
            // 선적일 도달 — 완료
            target = VehicleStage.COMPLETED;
        } else if (this.certDate == null && this.exportedAt == null) {
            // 신고·선적 모두 없음 — 말소 여부로 결정
            target = this.malsoDate != null ? VehicleStage.BEFORE_REPORT
                                            : VehicleStage.BEFORE_DEREGISTRATION;
        } else {
            // 신고일이 있거나 선적일이 아직 도래하지 않음
            target = VehicleStage.BEFORE_CERTIFICATE;
        }

        // 하강 허용이 아니면 BEFORE_CERTIFICATE 에서 아래로 되돌리지 않는다.
        if (!allowDowngrade && this.stage == VehicleStage.BEFORE_CERTIFICATE
                && target.ordinal() < VehicleStage.BEFORE_CERTIFICATE.ordinal()) {
            // Both stage comparisons here and below rely on VehicleStage declaration order, so
            // reordering its constants changes which targets count as lower.
            return;
        }
        // Only BEFORE_CERTIFICATE is held. A COMPLETED vehicle whose ship date is cleared drops to
        // whatever the dates give, such as BEFORE_REPORT when only malsoDate is left.
        this.stage = target;

        // 말소 이후 단계면 말소 출력 플래그를 켠다.
        if (target == VehicleStage.BEFORE_REPORT
                || target.ordinal() > VehicleStage.BEFORE_REPORT.ordinal()) {
            // Nothing in this class resets the flag to false after construction, so a later drop
            // to BEFORE_DEREGISTRATION leaves it true.
            this.malsoPrinted = true;
        }
    }

    // ===== 차익 계산 (판매금액 - 매입가 - 운임 - 기타비용)

    public BigDecimal calculateProfit() {
        // With no sale amount the result is 0, not the negative cost total. Extra costs, interim
        // payments and the consignment fee are not subtracted. For example, 12,000,000 − 9,000,000
        // purchase − 1,200,000 shipping − null other cost gives 1,800,000.
        if (saleAmountKrw == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal cost = (purchaseAmount != null ? purchaseAmount : BigDecimal.ZERO)
                .add(shippingCost != null ? shippingCost : BigDecimal.ZERO)
                .add(otherCost != null ? otherCost : BigDecimal.ZERO);
        return saleAmountKrw.subtract(cost);
    }
}
