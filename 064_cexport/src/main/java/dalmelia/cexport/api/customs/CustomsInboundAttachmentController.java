/*
 * Accepts customs attachment files pushed by the broker system for one external case. Each request
 * first passes the X-Agent-Token header to the service for validation, then hands the file with
 * its optional type and certificate number to the service for storage, and replies with a success
 * flag, the saved count and the case id.
 */
package dalmelia.cexport.api.customs;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 관세사 시스템이 첨부 파일을 multipart 로 push 하는 수신 엔드포인트.
 * POST /api/customs-sync/bridge/cases/{externalCaseId}/attachments (multipart/form-data).
 *
 * file 필드는 필수, type/certNo 는 선택 form param.
 * X-Agent-Token 헤더를 먼저 검증한 뒤 첨부를 저장한다.
 */
@RestController
@RequestMapping("/api/customs-sync/bridge")
@RequiredArgsConstructor
@Tag(name = "CustomsBridge(Inbound)", description = "관세사 시스템 → dalmelia-export 동기화 (push)")
public class CustomsInboundAttachmentController {

    /**
     * Holds both the token check and the storage logic; this controller only binds request parts
     * and shapes the response.
     */
    private final CustomsInboundAttachmentService service;

    /**
     * multipart push 수신.
     */
    @PostMapping(value = "/cases/{externalCaseId}/attachments", consumes = "multipart/form-data")
    @Operation(
            summary = "관세사 → 신고필증/첨부 push (multipart)",
            description = "관세사 customs 시스템이 신고필증 파일 bytes를 multipart로 push한다. "
                    + "dalmelia-export는 자기 스토리지에 다시 업로드하므로 양측이 같은 버킷/디스크를 공유할 필요가 없다.")
    public ResponseEntity<Map<String, Object>> push(
            @PathVariable String externalCaseId,
            @RequestHeader(name = "X-Agent-Token", required = false) String agentToken,
            @RequestParam("file") MultipartFile file,
            @RequestParam(value = "type", required = false) String type,
            @RequestParam(value = "certNo", required = false) String certNo) {
        // 헤더 토큰 검증 후 첨부 저장
        service.validateAgentToken(agentToken);
        // Runs only after validateAgentToken returns; the header is optional at binding, so a
        // missing token still reaches that check instead of failing in Spring.
        int saved = service.saveExternalAttachment(externalCaseId, type, certNo, file);
        // Map.of rejects null values, which is fine here: the path variable and the int count are
        // never null.
        return ResponseEntity.ok(Map.of(
                "success", true,
                "savedCount", saved,
                "externalCaseId", externalCaseId));
    }
}
