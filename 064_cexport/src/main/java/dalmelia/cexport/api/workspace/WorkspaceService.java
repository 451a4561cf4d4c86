/*
 * Manages the companies ("workspaces") a user belongs to. It lists the active ones, creates one on
 * the free plan and attaches it to its creator, and edits company details and per-company
 * settings. It also stores, rotates, merges and removes the company's registration documents and
 * seal images in S3. Most methods first check membership through the user–company link repository,
 * load the Company, then change it through its own update methods; only creation calls save
 * explicitly. Document methods map a docType string both to a storage folder name and to the
 * matching Company field. Uploading the combined document and uploading the separate registration
 * or ID documents each clear the other mode. Detail edits are bracketed by two ShipperService
 * calls that keep the company's own shipper entry in step.
 */
package dalmelia.cexport.api.workspace;

import dalmelia.cexport.api.shipper.ShipperService;
import dalmelia.cexport.api.workspace.dto.request.WorkspaceCreateRequest;
import dalmelia.cexport.api.workspace.dto.request.WorkspaceUpdateRequest;
import dalmelia.cexport.api.workspace.dto.response.WorkspaceDto;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyEntityType;
import dalmelia.cexport.domain.company.CompanyPlan;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.company.TransferFormType;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserCompany;
import dalmelia.cexport.domain.user.UserRole;
import dalmelia.cexport.global.aws.ImageRotator;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.pdf.PdfMergeUtil;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.UserCompanyRepository;
import dalmelia.cexport.repository.UserRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class WorkspaceService {

    private final CompanyRepository     companyRepository;
    private final UserRepository        userRepository;
    private final UserCompanyRepository userCompanyRepository;
    /**
     * Used for single and merged uploads, downloads, same-key overwrites and deletes of company
     * files.
     */
    private final S3Upload              s3Upload;
    /**
     * Called only from updateWorkspace, once before and once after the company fields change.
     */
    private final ShipperService        shipperService;

    // ── 조회 ──────────────────────────────────────────────────────

    @Transactional(readOnly = true)
    public List<WorkspaceDto> getWorkspaces(Long userId) {
        // Memberships are mapped to their companies and inactive companies are dropped, so a user
        // linked only to inactive companies gets an empty list.
        return userCompanyRepository.findAllByUserId(userId).stream()
                .map(UserCompany::getCompany)
                .filter(Company::isActive)
                .map(WorkspaceDto::from)
                .toList();
    }

    // ── 생성 ──────────────────────────────────────────────────────

    @Transactional
    public WorkspaceDto createWorkspace(Long userId, WorkspaceCreateRequest request) {

        if (request == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "요청 본문이 비어 있습니다.");
        }

        // A missing user is reported as UNAUTHORIZED rather than as a not-found error.
        User user = userRepository.findById(userId)
                .orElseThrow(() -> new BusinessException(ErrorCode.UNAUTHORIZED, "사용자 정보를 찾을 수 없습니다."));

        // required trims its result, so " 1234 " is both checked for duplicates and stored as
        // "1234"; null or blank input fails before any lookup.
        String name = required(request.getName(), "사업자명은 필수입니다.");
        String businessNo = required(request.getBusinessNo(), "사업자번호는 필수입니다.");
        String ceoName = required(request.getCeoName(), "대표자명은 필수입니다.");
        // A blank type falls back to EXPORTER instead of failing.
        CompanyType companyType = parseType(request.getType());

        // The duplicate check runs before anything is built or saved, so a second company with the
        // same number is refused and nothing is written.
        companyRepository.findByBusinessNo(businessNo)
                .ifPresent(existing -> {
                    throw new BusinessException(ErrorCode.DUPLICATE_RESOURCE, "이미 등록된 사업자번호입니다.");
                });

        Company company = Company.builder()
                .name(name)
                .businessNo(businessNo)
                .ceoName(ceoName)
                .type(companyType)
                .plan(CompanyPlan.FREE)
                .build();
        // Reassigned to the instance returned by save, so the DTO below is built from the
        // persisted company.
        company = companyRepository.save(company);

        // Attaches the new company to its creator through the user entity; the membership checks
        // elsewhere in this class look for a user–company link.
        user.addCompany(company);

        return WorkspaceDto.from(company);
    }

    // ── 수정 ──────────────────────────────────────────────────────

    @Transactional
    public WorkspaceDto updateWorkspace(Long userId, Long companyId, WorkspaceUpdateRequest request) {

        // Membership is checked before loading, so a non-member gets FORBIDDEN whether or not
        // companyId exists; a missing company is also reported as FORBIDDEN.
        if (!userCompanyRepository.existsByUserIdAndCompanyId(userId, companyId)) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "수정 권한이 없습니다.");
        }

        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.FORBIDDEN, "회사 정보를 찾을 수 없습니다."));

        // Only the business number is trimmed here; every other field is handed to updateInfo as
        // received.
        String newBusinessNo = request.getBusinessNo() == null ? null : request.getBusinessNo().trim();
        // The duplicate lookup is skipped when the trimmed number equals the stored one, so
        // resubmitting the current number, e.g. "1234 " against "1234", does not collide with the
        // company itself.
        if (!company.getBusinessNo().equals(newBusinessNo)) {
            companyRepository.findByBusinessNo(newBusinessNo)
                    .ifPresent(existing -> {
                        throw new BusinessException(ErrorCode.DUPLICATE_RESOURCE, "이미 등록된 사업자번호입니다.");
                    });
        }

        // Read before updateInfo overwrites it, so syncSelfShipper is given the number as it was
        // before this edit.
        String businessNoBefore = company.getBusinessNo();

        // updateEnglishInfo 가 company 의 영문을 새 값으로 덮어쓰기 직전에
        // 기존 영문을 자사 연락처에 반영.
        shipperService.adoptSelfShipperEnglish(companyId);

        company.updateInfo(
                request.getName(),
                newBusinessNo,
                request.getCeoName(),
                request.getPhone(),
                request.getAddress(),
                request.getEmail(),
                request.getFax());
        // Must stay after adoptSelfShipperEnglish, which has to run while the old English values
        // are still on the company.
        company.updateEnglishInfo(request.getNameEn(), request.getAddressEn());

        // 사업자번호/이름 변경 시 자사 shipper 동기화.
        shipperService.syncSelfShipper(companyId, businessNoBefore, false);

        return WorkspaceDto.from(company);
    }

    @Transactional
    public void updateOwnerSealEnabled(Long userId, boolean enabled) {
        // 사용자의 모든 사업자에 일괄 적용
        List<Company> targets = userCompanyRepository.findAllByUserId(userId).stream()
                .map(UserCompany::getCompany)
                .toList();
        // There is no membership or role check, and inactive companies are included too, unlike
        // getWorkspaces, which filters them out.
        for (Company c : targets) {
            c.updateOwnerSealEnabled(enabled);
        }
        // Logs how many companies were touched; zero means the user has no links and nothing
        // changed.
        log.info("[Workspace] 차주 도장 자동 날인 {} — userId={}, 적용 사업자 {}개",
                enabled ? "켬" : "끔", userId, targets.size());
    }

    /**
     * 양도증명서 서식 타입 변경 — DEALER / DIRECT.
     * 워크스페이스 멤버 권한 필요.
     */
    @Transactional
    public void updateTransferFormType(Long userId, Long companyId, String raw) {
        // A non-member is refused before the company is loaded; a member whose company row is
        // missing gets COMPANY_NOT_FOUND.
        assertMember(userId, companyId);
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));
        TransferFormType type;
        // Input is trimmed and upper-cased, so " dealer " selects DEALER; null becomes "" and
        // falls to the error branch.
        switch (raw == null ? "" : raw.trim().toUpperCase()) {
            case "DEALER" -> type = TransferFormType.DEALER;
            case "DIRECT" -> type = TransferFormType.DIRECT;
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "양도증명서 서식은 DEALER 또는 DIRECT만 가능합니다.");
        }
        company.updateTransferFormType(type);
        log.info("[Workspace] 양도증명서 서식 변경 companyId={} → {}", companyId, type);
    }

    /**
     * 사업자 형태(개인/법인) 변경.
     * 워크스페이스 멤버 권한 필요.
     */
    @Transactional
    public void updateEntityType(Long userId, Long companyId, String entityTypeRaw) {
        assertMember(userId, companyId);
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));
        CompanyEntityType type;
        // Same normalisation as the transfer form type, e.g. "corp" selects CORP; null or any
        // other value is rejected.
        switch (entityTypeRaw == null ? "" : entityTypeRaw.trim().toUpperCase()) {
            case "SOLE" -> type = CompanyEntityType.SOLE;
            case "CORP" -> type = CompanyEntityType.CORP;
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "사업자 형태는 SOLE 또는 CORP만 가능합니다.");
        }
        company.changeEntityType(type);
    }

    // ── 서류 업로드/삭제 ──────────────────────────────────────────

    @Transactional
    public void uploadCompanyDoc(Long userId, Long companyId, String docType,
                                 MultipartFile file, LocalDate issuedAt) {
        // Membership is checked before the file, so a non-member gets FORBIDDEN even with an empty
        // upload.
        assertMember(userId, companyId);
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일이 비어 있습니다.");
        }
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));

        // An unsupported docType throws here, before any upload, so nothing is stored for it.
        String key = switch (docType) {
            case "bizReg"          -> s3Upload.uploadCompanyDocument(companyId, "biz-reg", file);
            case "representativeId" -> s3Upload.uploadCompanyDocument(companyId, "representative-id", file);
            case "corpRegister"    -> s3Upload.uploadCompanyDocument(companyId, "corp-register", file);
            case "bizIdCombined"   -> s3Upload.uploadCompanyDocument(companyId, "biz-id-combined", file);
            case "signature"       -> s3Upload.uploadCompanyDocument(companyId, "signature", file);
            case "stamp"           -> s3Upload.uploadCompanyDocument(companyId, "stamp", file);
            case "malsoStamp"      -> s3Upload.uploadCompanyDocument(companyId, "malso-stamp", file);
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 docType: " + docType);
        };

        // Covers the same seven cases as the switch above; for the three image types issuedAt is
        // not used.
        switch (docType) {
            case "bizReg"          -> company.updateBizRegDoc(key, issuedAt);
            case "representativeId" -> company.updateRepresentativeIdDoc(key, issuedAt);
            case "corpRegister"    -> company.updateCorpRegisterDoc(key, issuedAt);
            case "bizIdCombined"   -> company.updateBizIdCombinedDoc(key, issuedAt);
            case "signature"       -> company.updateSignatureImage(key);
            case "stamp"           -> company.updateStampImage(key);
            case "malsoStamp"      -> company.updateMalsoStampImage(key);
            default -> { /* 미지원 docType 은 위 분기에서 이미 throw */ }
        }

        // corpRegister and the three image types match neither branch, so uploading them leaves
        // the other document mode untouched.
        if ("bizIdCombined".equals(docType)) {
            // 콤바인 자료 채움 — 다른 mode 자료 비우기
            company.clearOppositeDocMode(false, true);
        } else if ("bizReg".equals(docType) || "representativeId".equals(docType)) {
            // 단일 자료 업로드 — 콤바인 비우기
            company.clearOppositeDocMode(true, false);
        }
    }

    /**
     * 허용값: signature / stamp / malsoStamp.
     * 관리자만 삭제 가능.
     */
    @Transactional
    public void deleteCompanyDoc(Long userId, Long companyId, String docType) {
        // Membership is checked before the role, so an admin who is not a member of this company
        // still gets the membership FORBIDDEN.
        assertMember(userId, companyId);
        // The role is read from the user record; an unknown userId counts as not admin.
        assertAdmin(userId);
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));
        // The old key is read before the field is cleared, so the stored object can still be found
        // for deletion afterwards.
        String oldKey = switch (docType) {
            case "signature" -> company.getSignatureImageKey();
            case "stamp"     -> company.getStampImageKey();
            case "malsoStamp" -> company.getMalsoStampImageKey();
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "삭제 지원 docType: signature | stamp | malsoStamp");
        };
        switch (docType) {
            case "signature"  -> company.clearSignatureImage();
            case "stamp"      -> company.clearStampImage();
            case "malsoStamp" -> company.clearMalsoStampImage();
            default -> {}
        }
        // The storage delete runs after the fields are cleared, and any exception from it is
        // ignored. The method therefore completes even if the object stays in S3; a null or blank
        // key skips the call.
        if (StringUtils.hasText(oldKey)) {
            try { s3Upload.delete(oldKey); } catch (Exception ignored) {}
        }
    }

    /**
     * 발급일만 보완 업데이트.
     */
    @Transactional
    public void updateCompanyDocIssuedAt(Long userId, Long companyId, String docType, LocalDate issuedAt) {
        // Calls the same update methods as an upload, but with a null key. This method supplies
        // only the date and does not touch the opposite document mode.
        assertMember(userId, companyId);
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));
        switch (docType) {
            case "bizReg"          -> company.updateBizRegDoc(null, issuedAt);
            case "representativeId" -> company.updateRepresentativeIdDoc(null, issuedAt);
            case "corpRegister"    -> company.updateCorpRegisterDoc(null, issuedAt);
            case "bizIdCombined"   -> company.updateBizIdCombinedDoc(null, issuedAt);
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "발급일 단독 갱신 지원 docType: bizReg | representativeId | corpRegister | bizIdCombined");
        }
    }

    /**
     * 멀티 업로드 — 여러 장을 PDF로 합쳐 단일 자료로 저장.
     *
     * <p>허용 docType: bizReg / representativeId / corpRegister / bizIdCombined.
     * stamp / signature / malsoStamp 는 멀티 모드 미지원.
     */
    @Transactional
    public void uploadCompanyDocMulti(Long userId, Long companyId, String docType,
                                      List<MultipartFile> files, LocalDate issuedAt) {
        assertMember(userId, companyId);
        // An empty list is refused before the company is loaded or anything is merged.
        if (files == null || files.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일이 비어있습니다.");
        }
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));

        // Uses the same folder names as single uploads; the image types are refused here, before
        // any merging or upload.
        String typeName = switch (docType) {
            case "bizReg" -> "biz-reg";
            case "representativeId" -> "representative-id";
            case "corpRegister" -> "corp-register";
            case "bizIdCombined" -> "biz-id-combined";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "멀티 업로드 지원하지 않는 docType: " + docType);
        };

        // 여러 파일을 PDF 하나로 병합
        byte[] mergedPdf = PdfMergeUtil.mergeMultipart(files);
        // The merged PDF is stored through its own upload method, and the returned key replaces
        // the document key just as a single upload's key would.
        String key = s3Upload.uploadCompanyMergedPdf(companyId, typeName, mergedPdf);

        // The default branch cannot be reached, because the typeName switch has already thrown for
        // other docTypes.
        switch (docType) {
            case "bizReg" -> company.updateBizRegDoc(key, issuedAt);
            case "representativeId" -> company.updateRepresentativeIdDoc(key, issuedAt);
            case "corpRegister" -> company.updateCorpRegisterDoc(key, issuedAt);
            case "bizIdCombined" -> company.updateBizIdCombinedDoc(key, issuedAt);
            default -> { }
        }
        // bizReg and representativeId clear the combined document; corpRegister leaves both sides alone.
        if ("bizIdCombined".equals(docType)) {
            company.clearOppositeDocMode(false, true);
        } else if ("bizReg".equals(docType) || "representativeId".equals(docType)) {
            company.clearOppositeDocMode(true, false);
        }
    }

    /**
     * 저장된 자료 회전 — S3에서 다운로드 → 회전 → 같은 키로 덮어쓰기.
     * 추가 DB 변경 없음 (file key 동일). 이미지 파일만 지원.
     */
    @Transactional
    public void rotateCompanyDoc(Long userId, Long companyId, String docType, int degrees) {
        // Only the four registration documents can be rotated; the image types are refused in the
        // switch below.
        assertMember(userId, companyId);
        Company company = companyRepository.findById(companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.COMPANY_NOT_FOUND));

        String key = switch (docType) {
            case "bizReg" -> company.getBizRegFileKey();
            case "representativeId" -> company.getRepresentativeIdFileKey();
            case "corpRegister" -> company.getCorpRegisterFileKey();
            case "bizIdCombined" -> company.getBizIdCombinedFileKey();
            // stamp / signature / malsoStamp는 회전 대상 X
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "회전 미지원 docType: " + docType);
        };
        // A document that was never uploaded is reported as ENTITY_NOT_FOUND before S3 is
        // contacted.
        if (key == null || key.isBlank()) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "회전할 파일이 없습니다.");
        }
        // Whether the file is an image is decided from the key alone, before any bytes are
        // downloaded; merged PDFs fail here.
        if (!ImageRotator.isImage(key)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "PDF 파일은 회전을 지원하지 않습니다. JPG/PNG만 가능합니다.");
        }
        // A null or empty download is reported as EXTERNAL_API_ERROR rather than passed on to the
        // rotator.
        byte[] original = s3Upload.download(key);
        if (original == null || original.length == 0) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "S3 파일 다운로드 실패");
        }
        // degrees is passed through without any check here, and the key goes along with the bytes,
        // as it does to isImage and contentTypeFor.
        byte[] rotated = ImageRotator.rotate(original, degrees, key);
        // 같은 키로 덮어쓰기 — DB 키 변경 불필요
        s3Upload.putBytes(key, rotated, ImageRotator.contentTypeFor(key));
    }

    // ── 헬퍼 ──────────────────────────────────────────────────────

    private void assertAdmin(Long userId) {
        // An unknown userId maps to false, so it is refused like any non-admin.
        boolean admin = userRepository.findById(userId)
                .map(u -> u.getRole() == UserRole.ADMIN)
                .orElse(false);
        if (!admin) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 삭제할 수 있습니다.");
        }
    }

    /**
     * Shared by the settings and document methods; updateWorkspace repeats the same check inline
     * with its own message, and updateOwnerSealEnabled has none.
     */
    private void assertMember(Long userId, Long companyId) {
        if (!userCompanyRepository.existsByUserIdAndCompanyId(userId, companyId)) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "해당 워크스페이스 멤버가 아닙니다.");
        }
    }

    /**
     * Fails on null, empty or whitespace-only input and otherwise returns the trimmed value, so
     * callers never store surrounding spaces.
     */
    private String required(String value, String message) {
        if (!StringUtils.hasText(value)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, message);
        }
        return value.trim();
    }

    /**
     * Matching is done after trimming and lower-casing, so "Exporter " gives EXPORTER and "서류대행"
     * gives AGENCY. The error message echoes the raw, untrimmed input.
     */
    private CompanyType parseType(String raw) {
        if (!StringUtils.hasText(raw)) {
            return CompanyType.EXPORTER;
        }
        String normalized = raw.trim().toLowerCase();
        return switch (normalized) {
            case "agency", "서류대행", "대행"   -> CompanyType.AGENCY;
            case "export", "exporter", "직접수출", "수출" -> CompanyType.EXPORTER;
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "지원하지 않는 사업자 유형입니다: " + raw);
        };
    }
}
