package dalmelia.cexport.domain.shipper;

import dalmelia.cexport.domain.common.TenantEntity;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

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
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Filter;

/**
 * 실제 수출 거래 주체. 개인사업자/개인/법인을 ShipperType 으로 구분한다.
 *
 * 증빙 파일 2-mode:
 *   - MODE_A(분리): 대표자신분증 + 사업자등록증
 *   - MODE_B(통합): 사업자등록증+신분증 단일 파일
 * 어느 파일 Key 를 가지는지로 모드를 판정한다(별도 enum 없음).
 */
@Entity
@Table(
    name = "shipper",
    indexes = @Index(name = "idx_shipper_company_id", columnList = "company_id")
)
@Filter(
    name = "companyFilter",
    condition = "company_id = :companyId"
)
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Shipper extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // 부모 Company read-only
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "company_id", insertable = false, updatable = false)
    private Company company;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private ShipperType type;

    @Column(nullable = false, length = 100)
    private String name;

    // 영문명/영문주소
    @Column(length = 200)
    private String nameEn;

    @Column(length = 20)
    private String businessNo;

    @Column(nullable = false, length = 50)
    private String ceoName;

    @Column(length = 200)
    private String address;

    @Column(length = 300)
    private String addressEn;

    @Column(length = 30)
    private String phone;

    @Column(length = 100)
    private String email;

    @Column(length = 30)
    private String fax;

    // ── Object Storage 경로 ─────────────
    @Column(length = 300) private String signatureImageKey;
    @Column(length = 300) private String stampImageKey;
    @Column(length = 300) private String malsoStampImageKey;
    @Column(length = 300) private String representativeIdFileKey;
    @Column(name = "representative_id_issued_at")
    private LocalDate representativeIdIssuedAt;
    @Column(length = 300) private String bizRegFileKey;
    @Column(name = "biz_reg_issued_at")
    private LocalDate bizRegIssuedAt;

    // ── MODE_B(통합) — 사업자등록증+신분증을 단일 파일로 업로드한 경우 채움 ──
    // MODE_A(분리): representativeIdFileKey + bizRegFileKey 를 사용
    // 두 모드는 혼용하지 않는다 (clearOppositeMode 참고)
    @Column(name = "biz_id_combined_file_key", length = 300)
    private String bizIdCombinedFileKey;

    @Column(name = "biz_id_combined_issued_at")
    private java.time.LocalDate bizIdCombinedIssuedAt;

    @Column(nullable = false)
    private boolean active = true;

    // ── 관세사 배정 — 둘 다 null 이면 미설정 ──
    @Column(name = "customs_broker_key", length = 100) private String customsBrokerKey;
    @Column(name = "customs_broker_name", length = 100) private String customsBrokerName; // 표시용 이름

    // ── 위탁 수출 — consignmentFee 가 null 이 아니면 위탁, null 이면 일반 Shipper ────
    @Column(name = "consignment_fee", precision = 15, scale = 0) private BigDecimal consignmentFee;        // 위탁 수수료(원). null=미위탁
    @Column(name = "consignment_bank", length = 50) private String consignmentBank;                       // 위탁 은행명. null=미설정

    /**
     * Must match precision = 15 on consignment_fee. Change both together.
     */
    private static final int CONSIGNMENT_FEE_MAX_DIGITS = 15; // precision=15, scale=0

    // 생성은 빌더로만
    @Builder
    private Shipper(Long companyId, ShipperType type, String name, String nameEn,
                    String businessNo, String ceoName, String address, String addressEn,
                    String phone, String email, String fax) {
        // company is mapped insertable=false/updatable=false, so the owning company is set only
        // through setCompanyId here, never through the relation.
        this.setCompanyId(companyId);
        this.type = type;
        this.name = name;
        this.nameEn = nameEn;
        this.businessNo = businessNo;
        this.ceoName = ceoName;
        this.address = address;
        this.addressEn = addressEn;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
    }

    // 당사자 정보 수정 (사업자번호·유형은 제외)
    public void updateInfo(String name, String nameEn,
                           String ceoName,
                           String address, String addressEn, String phone, String email, String fax) {
        // Every argument overwrites its field as given, null or blank included. Unlike
        // syncFromCompany, nothing is trimmed or kept.
        this.name = name;
        this.nameEn = nameEn;
        this.ceoName = ceoName;
        this.address = address;
        this.addressEn = addressEn;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
    }

    /**
     * Company 의 당사자 정보를 이 Shipper 행에 반영한다.
     *
     * 변경분이 있으면 true 반환.
     * null/공백인 Company 값은 기존값을 보존해 부분 갱신 시 다른 필드를 비우지 않는다.
     * 영문 컬럼은 예외로 Company 값을 그대로 따른다.
     */
    public boolean syncFromCompany(Company company) {
        // A non-blank company value is trimmed and wins; a null or blank one keeps the current
        // value. For example, name "  Foo " becomes "Foo", and phone "" keeps the old phone.
        String newName = companyValueOr(company.getName(), this.name);
        // businessNo can change here, although updateInfo never touches it.
        String newBusinessNo = companyValueOr(company.getBusinessNo(), this.businessNo);
        String newCeoName = companyValueOr(company.getCeoName(), this.ceoName);
        String newAddress = companyValueOr(company.getAddress(), this.address);
        String newPhone = companyValueOr(company.getPhone(), this.phone);
        String newEmail = companyValueOr(company.getEmail(), this.email);
        String newFax = companyValueOr(company.getFax(), this.fax);
        // 영문 컬럼은 Company 측 값이 비어 있으면 null 로 비운다.
        String newNameEn = blankToNull(company.getNameEn());
        String newAddressEn = blankToNull(company.getAddressEn());

        // Normalized values are compared with the raw stored fields. A stored " ABC " against
        // company "ABC" counts as a change.
        boolean changed = !Objects.equals(newName, this.name)
                || !Objects.equals(newBusinessNo, this.businessNo)
                || !Objects.equals(newCeoName, this.ceoName)
                || !Objects.equals(newAddress, this.address)
                || !Objects.equals(newPhone, this.phone)
                || !Objects.equals(newEmail, this.email)
                || !Objects.equals(newFax, this.fax)
                || !Objects.equals(newNameEn, this.nameEn)
                || !Objects.equals(newAddressEn, this.addressEn);
        // False means no field was assigned.
        if (!changed) return false;

        this.nameEn = newNameEn;
        this.addressEn = newAddressEn;
        this.name = newName;
        this.businessNo = newBusinessNo;
        this.ceoName = newCeoName;
        this.address = newAddress;
        this.phone = newPhone;
        this.email = newEmail;
        this.fax = newFax;
        return true;
    }

    private static String companyValueOr(String companyValue, String current) {
        return (companyValue != null && !companyValue.isBlank()) ? companyValue.trim() : current;
    }

    /**
     * 본 Shipper 의 영문 컬럼이 Company 와 이미 일치하면 true (공백은 null 로 간주).
     */
    public boolean hasSameEnglishAs(Company company) {
        // Both sides are trimmed and blank-to-null, so stored " ABC " and company "ABC" match here
        // even though syncFromCompany would report a change.
        return java.util.Objects.equals(blankToNull(this.nameEn), blankToNull(company.getNameEn()))
                && java.util.Objects.equals(blankToNull(this.addressEn), blankToNull(company.getAddressEn()));
    }

    private static String blankToNull(String v) {
        return (v == null || v.isBlank()) ? null : v.trim();
    }

    // 서류 이미지 경로 일괄 갱신. bizRegFileKey 가 null 이면 기존값 유지.
    public void updateImages(
            String signatureImageKey,
            String stampImageKey,
            String representativeIdFileKey,
            String bizRegFileKey
    ) {
        // These three are overwritten even with null. Only bizRegFileKey keeps its old value on
        // null. malsoStamp and combined keys are untouched.
        this.signatureImageKey = signatureImageKey;
        this.stampImageKey = stampImageKey;
        this.representativeIdFileKey = representativeIdFileKey;
        if (bizRegFileKey != null) {
            this.bizRegFileKey = bizRegFileKey;
        }
    }

    /**
     * 단일 파일만 갱신. null 전달 시 해당 Key 를 덮어써 초기화된다.
     */
    public void updateSingleFile(String fileType, String key) {
        // Matching is exact and case-sensitive. A null fileType throws NullPointerException from
        // the String switch before reaching default.
        switch (fileType) {
            case "signature"     -> this.signatureImageKey = key;
            case "stamp"         -> this.stampImageKey = key;
            case "malsoStamp"    -> this.malsoStampImageKey = key;
            case "idCard"        -> this.representativeIdFileKey = key;
            case "bizReg"        -> this.bizRegFileKey = key;
            case "bizIdCombined" -> this.bizIdCombinedFileKey = key;
            default -> throw new IllegalArgumentException("지원하지 않는 파일 유형: " + fileType);
        }
    }

    /**
     * A null date is ignored, so these setters cannot clear an issued date. Clearing a file key
     * leaves its date in place.
     */
    public void updateBizRegIssuedAt(LocalDate issuedAt) {
        if (issuedAt != null) this.bizRegIssuedAt = issuedAt;
    }

    public void updateRepresentativeIdIssuedAt(LocalDate issuedAt) {
        if (issuedAt != null) this.representativeIdIssuedAt = issuedAt;
    }

    public void updateBizIdCombinedIssuedAt(LocalDate issuedAt) {
        if (issuedAt != null) this.bizIdCombinedIssuedAt = issuedAt;
    }

    /**
     * 모드 전환 시: 반대편 모드의 파일 Key 를 제거한다.
     *
     * @param clearCombined true 면 biz_id_combined 통합 파일 Key 를 비움
     * @param clearSeparate true 면 분리 모드 파일 Key 2개(biz_reg + id_card) 를 비움
     */
    public void clearOppositeMode(boolean clearCombined, boolean clearSeparate) {
        // Only keys are cleared; issued dates stay. Passing both flags clears all three evidence
        // keys.
        if (clearCombined) {
            this.bizIdCombinedFileKey = null;
        }
        if (clearSeparate) {
            this.bizRegFileKey = null;
            this.representativeIdFileKey = null;
        }
    }

    // 비활성화
    public void deactivate() { this.active = false; }

    /** 관세사 배정/해제. null/blank 면 해제. */
    public void assignCustomsBroker(String brokerKey, String brokerName) {
        // Key and name are normalized independently, so a key may be kept with a null name.
        this.customsBrokerKey = (brokerKey == null || brokerKey.isBlank()) ? null : brokerKey.trim();
        this.customsBrokerName = (brokerName == null || brokerName.isBlank()) ? null : brokerName.trim();
    }

    /**
     * 위탁 수수료·은행 저장. 수수료 null=일반 Shipper(위탁 아님).
     * 수수료는 원 단위 정수·15자리 이내가 아니면 BusinessException. 위탁이 아니면 은행명은 null 처리.
     */
    public void updateConsignment(BigDecimal fee, String bank) {
        // When the fee is null, the bank is cleared whatever bank is passed. An invalid fee throws
        // before either field changes.
        this.consignmentFee = normalizeConsignmentFee(fee);
        this.consignmentBank = this.consignmentFee == null ? null : normalizeBank(bank);
    }

    /** 위탁 상태 — 수수료가 설정되어 있으면 위탁. */
    public boolean isConsignment() { return this.consignmentFee != null; }

    /** 은행명 정규화(trim, 50자 이내, 공백이면 null). */
    public static String normalizeBank(String bank) {
        // 50 matches the consignment_bank column length.
        if (bank == null || bank.isBlank()) return null;
        String b = bank.trim();
        if (b.length() > 50) throw new BusinessException(ErrorCode.INVALID_INPUT,
                "은행명이 너무 깁니다(50자 이내).");
        return b;
    }

    /** 위탁 수수료 정규화 — 음수·소수·15자리 초과는 거부. */
    public static BigDecimal normalizeConsignmentFee(BigDecimal fee) {
        // Zero passes the sign check, so a 0 fee still makes this a consignment shipper.
        if (fee == null) return null;
        if (fee.signum() < 0) throw new BusinessException(ErrorCode.INVALID_INPUT,
                "위탁료는 0원 이상으로 입력해 주세요: " + fee.toPlainString());
        BigDecimal won;
        // UNNECESSARY throws whenever rounding would be needed. 1000.00 becomes 1000, and 1000.5
        // is rejected.
        try { won = fee.setScale(0, RoundingMode.UNNECESSARY); }
        catch (ArithmeticException e) { throw new BusinessException(ErrorCode.INVALID_INPUT,
                "위탁료는 원 단위 정수로 입력해 주세요: " + fee.toPlainString()); }
        // Precision counts digits after scaling to 0. 999999999999999 has 15 digits and is
        // accepted; 1000000000000000 has 16 and is rejected.
        if (won.precision() > CONSIGNMENT_FEE_MAX_DIGITS) throw new BusinessException(ErrorCode.INVALID_INPUT,
                "위탁료가 너무 큽니다: " + fee.toPlainString());
        return won;
    }
}
