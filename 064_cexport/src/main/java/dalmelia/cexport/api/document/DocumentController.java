/*
 * Exposes two POST endpoints that delegate to DocumentService, scoping each call to the company of
 * the authenticated principal. One endpoint suggests a consignee for a set of vehicles, and the
 * other returns a CI&PL PDF as a file download.
 */
package dalmelia.cexport.api.document;

import dalmelia.cexport.api.document.dto.request.CiPlPdfRequest;
import dalmelia.cexport.api.document.dto.response.ConsigneeHintResponse;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "수출 서류", description = "CI&PL 등 수출 서류 PDF 생성")
@RestController
@RequestMapping("/api/v1/documents")
@RequiredArgsConstructor
public class DocumentController {

    private final DocumentService documentService;

    @Operation(summary = "CI&PL Consignee 자동 결정",
               description = "vehicleIds 기반으로 Consignee(바이어)를 자동 결정한다. "
                           + "resolveType: DIRECT(차량 연결 바이어) | RECENT(최근 바이어 fallback) | PLACEHOLDER(바이어 없음). "
                           + "RECENT/PLACEHOLDER 이면 프론트에서 사용자 확인 후 PDF 생성 진행.")
    @PostMapping("/ci-pl/consignee-hint")
    public ResponseEntity<ConsigneeHintResponse> resolveConsignee(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestBody java.util.Map<String, List<Long>> body) {
        // Only the vehicleIds key of the JSON object is read, and other keys are ignored. A
        // missing, null or empty list gets a 400 with no body before the service is called.
        List<Long> vehicleIds = body.get("vehicleIds");
        if (vehicleIds == null || vehicleIds.isEmpty()) {
            return ResponseEntity.badRequest().build();
        }
        return ResponseEntity.ok(documentService.resolveConsignee(principal.getCompanyId(), vehicleIds));
    }

    @Operation(summary = "CI&PL PDF 생성",
               description = "Commercial Invoice & Packing List PDF를 생성해 반환한다. shipType: RORO | CONTAINER")
    @PostMapping("/ci-pl")
    public ResponseEntity<byte[]> generateCiPl(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestBody CiPlPdfRequest request) {

        byte[] pdf = documentService.generateCiPlPdf(principal.getCompanyId(), request);
        // The download name embeds the ship type exactly as sent, for example CI_PL_RORO.pdf, and
        // a null ship type becomes CI_PL_null.pdf.
        String filename = "CI_PL_" + request.getShipType() + ".pdf";

        // The attachment disposition makes browsers save the bytes as a file instead of showing
        // them inline.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_PDF)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + filename + "\"")
                .body(pdf);
    }
}
