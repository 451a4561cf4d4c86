/*
 * Carries the body of an export declaration application: the chosen vehicles and parts, the buyer,
 * shipping and container details, the price terms with their charges and currencies, payment and
 * agent fields, and amounts per item. Jackson builds it through the annotated constructor. The
 * constructor normalizes each currency code with CustomsCurrencies and passes freight, insurance,
 * other cost and each vehicle's freight through TermsCharges together with the raw terms. Bean
 * Validation then checks the stored fields, so the currency patterns test the normalized values.
 * isYardInValidForContainer adds a rule that ties two fields together.
 */
package dalmelia.cexport.api.process.dto.request;

import dalmelia.cexport.api.customs.CustomsCurrencies;
import dalmelia.cexport.api.process.TermsCharges;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;

@Getter
public class CertApplyRequest {

    private static final String CURRENCY_CODES = "USD|EUR|KRW|RUB";
    private static final String CURRENCY_MESSAGE = "통화는 USD·EUR·KRW·RUB 중에서 선택해 주세요.";

    private final List<Long> vehicleIds;
    private final List<Long> partsIds;
    /**
     * Of the ids, only buyerId is required; vehicleIds and partsIds have no constraint and may be
     * null or empty.
     */
    @NotNull(message = "바이어를 선택해 주세요.")
    private final Long buyerId;
    @NotBlank(message = "수출 방식을 선택해 주세요.")
    private final String shipType;
    /** 선적지 */
    private final String exportPort;
    @Pattern(regexp = CURRENCY_CODES, message = CURRENCY_MESSAGE)
    private final String currency;
    private final BigDecimal amount;
    /**
     * Unlike the currencies, terms is stored as received, so the match is case-sensitive: "FOB"
     * passes, "fob" fails and null passes. TermsCharges already gets this raw value during
     * construction, before validation runs.
     */
    @Pattern(regexp = "FOB|CIF|CFR", message = "조건은 FOB·CIF·CFR 중에서 선택해 주세요.")
    private final String terms;
    /**
     * Freight, insurance and otherCost hold what TermsCharges returns for the given terms, which
     * is not necessarily the number that was posted.
     */
    private final BigDecimal freight;
    private final BigDecimal insurance;
    private final BigDecimal otherCost;
    // 운임·보험료·기타 비용 각각의 통화
    @Pattern(regexp = CURRENCY_CODES, message = CURRENCY_MESSAGE)
    private final String freightCurrency;
    @Pattern(regexp = CURRENCY_CODES, message = CURRENCY_MESSAGE)
    private final String insuranceCurrency;
    @Pattern(regexp = CURRENCY_CODES, message = CURRENCY_MESSAGE)
    private final String otherCostCurrency;
    /** 총 중량 */
    private final BigDecimal weight;
    /** 차량 위치 */
    @Size(max = 255, message = "차량 위치는 255자 이내로 입력해 주세요.")
    private final String vehicleLocation;
    private final String destination;
    @Size(max = 20, message = "컨테이너 넘버는 20자 이내로 입력해 주세요.")
    private final String containerNo;
    private final String sealNo;
    /** 반입지(CY 코드) — 컨테이너 수출 시 필수. */
    @Size(max = 20, message = "반입지(CY 코드)는 20자 이내로 입력해 주세요.")
    private final String yardIn;
    /** 쇼링장 */
    @Size(max = 100, message = "쇼링장은 100자 이내로 입력해 주세요.")
    private final String lashing;
    private final String cyGateIn;
    /** 결제방법 코드 (영문 대문자·숫자·/ 로 최대 10자) */
    @Pattern(regexp = "[A-Z0-9/]{1,10}", message = "결제방법을 목록에서 다시 선택해 주세요.")
    private final String paymentMethod;
    private final String paymentTerms;
    /** L/C 번호-일자 */
    private final String lcNumberDate;
    /** 인도조건 */
    private final String deliveryTerms;
    /** 창고코드 */
    private final String warehouseCode;
    /** 관세사 */
    private final String customsAgent;
    @Size(max = 1000, message = "비고는 1000자 이내로 입력해 주세요.")
    private final String remark;
    /**
     * 영문 등록원부 함께 전송 여부 — 요청에 값이 없으면 false.
     */
    private final boolean includeEnglishReg;
    /**
     * 차량별 가격·중량·운임. 운임은 생성자에서 조건(terms)에 맞게 정리된다.
     */
    private final List<VehicleAmount> vehicleAmounts;
    /**
     * 파츠별 금액·수량.
     */
    private final List<PartsAmount> partsAmounts;

    /** 통화는 정규화하고, 운임·보험료·기타 비용은 조건(terms)에 맞게 TermsCharges 로 정리한다. */
    @JsonCreator
    public CertApplyRequest(@JsonProperty("vehicleIds") List<Long> vehicleIds,
                            @JsonProperty("partsIds") List<Long> partsIds,
                            @JsonProperty("buyerId") Long buyerId,
                            @JsonProperty("shipType") String shipType,
                            @JsonProperty("exportPort") String exportPort,
                            @JsonProperty("currency") String currency,
                            @JsonProperty("amount") BigDecimal amount,
                            @JsonProperty("terms") String terms,
                            @JsonProperty("freight") BigDecimal freight,
                            @JsonProperty("insurance") BigDecimal insurance,
                            @JsonProperty("otherCost") BigDecimal otherCost,
                            @JsonProperty("freightCurrency") String freightCurrency,
                            @JsonProperty("insuranceCurrency") String insuranceCurrency,
                            @JsonProperty("otherCostCurrency") String otherCostCurrency,
                            @JsonProperty("weight") BigDecimal weight,
                            @JsonProperty("vehicleLocation") String vehicleLocation,
                            @JsonProperty("destination") String destination,
                            @JsonProperty("containerNo") String containerNo,
                            @JsonProperty("sealNo") String sealNo,
                            @JsonProperty("yardIn") String yardIn,
                            @JsonProperty("lashing") String lashing,
                            @JsonProperty("cyGateIn") String cyGateIn,
                            @JsonProperty("paymentMethod") String paymentMethod,
                            @JsonProperty("paymentTerms") String paymentTerms,
                            @JsonProperty("lcNumberDate") String lcNumberDate,
                            @JsonProperty("deliveryTerms") String deliveryTerms,
                            @JsonProperty("warehouseCode") String warehouseCode,
                            @JsonProperty("customsAgent") String customsAgent,
                            @JsonProperty("vehicleAmounts") List<VehicleAmount> vehicleAmounts,
                            @JsonProperty("partsAmounts") List<PartsAmount> partsAmounts,
                            @JsonProperty("remark") String remark,
                            @JsonProperty("includeEnglishReg") Boolean includeEnglishReg) {
        // Most fields are stored as received. The currency fields, the three charges,
        // vehicleAmounts and includeEnglishReg are derived below.
        this.vehicleIds = vehicleIds;
        this.partsIds = partsIds;
        this.partsAmounts = partsAmounts;
        this.buyerId = buyerId;
        this.shipType = shipType;
        this.exportPort = exportPort;
        // Each currency field is normalized once, here, so the getters and the @Pattern checks
        // both see the normalized code.
        this.currency = CustomsCurrencies.normalize(currency);
        this.amount = amount;
        this.terms = terms;
        // Each charge goes through TermsCharges with the raw terms string. The per-vehicle freight
        // below uses the same terms value.
        this.freight = TermsCharges.freight(terms, freight);
        this.insurance = TermsCharges.insurance(terms, insurance);
        this.otherCost = TermsCharges.otherCost(terms, otherCost);
        this.freightCurrency = CustomsCurrencies.normalize(freightCurrency);
        this.insuranceCurrency = CustomsCurrencies.normalize(insuranceCurrency);
        // The other-cost currency is normalized first and then passed to TermsCharges.otherCost
        // with terms, like the other-cost amount above.
        this.otherCostCurrency = TermsCharges.otherCost(terms, CustomsCurrencies.normalize(otherCostCurrency));
        this.weight = weight;
        this.vehicleLocation = vehicleLocation;
        this.destination = destination;
        this.containerNo = containerNo;
        this.sealNo = sealNo;
        this.yardIn = yardIn;
        this.lashing = lashing;
        this.cyGateIn = cyGateIn;
        this.paymentMethod = paymentMethod;
        this.paymentTerms = paymentTerms;
        this.lcNumberDate = lcNumberDate;
        this.deliveryTerms = deliveryTerms;
        this.warehouseCode = warehouseCode;
        this.customsAgent = customsAgent;
        this.remark = remark;
        // A null list stays null, and a null entry stays null. Every other entry is rebuilt with
        // the same id, amount and weight, but with its freight passed through
        // TermsCharges.freight. Stream.toList returns an unmodifiable list, so callers cannot add
        // or remove entries.
        this.vehicleAmounts = vehicleAmounts == null ? null
                : vehicleAmounts.stream()
                        .map(va -> va == null ? null : new VehicleAmount(va.vehicleId(), va.amount(),
                                va.weight(), TermsCharges.freight(terms, va.freight())))
                        .toList();
        // Boolean.TRUE.equals maps both a missing value and an explicit false to false, and it
        // avoids the NullPointerException that unboxing a null would throw.
        this.includeEnglishReg = Boolean.TRUE.equals(includeEnglishReg);
    }

    /**
     * Bean Validation treats this is-getter as a property and reports the message when it returns
     * false.
     */
    @AssertTrue(message = "컨테이너 수출은 반입지(CY 코드)를 입력해 주세요.")
    public boolean isYardInValidForContainer() {
        // Example: shipType "container" with yardIn "  " gives false, and with yardIn "CY01" gives
        // true. Any other shipType, including null, gives true whatever yardIn holds. The
        // comparison is exact, so "Container" skips the check.
        return !"container".equals(shipType) || (yardIn != null && !yardIn.isBlank());
    }

    /**
     * 차량별 금액 1건 — 가격, 중량, 운임.
     */
    public record VehicleAmount(Long vehicleId, BigDecimal amount, BigDecimal weight, BigDecimal freight) {
        @JsonCreator
        public VehicleAmount {}
    }

    /**
     * 파츠별 금액 1건 — 금액과 수량.
     */
    public record PartsAmount(Long partsId, BigDecimal amount, Integer qty) {
        /**
         * As in VehicleAmount, this only marks the canonical constructor for Jackson; amount and
         * qty are not checked and may be null.
         */
        @JsonCreator
        public PartsAmount {}
    }
}
