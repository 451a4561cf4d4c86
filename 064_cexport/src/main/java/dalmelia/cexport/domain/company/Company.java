package dalmelia.cexport.domain.company;

import dalmelia.cexport.domain.common.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Business numbers are unique across all companies, so creating or updating to an existing
 * businessNo fails at the uq_company_business_no constraint.
 */
@Entity
@Table(
        name = "company",
        uniqueConstraints = @UniqueConstraint(name = "uq_company_business_no", columnNames = "business_no")
)
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Company extends BaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, length = 100)
    private String name;

    @Column(name = "business_no", nullable = false, length = 20)
    private String businessNo;

    @Column(nullable = false, length = 50)
    private String ceoName;

    /**
     * Stored by constant name in a 20-character column, as plan is below, so renaming a constant
     * leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private CompanyType type;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private CompanyPlan plan;


    @Column(length = 30)
    private String phone;

    @Column(length = 200)
    private String address;

    // ── 영문 회사명/주소 ──────────────────────────────────────
    @Column(name = "name_en", length = 200)
    private String nameEn;

    @Column(name = "address_en", length = 300)
    private String addressEn;

    @Column(length = 100)
    private String email;

    @Column(length = 30)
    private String fax;

    /**
     * Starts true, and deactivate is the only method here that changes it.
     */
    @Column(nullable = false)
    private boolean active = true;

    // ── 대표 도장 사용 토글 (기본 true) ──────
    @Column(name = "owner_seal_enabled", nullable = false,
            columnDefinition = "boolean default true not null")
    private boolean ownerSealEnabled = true;

    // ── 양도증명 서식 선호 (기본 DEALER) ────────────
    @Enumerated(EnumType.STRING)
    @Column(name = "transfer_form_type", length = 20,
            columnDefinition = "varchar(20) default 'DEALER'")
    private TransferFormType transferFormType = TransferFormType.DEALER;

    // 사업자 유형 — null: 미설정. 사업자번호에서 추정하거나 명시적으로 변경.
    @Enumerated(EnumType.STRING)
    @Column(name = "entity_type", length = 20)
    private CompanyEntityType entityType;

    // ── 회사 서류 파일 키/발급일 (모두 nullable) ──
    @Column(name = "biz_reg_file_key", length = 500)
    private String bizRegFileKey;

    @Column(name = "biz_reg_issued_at")
    private LocalDate bizRegIssuedAt;

    @Column(name = "representative_id_file_key", length = 500)
    private String representativeIdFileKey;

    @Column(name = "representative_id_issued_at")
    private LocalDate representativeIdIssuedAt;

    // ── 법인등록증 ────────────
    @Column(name = "corp_register_file_key", length = 500)
    private String corpRegisterFileKey;

    @Column(name = "corp_register_issued_at")
    private LocalDate corpRegisterIssuedAt;

    // ── 사업자등록증/신분증 겸용 단일 파일 ──────────────────
    @Column(name = "biz_id_combined_file_key", length = 500)
    private String bizIdCombinedFileKey;

    @Column(name = "biz_id_combined_issued_at")
    private LocalDate bizIdCombinedIssuedAt;

    // ── 서명/도장 이미지 키 (모두 nullable) ──────────
    @Column(name = "signature_image_key", length = 500)
    private String signatureImageKey;

    @Column(name = "stamp_image_key", length = 500)
    private String stampImageKey;

    // ── 말소 도장 이미지 키 ───────────────────────────────
    @Column(name = "malso_stamp_image_key", length = 500)
    private String malsoStampImageKey;

    // ── 기본 관세사 ──────────────────────────────
    @Column(name = "default_customs_broker_key", length = 100)
    private String defaultCustomsBrokerKey;

    @Column(name = "default_customs_broker_name", length = 100)
    private String defaultCustomsBrokerName;

    // ── 디렉토리 전송 완료 시각 ───────────────
    @Column(name = "directory_pushed_at")
    private java.time.LocalDateTime directoryPushedAt;

    // ── 위임 편집 잠금: 편집 비밀번호 해시 ──
    @Column(name = "edit_password_hash", length = 100)
    private String editPasswordHash;

    // 잠금 대상 섹션: 콤마 구분 EditSection enum name 목록.
    // null/빈값 = 잠금 섹션 없음(전체 개방).
    @Column(name = "edit_lock_sections", length = 200)
    private String editLockSections;

    /**
     * Plan falls back to FREE when null, and entityType is inferred from businessNo rather than
     * passed in.
     */
    @Builder
    private Company(String name, String businessNo, String ceoName, String address,
                    CompanyType type, CompanyPlan plan) {
        this.name       = name;
        this.businessNo = businessNo;
        this.ceoName    = ceoName;
        this.address    = address;
        this.type       = type;
        this.plan       = plan != null ? plan : CompanyPlan.FREE;
        // Example: "123-81-45678" reduces to "1238145678" with code "81", so CORP. A number
        // without exactly 10 digits leaves entityType null.
        this.entityType = CompanyEntityType.fromBusinessNo(businessNo);
    }

    /** 회사 정보 업데이트 (사업자 유형 미설정 시 사업자번호로 추정) */
    public void updateInfo(String name, String businessNo, String ceoName,
                           String phone, String address, String email, String fax) {
        // All seven fields are overwritten, null included; unlike the document setters, this is
        // not a partial update.
        this.name       = name;
        this.businessNo = businessNo;
        this.ceoName    = ceoName;
        this.phone      = phone;
        this.address    = address;
        this.email      = email;
        this.fax        = fax;
        // 이미 설정된 사업자 유형은 덮어쓰지 않는다
        if (this.entityType == null) {
            // A later businessNo change never reclassifies a company whose type is already set;
            // only changeEntityType can replace it.
            this.entityType = CompanyEntityType.fromBusinessNo(businessNo);
        }
    }

    /**
     * 영문 회사명/주소 갱신.
     * null 이면 해당 필드의 기존 값을 유지하고, blank 이면 비운다.
     *
     * @param nameEn    영문 회사명
     * @param addressEn 영문 주소
     */
    public void updateEnglishInfo(String nameEn, String addressEn) {
        if (nameEn != null) {
            // Blank clears to null and other values are stored trimmed, so "  x  " becomes "x".
            this.nameEn = nameEn.isBlank() ? null : nameEn.trim();
        }
        if (addressEn != null) {
            this.addressEn = addressEn.isBlank() ? null : addressEn.trim();
        }
    }

    /**
     * 영문 정보 자동채움 (빈 값만).
     * this.nameEn/addressEn 이 null/blank 일 때만 인자값으로 채운다.
     *
     * @param nameEn    영문 회사명
     * @param addressEn 영문 주소
     * @return 1개라도 채워졌으면 true
     */
    public boolean fillBlankEnglish(String nameEn, String addressEn) {
        boolean changed = false;
        // An existing whitespace-only value counts as empty and is overwritten, while blank
        // arguments never replace anything.
        if ((this.nameEn == null || this.nameEn.isBlank())
                && nameEn != null && !nameEn.isBlank()) {
            this.nameEn = nameEn.trim();
            changed = true;
        }
        if ((this.addressEn == null || this.addressEn.isBlank())
                && addressEn != null && !addressEn.isBlank()) {
            this.addressEn = addressEn.trim();
            changed = true;
        }
        // False means the entity was left untouched.
        return changed;
    }

    /** 플랜 변경 */
    public void changePlan(CompanyPlan plan) {
        // Unlike the builder, this applies no FREE default; the argument is stored as given.
        this.plan = plan;
    }

    /** 회사 비활성화 (soft delete) */
    public void deactivate() {
        this.active = false;
    }

    // ── 위임 편집 잠금 ───────────────────────────────────────────

    /** 편집 비밀번호 해시 교체 */
    public void changeEditPassword(String passwordHash) {
        // Stored as given; a null or blank hash later reads as no password.
        this.editPasswordHash = passwordHash;
    }

    /** 편집 비밀번호 설정 여부 */
    public boolean hasEditPassword() {
        return editPasswordHash != null && !editPasswordHash.isBlank();
    }

    /** 잠금 대상 섹션 조회 (빈 값/null → 빈 set = 전체 개방) */
    public java.util.Set<EditSection> getEditLockSectionSet() {
        java.util.Set<EditSection> out = java.util.EnumSet.noneOf(EditSection.class);
        // Unknown names are skipped and surrounding spaces trimmed, so " LEDGER,OLD " yields
        // {LEDGER}. Duplicates collapse in the EnumSet.
        if (editLockSections == null || editLockSections.isBlank()) return out;
        for (String name : editLockSections.split(",")) {
            for (EditSection s : EditSection.values()) {
                if (s.name().equals(name.trim())) {
                    out.add(s);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * 잠금 대상 섹션 교체. null 또는 빈 set 이면 null 저장(전체 개방).
     * 선언 순서 기준으로 정렬해 저장한다.
     */
    public void changeEditLockSections(java.util.Set<EditSection> sections) {
        // sorted() follows enum declaration order, so {LEDGER, SHIPPER} is always stored as
        // "SHIPPER,LEDGER". All eight names joined take 64 characters, within the 200 limit.
        this.editLockSections = (sections == null || sections.isEmpty())
                ? null
                : sections.stream()
                        .sorted()
                        .map(EditSection::name)
                        .collect(java.util.stream.Collectors.joining(","));
    }

    // ── 기본 관세사 ──────────────────────────────────

    /** 기본 관세사 지정/해제. null 또는 blank 값은 null 로 저장한다. */
    public void assignDefaultCustomsBroker(String brokerKey, String brokerName) {
        // Null and blank both clear, and key and name are set independently of each other.
        this.defaultCustomsBrokerKey = (brokerKey != null && !brokerKey.isBlank())
                ? brokerKey.trim() : null;
        this.defaultCustomsBrokerName = (brokerName != null && !brokerName.isBlank())
                ? brokerName.trim() : null;
    }

    /** 사업자 유형 변경 */
    public void changeEntityType(CompanyEntityType entityType) {
        this.entityType = entityType;
    }

    // ── 회사 서류 업데이트 ──────────────────────────
    // null 로 넘어오면 해당 필드는 변경 안 함(부분 업데이트).

    public void updateBizRegDoc(String fileKey, java.time.LocalDate issuedAt) {
        // Null leaves a field as is, so these methods can never clear a key or date.
        // clearOppositeDocMode is what clears keys.
        if (fileKey != null)  this.bizRegFileKey  = fileKey;
        if (issuedAt != null) this.bizRegIssuedAt = issuedAt;
    }

    public void updateRepresentativeIdDoc(String fileKey, java.time.LocalDate issuedAt) {
        if (fileKey != null)  this.representativeIdFileKey  = fileKey;
        if (issuedAt != null) this.representativeIdIssuedAt = issuedAt;
    }

    /** 법인등록증 */
    public void updateCorpRegisterDoc(String fileKey, java.time.LocalDate issuedAt) {
        if (fileKey != null)  this.corpRegisterFileKey  = fileKey;
        if (issuedAt != null) this.corpRegisterIssuedAt = issuedAt;
    }

    /** 사업자등록증/신분증 겸용 */
    public void updateBizIdCombinedDoc(String fileKey, java.time.LocalDate issuedAt) {
        if (fileKey != null)  this.bizIdCombinedFileKey  = fileKey;
        if (issuedAt != null) this.bizIdCombinedIssuedAt = issuedAt;
    }

    // ── 서명/도장 이미지 업데이트 ───────────────────────
    // null 이면 기존 값을 유지한다.
    public void updateSignatureImage(String fileKey) {
        // Null keeps the current key; the matching clear method is the only way to remove an image
        // key.
        if (fileKey != null) this.signatureImageKey = fileKey;
    }

    /** 대표 도장 사용 여부 변경 */
    public void updateOwnerSealEnabled(boolean enabled) {
        this.ownerSealEnabled = enabled;
    }

    /** 양도증명 서식 변경 (null 이면 유지) */
    public void updateTransferFormType(TransferFormType type) {
        if (type != null) this.transferFormType = type;
    }

    /** 양도증명 서식 (미설정 시 DEALER) */
    public TransferFormType getTransferFormTypeOrDefault() {
        // The column is nullable, so rows with no stored value read as DEALER here.
        return transferFormType != null ? transferFormType : TransferFormType.DEALER;
    }

    public void updateStampImage(String fileKey) {
        if (fileKey != null) this.stampImageKey = fileKey;
    }

    /** 말소 도장 이미지 키 보관. */
    public void updateMalsoStampImage(String fileKey) {
        if (fileKey != null) this.malsoStampImageKey = fileKey;
    }

    // ── 디렉토리 전송 완료 마커 ──────────────────────────────────────────
    public void markDirectoryPushed() {
        // Uses the JVM default time zone, and each call overwrites the previous time.
        this.directoryPushedAt = java.time.LocalDateTime.now();
    }

    /**
     * 서류 모드 전환 시 반대 모드의 파일 키를 비운다.
     *   clearCombined=true → 사업자등록증/신분증 겸용 파일 키 비움.
     *   clearSeparate=true → 사업자등록증·대표자 신분증 파일 키 비움.
     */
    public void clearOppositeDocMode(boolean clearCombined, boolean clearSeparate) {
        // Both flags may be set together. Issue dates and the corporate register file are never
        // cleared here.
        if (clearCombined) {
            this.bizIdCombinedFileKey = null;
        }
        if (clearSeparate) {
            this.bizRegFileKey           = null;
            this.representativeIdFileKey = null;
        }
    }

    /** 서명 이미지 삭제 */
    public void clearSignatureImage() {
        this.signatureImageKey = null;
    }
    /** 도장 이미지 삭제 */
    public void clearStampImage() {
        this.stampImageKey = null;
    }
    /** 말소 도장 이미지 삭제 */
    public void clearMalsoStampImage() {
        this.malsoStampImageKey = null;
    }
}
