/*
 * Exposes REST endpoints under a buyer's path for uploading, listing, downloading and deleting
 * attachment files. Each endpoint hands off to BuyerAttachmentService with the company id from the
 * authenticated principal, and uploads also pass the principal's email. The service scopes every
 * lookup by that company id. Download makes two service calls: one for the stored metadata that
 * sets the response headers, and one for the file bytes.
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

@Tag(name = "바이어 첨부파일", description = "바이어 첨부 파일 업로드·조회·다운로드·삭제")
@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1/buyers/{buyerId}/attachments")
public class BuyerAttachmentController {

    /**
     * Sole collaborator, holding the repository and storage access; the controller only maps
     * requests and responses.
     */
    private final BuyerAttachmentService service;

    @Operation(summary = "바이어 첨부 파일 업로드")
    @PostMapping(consumes = "multipart/form-data")
    public ResponseEntity<AttachmentDto> upload(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long buyerId,
            @RequestPart("file") MultipartFile file) {
        // The principal's email is recorded as the uploader, and the response is 201 with the
        // saved metadata.
        AttachmentDto dto = service.upload(principal.getCompanyId(), buyerId, file, principal.getEmail());
        return ResponseEntity.status(HttpStatus.CREATED).body(dto);
    }

    @Operation(summary = "바이어 첨부 파일 목록 조회")
    @GetMapping
    public ResponseEntity<List<AttachmentDto>> list(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long buyerId) {
        return ResponseEntity.ok(service.list(principal.getCompanyId(), buyerId));
    }

    @Operation(summary = "바이어 첨부 파일 다운로드")
    @GetMapping("/{attachmentId}/download")
    public ResponseEntity<byte[]> download(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long buyerId,
            @PathVariable Long attachmentId) {
        // Metadata is fetched first, so a missing attachment, or one from another company, fails
        // with ENTITY_NOT_FOUND before any bytes are read from storage.
        AttachmentDto meta = service.getMeta(principal.getCompanyId(), attachmentId);
        byte[] bytes = service.download(principal.getCompanyId(), attachmentId);

        HttpHeaders headers = new HttpHeaders();
        // The stored content type is used as the response type unchanged; parseMediaType throws if
        // that string is not a valid media type.
        headers.setContentType(MediaType.parseMediaType(meta.getContentType()));
        // Passing UTF-8 makes Spring encode the name as an RFC 5987 filename* parameter, so
        // non-ASCII names such as Korean ones keep their characters.
        headers.setContentDisposition(ContentDisposition.attachment()
                .filename(meta.getFileName(), StandardCharsets.UTF_8).build());

        return ResponseEntity.ok().headers(headers).body(bytes);
    }

    @EditGuard(EditSection.PARTNERS)
    @Operation(summary = "바이어 첨부 파일 삭제")
    @DeleteMapping("/{attachmentId}")
    public ResponseEntity<Void> delete(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long buyerId,
            @PathVariable Long attachmentId) {
        // Returns 204 with no body once the storage object and the row are removed.
        service.delete(principal.getCompanyId(), attachmentId);
        return ResponseEntity.noContent().build();
    }
}
