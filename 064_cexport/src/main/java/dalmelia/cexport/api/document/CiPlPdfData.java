/*
 * Holds, immutably, every value a PDF renderer needs for one document: header, shipper and
 * consignee parties, shipment and container details, charges, optional stamp and signature images,
 * and the line items. Instances are created only through the Lombok builder and read through
 * generated getters. Any field the builder is not given stays null, including the BigDecimal and
 * Integer amounts.
 */
package dalmelia.cexport.api.document;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * Pure data contract for CI/PL PDF generation.
 */
@Getter
@Builder
public class CiPlPdfData {

    // ── Document header ─────────────────────────────────────────────────────
    private final String shipType;
    private final String invoiceNumber;
    private final String invoiceDate;

    // ── Shipper ─────────────────────────────────────────────────────────────
    private final String shipperName;
    private final String shipperCountry;
    private final String shipperAddress;
    private final String shipperTaxId;
    private final String shipperPhone;
    private final String shipperFax;
    private final String shipperEmail;

    // ── Consignee ────────────────────────────────────────────────────────────
    private final String consigneeName;
    private final String consigneeCountry;
    /**
     * Kept apart from consigneeCountry, so the destination can differ from the consignee's own
     * country.
     */
    private final String destCountry;
    private final String consigneeAddress;
    private final String consigneeTaxId;
    private final String consigneePhone;
    private final String consigneeFax;
    private final String consigneeEmail;

    // ── Shipment ─────────────────────────────────────────────────────────────
    private final String portOfLoading;
    private final String currency;
    private final String paymentMethod;
    private final String paymentTerms;
    /**
     * Number and date share one preformatted String, like invoiceDate, so no date parsing happens
     * in this class.
     */
    private final String lcNumberDate;
    private final String deliveryTerms;
    private final String remark;
    private final String warehouseLocation;

    // ── Container shipping block ─────────────────────────────────────────────
    private final String containerNumber;
    private final String sealNumber;
    private final String shoringYard;
    private final String cyGateIn;

    // ── Charges ──────────────────────────────────────────────────────────────
    private final BigDecimal freightCharge;
    private final BigDecimal insurancePremium;
    private final String freightCurrency;
    private final String insuranceCurrency;

    // ── Shipper stamp / signature (raw image bytes, may be null) ─────────────
    private final byte[] shipperStampImageBytes;
    private final byte[] shipperSignatureImageBytes;

    // ── Line items ───────────────────────────────────────────────────────────
    private final List<ItemData> items;

    @Getter
    @Builder
    public static class ItemData {
        private final String itemType;
        private final String model;
        private final String year;
        private final String vin;
        private final String fuelType;
        /**
         * Integer rather than int, so the value can be left unset as null.
         */
        private final Integer engineCc;
        private final String hsCode;
        private final BigDecimal weightNet;
        private final BigDecimal weightGross;
        private final BigDecimal cbm;
        private final BigDecimal unitPrice;
        private final Integer qty;
    }
}
