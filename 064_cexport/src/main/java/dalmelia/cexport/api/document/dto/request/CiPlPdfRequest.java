/*
 * Immutable request body that Jackson builds through the annotated constructors, with invoice and
 * shipment header values at the top level and a nested list of per-item rows. Each constructor
 * copies its arguments as given and fills three defaults: currency becomes USD, items becomes an
 * empty list, and an item's qty becomes 1 when the JSON omits them or sends null. Every other
 * field, including the amounts and ids, may stay null, so readers must handle that.
 */
package dalmelia.cexport.api.document.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;

/**
 * Lombok adds getters only and all fields are final, so values cannot change after
 * deserialization.
 */
@Getter
public class CiPlPdfRequest {

    private final String shipType;
    private final Long shipperId;        // null 가능
    private final Long buyerId;          // null 가능
    private final String invoiceNumber;
    private final String invoiceDate;
    private final String portOfLoading;
    private final String currency;       // USD (기본값)
    private final String paymentMethod;
    private final String paymentTerms;
    private final String lcNumberDate;
    private final String deliveryTerms;
    private final String remark;
    private final String warehouseLocation;
    private final String containerNumber;
    private final String sealNumber;
    private final String shoringYard;
    private final String cyGateIn;
    /**
     * Like insurancePremium below, no default is applied, so an absent amount stays null rather
     * than zero.
     */
    private final BigDecimal freightCharge;
    private final BigDecimal insurancePremium;
    private final List<CiPlItemRequest> items;

    /**
     * Jackson matches each JSON key to the parameter with the same name; a key missing from the
     * body arrives here as null.
     */
    @JsonCreator
    public CiPlPdfRequest(
            @JsonProperty("shipType") String shipType,
            @JsonProperty("shipperId") Long shipperId,
            @JsonProperty("buyerId") Long buyerId,
            @JsonProperty("invoiceNumber") String invoiceNumber,
            @JsonProperty("invoiceDate") String invoiceDate,
            @JsonProperty("portOfLoading") String portOfLoading,
            @JsonProperty("currency") String currency,
            @JsonProperty("paymentMethod") String paymentMethod,
            @JsonProperty("paymentTerms") String paymentTerms,
            @JsonProperty("lcNumberDate") String lcNumberDate,
            @JsonProperty("deliveryTerms") String deliveryTerms,
            @JsonProperty("remark") String remark,
            @JsonProperty("warehouseLocation") String warehouseLocation,
            @JsonProperty("containerNumber") String containerNumber,
            @JsonProperty("sealNumber") String sealNumber,
            @JsonProperty("shoringYard") String shoringYard,
            @JsonProperty("cyGateIn") String cyGateIn,
            @JsonProperty("freightCharge") BigDecimal freightCharge,
            @JsonProperty("insurancePremium") BigDecimal insurancePremium,
            @JsonProperty("items") List<CiPlItemRequest> items) {

        this.shipType = shipType;
        this.shipperId = shipperId;
        this.buyerId = buyerId;
        this.invoiceNumber = invoiceNumber;
        this.invoiceDate = invoiceDate;
        this.portOfLoading = portOfLoading;
        // Only null is replaced, so an absent key yields USD while an explicit value such as EUR
        // is kept.
        this.currency = currency != null ? currency : "USD";
        this.paymentMethod = paymentMethod;
        this.paymentTerms = paymentTerms;
        this.lcNumberDate = lcNumberDate;
        this.deliveryTerms = deliveryTerms;
        this.remark = remark;
        this.warehouseLocation = warehouseLocation;
        this.containerNumber = containerNumber;
        this.sealNumber = sealNumber;
        this.shoringYard = shoringYard;
        this.cyGateIn = cyGateIn;
        this.freightCharge = freightCharge;
        this.insurancePremium = insurancePremium;
        // A missing list becomes an immutable empty list so callers can iterate without a null
        // check; a supplied list is stored as the same reference.
        this.items = items != null ? items : List.of();
    }

    /**
     * One row of the items array, built by Jackson in the same way as the outer request.
     */
    @Getter
    public static class CiPlItemRequest {

        private final Long vehicleId;
        private final String hsCode;
        private final BigDecimal weightNet;
        private final BigDecimal weightGross;
        private final BigDecimal cbm;
        private final BigDecimal unitPrice;
        private final Integer qty;

        @JsonCreator
        public CiPlItemRequest(
                @JsonProperty("vehicleId") Long vehicleId,
                @JsonProperty("hsCode") String hsCode,
                @JsonProperty("weightNet") BigDecimal weightNet,
                @JsonProperty("weightGross") BigDecimal weightGross,
                @JsonProperty("cbm") BigDecimal cbm,
                @JsonProperty("unitPrice") BigDecimal unitPrice,
                @JsonProperty("qty") Integer qty) {
            this.vehicleId = vehicleId;
            this.hsCode = hsCode;
            this.weightNet = weightNet;
            this.weightGross = weightGross;
            this.cbm = cbm;
            this.unitPrice = unitPrice;
            // An omitted qty counts as 1, but an explicit 0 or a negative value is kept unchanged.
            this.qty = qty != null ? qty : 1;
        }
    }
}
