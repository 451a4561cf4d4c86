/*
 * Stores one export declaration application for one vehicle and one buyer, tied to a company
 * through the inherited company id; when the Hibernate companyFilter is enabled, queries see only
 * that company's rows. An instance is created once through the Lombok builder, which stamps
 * appliedAt and sets a missing declared amount to zero; after that it changes only through the
 * named mutators. A resend rewrites the shipping and payment inputs in place on the same id.
 * Completion comes either from complete, which first pushes export data onto the vehicle, or from
 * applyCertFromRelay; both set certNo only when CertNo.realOrNull accepts it, and isCompleted
 * reads certNo alone.
 */
package dalmelia.cexport.domain.process;

import dalmelia.cexport.domain.common.TenantEntity;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.vehicle.CertNo;
import dalmelia.cexport.domain.vehicle.Vehicle;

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
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Filter;

/**
 * CERT_APPLICATION — 수출신고 신청건.
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "cert_application", indexes = {
        @Index(name = "idx_cert_company_id", columnList = "company_id"),
        @Index(name = "idx_cert_vehicle_id", columnList = "vehicle_id"),
        @Index(name = "idx_cert_applied_at", columnList = "applied_at")
})
@Filter(name = "companyFilter", condition = "company_id = :companyId")
public class CertApplication extends TenantEntity {

    // The database assigns the key on insert (IDENTITY), so it stays null until the entity is
    // persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // ── 연관 ─────────────────────────────────────────────────────────────────
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "vehicle_id", nullable = false)
    private Vehicle vehicle;

    // Required and lazily loaded; updateForResend can replace it, but no method here replaces the
    // vehicle.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "buyer_id", nullable = false)
    private Buyer buyer;

    // ── 선사/통관 정보 ────────────────────────────────────────────────────────
    @Column(nullable = false, length = 100)
    private String customsAgent;

    // Stored as the enum constant's name in a 20-character column, so renaming a constant leaves
    // existing rows unreadable.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private ShipType shipType;

    @Column(nullable = false, length = 50)
    private String exportPort;

    // Set only by the builder; a resend does not change the export date.
    @Column(nullable = false)
    private LocalDate exportDate;

    // The vessel name and voyage number are also set only at build time and are left alone by
    // updateForResend.
    @Column(length = 100)
    private String vesselName;   // 선박명

    @Column(length = 50)
    private String voyageNo;     // 항차번호

    @Column(length = 20)
    private String containerNo;

    @Column(length = 30)
    private String sealNo;

    // After construction, only updateBlNo changes this, and it normalises blank input to null.
    @Column(length = 50)
    private String blNo;

    // ── 상태 ──────────────────────────────────────────────────────────────────
    @Column(nullable = false)
    private LocalDateTime appliedAt;

    // Null until complete or applyCertFromRelay runs; complete overwrites it on every call, while
    // the relay path writes it only once.
    private LocalDateTime completedAt;

    // ── CERT 완료 시 (null이면 미완료) ───────────────────────────────────────
    @Column(length = 50)
    private String certNo;

    // 신고필증 문서 키
    @Column(name = "cert_doc_key", length = 255)
    private String certDocKey;

    // 통화별 매출 금액(USD / KRW)을 독립 저장.
    @Column(precision = 12, scale = 2)
    private BigDecimal saleAmountUsd;

    // Scale 0 stores KRW as whole amounts with no fractional digits.
    @Column(precision = 15, scale = 0)
    private BigDecimal saleAmountKrw;

    // ── 신고 금액 ─────────────────────────────────────────────────────────────
    @Column(name = "declared_amount", precision = 15, scale = 2)
    private BigDecimal declaredAmount;

    // Free-form codes with no validation here; resend overwrites both, including with null.
    @Column(length = 10)
    private String terms;

    @Column(length = 10)
    private String currency;

    // Set by the builder and by updateForResend; the shippingCost passed to complete goes to the
    // vehicle and never lands here.
    @Column(precision = 15, scale = 2)
    private BigDecimal freight;      // 운임

    // 차량별 신고필증 운임(freight 와 별개).
    @Column(name = "vehicle_freight", precision = 15, scale = 2)
    private BigDecimal vehicleFreight;

    // Insurance and other cost are set only by the builder and by a resend; the otherCost argument
    // of complete is handed to the vehicle, not stored in otherCost.
    @Column(precision = 15, scale = 2)
    private BigDecimal insurance;    // 보험료

    @Column(precision = 15, scale = 2)
    private BigDecimal otherCost;    // 기타비용

    // 운임·보험료·기타비용의 통화
    @Column(name = "freight_currency", length = 10)     private String freightCurrency;
    @Column(name = "insurance_currency", length = 10)   private String insuranceCurrency;
    @Column(name = "other_cost_currency", length = 10)  private String otherCostCurrency;

    // Length 1000 is the column limit; longer text fails on write rather than being cut here.
    @Column(length = 1000)
    private String remark;           // 비고

    // ── 송장번호 채번 ─────────────────────────────────────────────────────────
    @Column(name = "invoice_no", length = 60)
    private String invoiceNo;

    // Written only together with invoiceNo by assignInvoiceNo.
    @Column(name = "invoice_seq")
    private Integer invoiceSeq;

    // 외부 주문번호
    @Column(name = "external_case_id", length = 100)
    private String externalCaseId;

    // 영문등록증 첨부 여부(차량별).
    @Column(name = "include_english_reg", nullable = false)
    private boolean includeEnglishReg;

    // ── 목적국/입고/결제/배송조건 (상세 폼 입력) ─────────────────────────────
    @Column(name = "destination", length = 100)
    private String destination;          // 목적국

    // This field and the logistics and payment strings after it are free text from the detail
    // form; builder and resend both copy them unchanged.
    @Column(name = "vehicle_location", length = 255)
    private String vehicleLocation;      // 차량위치

    @Column(name = "yard_in", length = 100)
    private String yardIn;                 // 입고

    @Column(name = "lashing", length = 255)
    private String lashing;              // 고박

    @Column(name = "cy_gate_in", length = 100)
    private String cyGateIn;             // CY/GATE IN

    @Column(name = "payment_method", length = 100)
    private String paymentMethod;        // 결제방법

    @Column(name = "payment_terms", length = 255)
    private String paymentTerms;         // 결제조건

    @Column(name = "lc_number_date", length = 255)
    private String lcNumberDate;         // LC번호/개설일

    @Column(name = "delivery_terms", length = 255)
    private String deliveryTerms;        // 배송조건

    // The constructor is private, so outside JPA's protected no-arg constructor the builder is the
    // only way to create an instance.
    @Builder
    private CertApplication(Long companyId,
                            // associations
                            Vehicle vehicle, Buyer buyer,
                            // shipment
                            String customsAgent, ShipType shipType, String exportPort, LocalDate exportDate,
                            String vesselName, String voyageNo,
                            String containerNo, String sealNo, String blNo,
                            // amounts
                            String terms, String currency,
                            BigDecimal declaredAmount,
                            BigDecimal freight, BigDecimal insurance, BigDecimal otherCost,
                            BigDecimal vehicleFreight,
                            // currencies
                            String freightCurrency, String insuranceCurrency, String otherCostCurrency,
                            String remark,
                            // 영문등록증 첨부 여부(차량별)
                            boolean includeEnglishReg,
                            // destination / logistics / payment / delivery conditions
                            String destination,
                            String vehicleLocation, String yardIn,
                            String lashing, String cyGateIn,
                            String paymentMethod, String paymentTerms, String lcNumberDate, String deliveryTerms) {
        // The company id is kept on the inherited TenantEntity state, and the filter's company_id
        // column compares against it.
        this.setCompanyId(companyId);
        this.vehicle = vehicle;
        this.buyer = buyer;
        this.customsAgent = customsAgent;
        this.shipType = shipType;
        this.exportPort = exportPort;
        this.exportDate = exportDate;
        this.vesselName = vesselName;
        this.voyageNo = voyageNo;
        this.containerNo = containerNo;
        this.sealNo = sealNo;
        this.blNo = blNo;
        this.terms = terms;
        this.currency = currency;
        // 미입력(null)이면 0 으로.
        this.declaredAmount = declaredAmount != null ? declaredAmount : BigDecimal.ZERO;
        this.freight = freight;
        this.insurance = insurance;
        this.otherCost = otherCost;
        this.vehicleFreight = vehicleFreight;
        this.freightCurrency = freightCurrency;
        this.insuranceCurrency = insuranceCurrency;
        this.otherCostCurrency = otherCostCurrency;
        this.remark = remark;
        this.includeEnglishReg = includeEnglishReg;
        this.destination = destination;
        this.vehicleLocation = vehicleLocation;
        this.yardIn = yardIn;
        this.lashing = lashing;
        this.cyGateIn = cyGateIn;
        this.paymentMethod = paymentMethod;
        this.paymentTerms = paymentTerms;
        this.lcNumberDate = lcNumberDate;
        this.deliveryTerms = deliveryTerms;
        // appliedAt records when the object was built, by the system clock, not when the row was
        // inserted.
        this.appliedAt = LocalDateTime.now();
    }

    /**
     * 재신청: 기존 신청건의 입력값을 갱신한다. PK(id)는 유지된다.
     */
    public void updateForResend(Buyer buyer, String customsAgent, ShipType shipType, String exportPort,
                                String containerNo, String sealNo, String terms, String currency,
                                BigDecimal freight, BigDecimal insurance, BigDecimal otherCost,
                                String freightCurrency, String insuranceCurrency, String otherCostCurrency,
                                String remark, boolean includeEnglishReg,
                                String destination, String vehicleLocation, String yardIn,
                                String lashing, String cyGateIn,
                                String paymentMethod, String paymentTerms, String lcNumberDate, String deliveryTerms) {
        // Every argument is copied as given, so null wipes the stored value; the vehicle, export
        // date, vessel, voyage, BL number, amounts and completion state are not touched.
        this.buyer = buyer;
        this.customsAgent = customsAgent;
        this.shipType = shipType;
        this.exportPort = exportPort;
        this.containerNo = containerNo;
        this.sealNo = sealNo;
        this.terms = terms;
        this.currency = currency;
        this.freight = freight;
        this.insurance = insurance;
        this.otherCost = otherCost;
        this.freightCurrency = freightCurrency;
        this.insuranceCurrency = insuranceCurrency;
        this.otherCostCurrency = otherCostCurrency;
        this.remark = remark;
        this.includeEnglishReg = includeEnglishReg;
        this.destination = destination;
        this.vehicleLocation = vehicleLocation;
        this.yardIn = yardIn;
        this.lashing = lashing;
        this.cyGateIn = cyGateIn;
        this.paymentMethod = paymentMethod;
        this.paymentTerms = paymentTerms;
        this.lcNumberDate = lcNumberDate;
        this.deliveryTerms = deliveryTerms;
    }

    /** CERT 완료 — certDate 없이 위임. */
    public void complete(String certNo, BigDecimal saleAmountUsd, BigDecimal saleAmountKrw,
                         BigDecimal shippingCost, BigDecimal otherCost) {
        // Same as the full overload with a null certDate, which is passed on to the vehicle.
        complete(certNo, null, saleAmountUsd, saleAmountKrw, shippingCost, otherCost);
    }

    /**
     * CERT 완료 — 차량에 수출 완료를 반영하고, 신고필증번호와 매출 금액을 기록한다.
     */
    public void complete(String certNo, LocalDate certDate, BigDecimal saleAmountUsd, BigDecimal saleAmountKrw,
                         BigDecimal shippingCost, BigDecimal otherCost) {
        // The vehicle is updated first; if that call throws, no field of this application has
        // changed yet.
        this.vehicle.completeExport(certDate, null, saleAmountUsd, saleAmountKrw, shippingCost, otherCost);
        // When realOrNull returns null, the certNo already stored stays in place instead of being
        // cleared.
        String realCertNo = CertNo.realOrNull(certNo);
        if (realCertNo != null) this.certNo = realCertNo;
        // Zero, negative or null amounts keep the stored value: stored 1000 with incoming 0 stays
        // 1000, and incoming 1200 replaces it.
        this.saleAmountUsd = positiveOr(saleAmountUsd, this.saleAmountUsd);
        this.saleAmountKrw = positiveOr(saleAmountKrw, this.saleAmountKrw);
        // Overwritten on each call, so calling complete again moves the completion time forward.
        this.completedAt = LocalDateTime.now();
    }

    /** 양수만 반영, null/0/음수는 기존 값 유지. */
    private static BigDecimal positiveOr(BigDecimal incoming, BigDecimal current) {
        // signum() > 0 admits only strictly positive values; for example 0.00 has signum 0 and is
        // rejected.
        return (incoming != null && incoming.signum() > 0) ? incoming : current;
    }

    /** 신고필증 문서 키 저장. */
    public void attachCertDocKey(String certDocKey) { this.certDocKey = certDocKey; }

    /** 차량별 신고필증 운임 기록. null 허용. */
    public void updateVehicleFreight(BigDecimal vehicleFreight) { this.vehicleFreight = vehicleFreight; }

    /** 신고 금액 기록. null 이면 0. */
    public void updateDeclaredAmount(BigDecimal declaredAmount) {
        // Same null-to-zero rule as the builder, so declaredAmount is never null once set through
        // these paths.
        this.declaredAmount = declaredAmount != null ? declaredAmount : BigDecimal.ZERO;
    }

    /** 송장번호·채번 시퀀스 기록. 기존 값을 덮어쓴다. */
    public void assignInvoiceNo(String invoiceNo, Integer invoiceSeq) {
        // Both values are replaced together, even when null, so a later numbering overwrites an
        // earlier one.
        this.invoiceNo = invoiceNo;
        this.invoiceSeq = invoiceSeq;
    }

    /** 외부 주문번호는 아직 없을 때만 기록(최초 값 보존). */
    public void assignExternalCaseId(String externalCaseId) {
        // Write-once: assigning "A" and then "B" leaves "A"; a null argument while nothing is
        // stored leaves it null.
        if (this.externalCaseId == null) this.externalCaseId = externalCaseId;
    }

    /** BL 번호 저장(공백→null, trim). */
    public void updateBlNo(String blNo) {
        // Example: "  BL123 " becomes "BL123", and "   " or null clears the field.
        this.blNo = (blNo == null || blNo.isBlank()) ? null : blNo.trim();
    }

    /** relay 가 회수한 신고필증번호·문서 키를 신청건에 반영.
     *  실제 신고필증번호일 때만 certNo 를 갱신하고, 완료 시각은 처음 한 번만 기록한다. */
    public void applyCertFromRelay(String certNo, String certDocKey, LocalDate certDate) {
        // As in complete, a value rejected by realOrNull keeps the existing certNo.
        String realCertNo = CertNo.realOrNull(certNo);
        if (realCertNo != null) this.certNo = realCertNo;
        // The document key is overwritten on every relay call, even when null.
        this.certDocKey = certDocKey;
        // Only the first relay or completion sets completedAt; later relay calls keep that time.
        if (this.completedAt == null) this.completedAt = LocalDateTime.now();
        // The date goes to the vehicle only when one was supplied and the vehicle association is
        // present.
        if (certDate != null && this.vehicle != null) this.vehicle.markCertDate(certDate);
    }

    // Completion depends only on certNo, so completedAt can be set while this still returns false
    // when no accepted certNo has arrived.
    public boolean isCompleted() {
        return this.certNo != null;
    }
}
