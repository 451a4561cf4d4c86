/*
 * Serves two POST endpoints that return generated PDFs inline: a CI&PL invoice alone, and a bundle
 * that appends deregistration certificates after it. Each handler rejects a request that selects
 * neither vehicles nor parts, and turns missing id lists into empty lists. It then passes the
 * company id from the authenticated principal, the id lists and the whole request body to the
 * service, and wraps the returned bytes with PDF headers. The nested request type is an immutable
 * Jackson-built DTO; within it, only buyerId carries a bean-validation constraint.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 신고 필증 서류 출력.
 */
@Slf4j
@RequiredArgsConstructor
@RestController
@RequestMapping("/api/v1/print/cert")
@Tag(name = "신고 필증 서류 출력")
public class CertDocumentController {

    /**
     * Injected through the Lombok-generated constructor because the field is final.
     */
    private final CertDocumentService certDocumentService;

    /** 신고 필증 CI&PL PDF — 실제 바이어/수출금액 기준 */
    @Operation(summary = "신고 필증 CI&PL PDF",
               description = "신고 필증 신청 데이터로 수출 CI&PL PDF를 생성합니다. (실제 바이어·수출금액 기준)")
    @PostMapping(value = "/invoice.pdf",
                 consumes = MediaType.APPLICATION_JSON_VALUE,
                 produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> invoicePdf(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody CertInvoiceRequest req) {

        // A null list and an empty list both count as "nothing selected".
        boolean hasVehicles = req.getVehicleIds() != null && !req.getVehicleIds().isEmpty();
        boolean hasParts    = req.getPartsIds()   != null && !req.getPartsIds().isEmpty();

        // Runs before any service call. For example, vehicleIds = [] with partsIds = null is
        // rejected with ENTITY_NOT_FOUND, even though buyerId has already passed @Valid.
        if (!hasVehicles && !hasParts)
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "차량 또는 파츠 ID가 없습니다.");

        // Null lists become List.of(), so the service never receives null. The full request is
        // passed as well, because buyer, terms, amounts and the other document fields are read
        // from it.
        byte[] pdf = certDocumentService.buildInvoicePdf(
                principal.getCompanyId(),
                req.getVehicleIds() == null ? List.of() : req.getVehicleIds(),
                req.getPartsIds()   == null ? List.of() : req.getPartsIds(),
                req);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_PDF);
        // An inline disposition lets a browser display the PDF instead of forcing a download. The
        // filename is encoded with UTF-8.
        headers.setContentDisposition(
                ContentDisposition.inline().filename("CertInvoice.pdf", StandardCharsets.UTF_8).build());

        return ResponseEntity.ok().headers(headers).body(pdf);
    }

    /** 번들 PDF — CI/PL + 말소증 merge */
    @Operation(summary = "필요 서류 출력 (CI/PL + 말소증 merge)",
               description = "CI/PL PDF 뒤에 차량별 말소증을 페이지로 붙여 단일 PDF로 반환.")
    @PostMapping(value = "/bundle.pdf",
                 consumes = MediaType.APPLICATION_JSON_VALUE,
                 produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> bundlePdf(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody CertInvoiceRequest req,
            @RequestParam(value = "malsoVehicleIds", required = false) List<Long> malsoVehicleIds) {

        boolean hasVehicles = req.getVehicleIds() != null && !req.getVehicleIds().isEmpty();
        boolean hasParts    = req.getPartsIds()   != null && !req.getPartsIds().isEmpty();

        if (!hasVehicles && !hasParts)
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "차량 또는 파츠 ID가 없습니다.");

        // Unlike invoicePdf, both null and empty lists are normalized to List.of() here.
        List<Long> vehicleIds = hasVehicles ? req.getVehicleIds() : List.of();
        List<Long> partsIds   = hasParts   ? req.getPartsIds()   : List.of();
        // The optional query parameter chooses which vehicles get certificate pages. If it is
        // absent or empty, every selected vehicle is used: vehicleIds [1,2] with no parameter
        // gives [1,2], while malsoVehicleIds=2 gives [2]. A parts-only request with no parameter
        // gives an empty list.
        List<Long> malsoIds   = (malsoVehicleIds != null && !malsoVehicleIds.isEmpty())
                                    ? malsoVehicleIds : vehicleIds;

        // The three id lists travel separately because the certificate selection can differ from
        // the vehicles printed on the CI/PL.
        byte[] pdf = certDocumentService.buildBundlePdf(
                principal.getCompanyId(), vehicleIds, partsIds, malsoIds, req);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_PDF);
        headers.setContentDisposition(
                ContentDisposition.inline().filename("CertBundle.pdf", StandardCharsets.UTF_8).build());

        return ResponseEntity.ok().headers(headers).body(pdf);
    }

    @Getter
    public static class CertInvoiceRequest {
        private final List<Long> vehicleIds;      // 차량 선택
        private final List<Long> partsIds;        // 파츠 선택 (혼합 가능)
        @NotNull
        private final Long buyerId;
        private final String shipType;
        private final String exportPort;
        private final String currency;
        /**
         * Held as text and not parsed or range-checked here.
         */
        private final String amount;
        private final String terms;
        private final String freight;
        private final String insurance;
        private final String freightCurrency;
        private final String insuranceCurrency;
        private final String destination;
        private final String vehicleLocation;
        private final String containerNo;
        private final String sealNo;
        private final String lashing;
        private final String yardIn;
        private final String cyGateIn;
        private final String paymentMethod;
        private final String paymentTerms;
        private final String lcNumberDate;
        private final String deliveryTerms;
        /**
         * Per-vehicle amount and weight entries. Nothing here checks them against vehicleIds, so
         * entries may be missing or extra.
         */
        private final List<VehicleAmountItem> vehicleAmounts;
        /**
         * Boxed Boolean, so it can be null as well as true or false.
         */
        private final Boolean includeEnglishReg;

        // ── VehicleAmountItem ─────────────────────────────────────────────
        public record VehicleAmountItem(Long vehicleId, String amount, String weight) {
            /**
             * A compact canonical constructor with an empty body, marked as the Jackson creator.
             * Components are taken straight from the JSON by name, with no validation.
             */
            @JsonCreator
            public VehicleAmountItem {}
        }

        @JsonCreator
        public CertInvoiceRequest(
                @JsonProperty("vehicleIds") List<Long> vehicleIds,
                @JsonProperty("partsIds") List<Long> partsIds,
                @JsonProperty("buyerId") Long buyerId,
                @JsonProperty("shipType") String shipType,
                @JsonProperty("exportPort") String exportPort,
                @JsonProperty("currency") String currency,
                @JsonProperty("amount") String amount,
                @JsonProperty("terms") String terms,
                @JsonProperty("freight") String freight,
                @JsonProperty("insurance") String insurance,
                @JsonProperty("freightCurrency") String freightCurrency,
                @JsonProperty("insuranceCurrency") String insuranceCurrency,
                @JsonProperty("destination") String destination,
                @JsonProperty("vehicleLocation") String vehicleLocation,
                @JsonProperty("containerNo") String containerNo,
                @JsonProperty("sealNo") String sealNo,
                @JsonProperty("lashing") String lashing,
                @JsonProperty("yardIn") String yardIn,
                @JsonProperty("cyGateIn") String cyGateIn,
                @JsonProperty("paymentMethod") String paymentMethod,
                @JsonProperty("paymentTerms") String paymentTerms,
                @JsonProperty("lcNumberDate") String lcNumberDate,
                @JsonProperty("deliveryTerms") String deliveryTerms,
                @JsonProperty("vehicleAmounts") List<VehicleAmountItem> vehicleAmounts,
                @JsonProperty("includeEnglishReg") Boolean includeEnglishReg) {
            // Values are stored exactly as received: lists are kept by reference, and nulls are
            // not replaced with defaults.
            this.vehicleIds = vehicleIds;
            this.partsIds   = partsIds;
            this.buyerId    = buyerId;
            this.shipType   = shipType;
            this.exportPort = exportPort;
            this.currency   = currency;
            this.amount     = amount;
            this.terms      = terms;
            this.freight    = freight;
            this.insurance  = insurance;
            this.freightCurrency  = freightCurrency;
            this.insuranceCurrency = insuranceCurrency;
            this.destination      = destination;
            this.vehicleLocation  = vehicleLocation;
            this.containerNo      = containerNo;
            this.sealNo           = sealNo;
            this.lashing          = lashing;
            this.yardIn           = yardIn;
            this.cyGateIn         = cyGateIn;
            this.paymentMethod    = paymentMethod;
            this.paymentTerms     = paymentTerms;
            this.lcNumberDate     = lcNumberDate;
            this.deliveryTerms    = deliveryTerms;
            this.vehicleAmounts   = vehicleAmounts;
            this.includeEnglishReg = includeEnglishReg;
        }
    }
}
