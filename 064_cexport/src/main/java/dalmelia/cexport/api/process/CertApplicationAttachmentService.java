/*
 * Manages the attachments of cert applications, storing the file bytes through S3Upload and the
 * metadata rows through CertApplicationAttachmentRepository, with every lookup filtered by company
 * id. Upload first confirms the cert application exists in the company, then writes the object,
 * saves the row and publishes a CaseRepushEvent. A publishing failure is only logged. Class-level
 * @Transactional wraps each public method in a transaction; list and getMeta are read-only.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.AttachmentDto;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class CertApplicationAttachmentService {

    private final CertApplicationAttachmentRepository attachmentRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final S3Upload s3Upload;
    private final ApplicationEventPublisher eventPublisher;

    /** 신고 필증 첨부 업로드 */
    public AttachmentDto upload(Long companyId, Long certApplicationId, MultipartFile file, String uploadedBy) {
        // This confirms the application belongs to the company before any storage write, and it
        // supplies the invoice sequence and external case id for the repush event.
        CertApplication application = certApplicationRepository
                .findByIdAndCompanyId(certApplicationId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.CERT_NOT_FOUND));

        // The returned key is needed to build the entity, so the storage write comes before the
        // save.
        String s3Key = s3Upload.uploadAttachment(companyId, "cert-application", certApplicationId, file);

        CertApplicationAttachment attachment = CertApplicationAttachment.of(
                companyId, certApplicationId, file, s3Key, uploadedBy);

        // The DTO is built from the entity that save returns, so it includes the id assigned on
        // save.
        AttachmentDto saved =
                AttachmentDto.from(attachmentRepository.save(attachment));

        // customs repush 이벤트 발행 실패는 업로드 결과에 영향을 주지 않는다.
        try {
            // The of factory creates a repush with force=false.
            eventPublisher.publishEvent(CaseRepushEvent.of(companyId, application));
        } catch (Exception e) {
            log.warn("[CertAttachment] customs repush 이벤트 발행 실패 — certApplicationId={}, cause={}",
                    certApplicationId, e.getMessage());
        }

        return saved;
    }

    /** 해당 신고 필증에 등록된 첨부 파일 목록 조회 */
    @Transactional(readOnly = true)
    public List<AttachmentDto> list(Long companyId, Long certApplicationId) {
        // Sorted newest first by uploadedAt; an application outside the company just yields an
        // empty list, unlike upload, which throws CERT_NOT_FOUND.
        return attachmentRepository
                .findByCertApplicationIdAndCompanyIdOrderByUploadedAtDesc(certApplicationId, companyId)
                .stream()
                .map(AttachmentDto::from)
                .toList();
    }

    /** 특정 첨부 파일 메타 조회 */
    @Transactional(readOnly = true)
    public AttachmentDto getMeta(Long companyId, Long attachmentId) {
        // A missing attachment, or one owned by another company, throws ENTITY_NOT_FOUND.
        CertApplicationAttachment attachment = attachmentRepository
                .findByIdAndCompanyId(attachmentId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        return AttachmentDto.from(attachment);
    }

    /** 특정 첨부 파일 다운로드용 바이트 배열 조회 */
    public byte[] download(Long companyId, Long attachmentId) {
        // This reuses the company-scoped lookup, so bytes are read only for attachments the
        // caller's company owns.
        CertApplicationAttachment attachment = attachmentRepository
                .findByIdAndCompanyId(attachmentId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        byte[] bytes = s3Upload.download(attachment.getS3Key());
        // A null result from storage is turned into ENTITY_NOT_FOUND with its own message, so the
        // controller never sends a null body.
        if (bytes == null) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "파일을 찾을 수 없습니다.");
        }
        return bytes;
    }

    /** 특정 첨부 파일 삭제 */
    public void delete(Long companyId, Long attachmentId) {
        CertApplicationAttachment attachment = attachmentRepository
                .findByIdAndCompanyId(attachmentId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        // The stored object is removed first, then the row, both using the s3Key of the same
        // loaded entity.
        s3Upload.delete(attachment.getS3Key());
        attachmentRepository.delete(attachment);
    }
}
