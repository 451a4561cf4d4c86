/*
 * Exposes upload, list, download and delete endpoints for the attachments of a cert application.
 * Each one takes the company id from the authenticated principal and delegates to
 * CertApplicationAttachmentService, which scopes every lookup to that company. Upload answers 201
 * with the stored metadata and delete answers 204. Download makes two service calls: one for
 * metadata, which sets the headers, and one for the file bytes. Only delete is annotated with
 * @EditGuard(EditSection.EXPORT).
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.AttachmentDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "신고필증 첨부파일", description = "신고 필증 신청 첨부 파일 업로드·조회·다운로드·삭제")
@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1/cert-applications/{certApplicationId}/attachments")
public class CertApplicationAttachmentController {

    private final CertApplicationAttachmentService service;

    @Operation(summary = "신고필증 첨부 파일 업로드")
    @PostMapping(consumes = "multipart/form-data")
    public ResponseEntity<AttachmentDto> upload(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long certApplicationId,
            @RequestPart("file") MultipartFile file) {
        // The uploader is recorded as the principal's email.
        AttachmentDto dto = service.upload(principal.getCompanyId(), certApplicationId, file, principal.getEmail());
        return ResponseEntity.status(HttpStatus.CREATED).body(dto);
    }

    @Operation(summary = "신고필증 첨부 파일 목록 조회")
    @GetMapping
    public ResponseEntity<List<AttachmentDto>> list(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long certApplicationId) {
        // Returns an empty list, not an error, when nothing matches the application and company.
        return ResponseEntity.ok(service.list(principal.getCompanyId(), certApplicationId));
    }

    @Operation(summary = "신고필증 첨부 파일 다운로드")
    @GetMapping("/{attachmentId}/download")
    public ResponseEntity<byte[]> download(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long certApplicationId,
            @PathVariable Long attachmentId) {
        // Metadata and bytes are fetched in two separate service calls, each in its own
        // transaction; either throws ENTITY_NOT_FOUND when the attachment is not in the caller's
        // company.
        AttachmentDto meta = service.getMeta(principal.getCompanyId(), attachmentId);
        byte[] bytes = service.download(principal.getCompanyId(), attachmentId);

        HttpHeaders headers = new HttpHeaders();
        // An empty or malformed stored content type makes parseMediaType throw
        // InvalidMediaTypeException.
        headers.setContentType(MediaType.parseMediaType(meta.getContentType()));
        // Passing UTF-8 makes Spring write an encoded filename* parameter, so non-ASCII names such
        // as Korean file names reach the client intact.
        headers.setContentDisposition(
                ContentDisposition.attachment()
                        .filename(meta.getFileName(), StandardCharsets.UTF_8)
                        .build());
        // The whole file is held in memory as a byte array and written as the body.
        return ResponseEntity.ok().headers(headers).body(bytes);
    }

    @Operation(summary = "신고필증 첨부 파일 삭제")
    @EditGuard(EditSection.EXPORT)
    @DeleteMapping("/{attachmentId}")
    public ResponseEntity<Void> delete(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long certApplicationId,
            @PathVariable Long attachmentId) {
        service.delete(principal.getCompanyId(), attachmentId);
        return ResponseEntity.noContent().build();
    }
}
