/*
 * Exposes the REST endpoints under /api/v1/workspaces that let the signed-in user list, create and
 * edit their workspaces and manage each workspace's company documents. Every handler takes the
 * user id from the injected UserPrincipal and hands it, with the path id and request data, to
 * WorkspaceService, which does the real work. The controller keeps no state beyond its two
 * injected collaborators. Its own logic is limited to reading single keys out of Map bodies,
 * turning optional issuedAt strings into LocalDate values, rejecting a blank date on the issued-at
 * update, and firing an optional provisioning sync before listing.
 */
package dalmelia.cexport.api.workspace;

import dalmelia.cexport.api.workspace.dto.request.WorkspaceCreateRequest;
import dalmelia.cexport.api.workspace.dto.request.WorkspaceUpdateRequest;
import dalmelia.cexport.api.workspace.dto.response.WorkspaceDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.provisioning.WorkspaceProvisionSyncer;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "워크스페이스", description = "사용자 워크스페이스(회사) 조회 및 생성")
@RestController
@RequestMapping("/api/v1/workspaces")
@RequiredArgsConstructor
public class WorkspaceController {

    /**
     * Target of every handler; the controller never touches persistence itself.
     */
    private final WorkspaceService workspaceService;
    /**
     * Injected through ObjectProvider so the application still starts when no
     * WorkspaceProvisionSyncer bean exists; use ifAvailable rather than getObject to keep it
     * optional.
     */
    private final ObjectProvider<WorkspaceProvisionSyncer> provisionSyncer;

    @Operation(summary = "내 워크스페이스 목록 조회")
    @GetMapping
    public ResponseEntity<List<WorkspaceDto>> getWorkspaces(
            @AuthenticationPrincipal UserPrincipal principal) {
        // Trigger a throttled provisioning sync when a syncer bean is available
        provisionSyncer.ifAvailable(WorkspaceProvisionSyncer::syncNowThrottled);
        // The list is scoped by the caller's user id alone; no workspace id is taken from the
        // request.
        return ResponseEntity.ok(workspaceService.getWorkspaces(principal.getUserId()));
    }

    /**
     * The path id and the caller's user id together tell the service which workspace to change;
     * the body is bean-validated before the service is reached.
     */
    @Operation(summary = "워크스페이스 정보 수정")
    @EditGuard(EditSection.SETTINGS)
    @PutMapping("/{id}")
    public ResponseEntity<WorkspaceDto> updateWorkspace(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody WorkspaceUpdateRequest request) {
        return ResponseEntity.ok(
                workspaceService.updateWorkspace(principal.getUserId(), id, request));
    }

    @Operation(summary = "워크스페이스 생성")
    @PostMapping
    public ResponseEntity<WorkspaceDto> createWorkspace(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody WorkspaceCreateRequest request) {
        // Answers 201 Created with the new workspace in the body, and sets no Location header.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(workspaceService.createWorkspace(principal.getUserId(), request));
    }

    /**
     * Unlike the other settings endpoints, this one takes no workspace id in the path and reads
     * the flag from the enabled query parameter rather than a body.
     */
    @Operation(summary = "사업자 형태(개인/법인) 설정", description = "body: { entityType: 'SOLE' | 'CORP' }")
    @EditGuard(EditSection.SETTINGS)
    @PatchMapping("/owner-seal")
    public ResponseEntity<Void> updateOwnerSeal(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam boolean enabled) {
        workspaceService.updateOwnerSealEnabled(principal.getUserId(), enabled);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "자동차양도증명서 서식 설정",
            description = "body: { transferFormType: 'DEALER'(별지16호 매매업자거래용, 기본) | 'DIRECT'(별지15호 직접거래용) }")
    @EditGuard(EditSection.SETTINGS)
    @PatchMapping("/{id}/transfer-form")
    public ResponseEntity<Void> updateTransferForm(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestBody Map<String, String> body) {
        // The raw string is forwarded unchecked, so any check of allowed values is left to the
        // service; a body without the transferFormType key passes null.
        workspaceService.updateTransferFormType(
                principal.getUserId(), id, body.get("transferFormType"));
        return ResponseEntity.noContent().build();
    }

    @EditGuard(EditSection.SETTINGS)
    @PatchMapping("/{id}/entity-type")
    public ResponseEntity<Void> updateEntityType(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestBody Map<String, String> body) {
        // Follows the same Map-body pattern as the transfer-form endpoint: a missing entityType
        // key reaches the service as null, and no value check happens here.
        workspaceService.updateEntityType(principal.getUserId(), id, body.get("entityType"));
        return ResponseEntity.noContent().build();
    }

    @Operation(
            summary = "회사 서류 업로드 (사업자등록증/대표자신분증/등기부등본/합본)",
            description = "docType: bizReg | representativeId | corpRegister | bizIdCombined. issuedAt(yyyy-MM-dd) 선택.")
    @org.springframework.web.bind.annotation.PatchMapping(value = "/{id}/docs/{docType}", consumes = org.springframework.http.MediaType.MULTIPART_FORM_DATA_VALUE)
    public org.springframework.http.ResponseEntity<Void> uploadCompanyDoc(
            @org.springframework.security.core.annotation.AuthenticationPrincipal UserPrincipal principal,
            @org.springframework.web.bind.annotation.PathVariable Long id,
            @org.springframework.web.bind.annotation.PathVariable String docType,
            @org.springframework.web.bind.annotation.RequestPart("file") org.springframework.web.multipart.MultipartFile file,
            @org.springframework.web.bind.annotation.RequestParam(value = "issuedAt", required = false) String issuedAt) {
        // An absent or blank issuedAt becomes null, so the document is stored without an issue
        // date. Any other value must be ISO yyyy-MM-dd, because LocalDate.parse throws
        // DateTimeParseException otherwise: a date written with slashes fails before the upload
        // reaches the service.
        java.time.LocalDate issued = (issuedAt != null && !issuedAt.isBlank())
                ? java.time.LocalDate.parse(issuedAt) : null;
        // The multipart file is passed straight through; storing it, and whatever handling docType
        // gets, happen in the service.
        workspaceService.uploadCompanyDoc(principal.getUserId(), id, docType, file, issued);
        return org.springframework.http.ResponseEntity.noContent().build();
    }

    /**
     * Shares the /{id}/docs/{docType} path with the single upload, and the HTTP method decides
     * which handler runs.
     */
    @Operation(summary = "회사 사인방/도장 삭제", description = "docType: signature | stamp | malsoStamp(말소신청서용 명판)")
    @EditGuard(EditSection.SETTINGS)
    @org.springframework.web.bind.annotation.DeleteMapping("/{id}/docs/{docType}")
    public org.springframework.http.ResponseEntity<Void> deleteCompanyDoc(
            @org.springframework.security.core.annotation.AuthenticationPrincipal UserPrincipal principal,
            @org.springframework.web.bind.annotation.PathVariable Long id,
            @org.springframework.web.bind.annotation.PathVariable String docType) {
        workspaceService.deleteCompanyDoc(principal.getUserId(), id, docType);
        return org.springframework.http.ResponseEntity.noContent().build();
    }

    /**
     * Spring binds every part sent under the name files into this one list, so clients must repeat
     * that part name for each file.
     */
    @Operation(
            summary = "회사 서류 멀티 업로드(자동 합본)",
            description = "docType: bizReg | representativeId | corpRegister | bizIdCombined. 여러 파일(이미지·PDF)을 한 번에 받아 단일 PDF로 합쳐 저장한다.")
    @org.springframework.web.bind.annotation.PatchMapping(value = "/{id}/docs/{docType}/multi", consumes = org.springframework.http.MediaType.MULTIPART_FORM_DATA_VALUE)
    public org.springframework.http.ResponseEntity<Void> uploadCompanyDocMulti(
            @org.springframework.security.core.annotation.AuthenticationPrincipal UserPrincipal principal,
            @org.springframework.web.bind.annotation.PathVariable Long id,
            @org.springframework.web.bind.annotation.PathVariable String docType,
            @org.springframework.web.bind.annotation.RequestPart("files") java.util.List<org.springframework.web.multipart.MultipartFile> files,
            @org.springframework.web.bind.annotation.RequestParam(value = "issuedAt", required = false) String issuedAt) {
        // Repeats the optional-date parsing of the single upload, so a change to the accepted date
        // format must be made in all three copies.
        java.time.LocalDate issued = (issuedAt != null && !issuedAt.isBlank())
                ? java.time.LocalDate.parse(issuedAt) : null;
        workspaceService.uploadCompanyDocMulti(principal.getUserId(), id, docType, files, issued);
        return org.springframework.http.ResponseEntity.noContent().build();
    }

    @Operation(
            summary = "회사 서류 발급일 단독 업데이트 (재업로드 없이)",
            description = "docType: bizReg | representativeId | corpRegister | bizIdCombined")
    @EditGuard(EditSection.SETTINGS)
    @org.springframework.web.bind.annotation.PatchMapping("/{id}/docs/{docType}/issued-at")
    public org.springframework.http.ResponseEntity<Void> updateCompanyDocIssuedAt(
            @org.springframework.security.core.annotation.AuthenticationPrincipal UserPrincipal principal,
            @org.springframework.web.bind.annotation.PathVariable Long id,
            @org.springframework.web.bind.annotation.PathVariable String docType,
            @org.springframework.web.bind.annotation.RequestParam("issuedAt") String issuedAt) {
        // issuedAt is a required parameter here, so Spring rejects a request without it before
        // this method runs. The blank check still matters, because a value sent as issuedAt= binds
        // as an empty string.
        java.time.LocalDate issued = (issuedAt != null && !issuedAt.isBlank())
                ? java.time.LocalDate.parse(issuedAt) : null;
        // A blank date yields null and an immediate 400 with no body, so the service is never
        // called with a null date.
        if (issued == null) return org.springframework.http.ResponseEntity.badRequest().build();
        workspaceService.updateCompanyDocIssuedAt(principal.getUserId(), id, docType, issued);
        return org.springframework.http.ResponseEntity.noContent().build();
    }

    @Operation(
            summary = "회사 서류 회전 저장",
            description = "docType: bizReg | representativeId | corpRegister | bizIdCombined. degrees: 90 | 180 | 270. PDF는 거부.")
    @EditGuard(EditSection.SETTINGS)
    @org.springframework.web.bind.annotation.PostMapping("/{id}/docs/{docType}/rotate")
    public org.springframework.http.ResponseEntity<Void> rotateCompanyDoc(
            @org.springframework.security.core.annotation.AuthenticationPrincipal UserPrincipal principal,
            @org.springframework.web.bind.annotation.PathVariable Long id,
            @org.springframework.web.bind.annotation.PathVariable String docType,
            @org.springframework.web.bind.annotation.RequestParam("degrees") int degrees) {
        // degrees goes to the service as given; the controller does not restrict it to 90, 180 or
        // 270, and a non-integer value fails binding before this method runs.
        workspaceService.rotateCompanyDoc(principal.getUserId(), id, docType, degrees);
        return org.springframework.http.ResponseEntity.noContent().build();
    }
}
