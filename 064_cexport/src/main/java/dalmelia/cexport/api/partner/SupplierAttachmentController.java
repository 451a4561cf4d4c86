/*
 * Exposes REST endpoints under a supplier's path to upload, list, download and delete its attached
 * files, and hands all storage and lookup work to SupplierAttachmentService. The company id always
 * comes from the authenticated principal and never from the request, and the service uses it to
 * scope every lookup. A download combines two service calls: one reads the stored metadata that
 * builds the response headers, and the other fetches the file bytes.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.response.AttachmentDto;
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

@Tag(name = "매입처 첨부파일", description = "매입처 첨부 파일 업로드·조회·다운로드·삭제")
@RestController
@RequestMapping("/api/v1/suppliers/{supplierId}/attachments")
@RequiredArgsConstructor
public class SupplierAttachmentController {

    private final SupplierAttachmentService service;

    @Operation(summary = "매입처 첨부 파일 업로드")
    @PostMapping(consumes = "multipart/form-data")
    public ResponseEntity<AttachmentDto> upload(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long supplierId,
            @RequestPart("file") MultipartFile file) {

        // The principal's email is recorded as the uploader, and the saved attachment's metadata
        // comes back with status 201 Created.
        AttachmentDto dto = service.upload(principal.getCompanyId(), supplierId, file, principal.getEmail());
        return ResponseEntity.status(HttpStatus.CREATED).body(dto);
    }

    @Operation(summary = "매입처 첨부 파일 목록 조회")
    @GetMapping
    public ResponseEntity<List<AttachmentDto>> list(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long supplierId) {
        return ResponseEntity.ok(service.list(principal.getCompanyId(), supplierId));
    }

    @Operation(summary = "매입처 첨부 파일 다운로드")
    @GetMapping("/{attachmentId}/download")
    public ResponseEntity<byte[]> download(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long supplierId,
            @PathVariable Long attachmentId) {

        // Metadata is read first, so a missing attachment fails with a not-found error before any
        // bytes are requested from storage; each call does its own lookup.
        AttachmentDto meta = service.getMeta(principal.getCompanyId(), attachmentId);
        byte[] bytes = service.download(principal.getCompanyId(), attachmentId);

        HttpHeaders headers = new HttpHeaders();
        // The content type stored with the attachment is used as it is; a value that
        // parseMediaType cannot parse throws an exception instead of falling back to a default
        // type.
        headers.setContentType(MediaType.parseMediaType(meta.getContentType()));
        // Passing UTF-8 makes Spring encode the filename in the header, so names with non-ASCII
        // characters such as Korean survive the download.
        headers.setContentDisposition(ContentDisposition.attachment()
            .filename(meta.getFileName(), StandardCharsets.UTF_8)
            .build());

        return ResponseEntity.ok().headers(headers).body(bytes);
    }

    @Operation(summary = "매입처 첨부 파일 삭제")
    @EditGuard(EditSection.PARTNERS)
    @DeleteMapping("/{attachmentId}")
    public ResponseEntity<Void> delete(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long supplierId,
            @PathVariable Long attachmentId) {
        // Replies 204 No Content with an empty body once the service has removed both the stored
        // file and its record.
        service.delete(principal.getCompanyId(), attachmentId);
        return ResponseEntity.noContent().build();
    }
}
