/*
 * Keeps supplier attachments as objects in storage through S3Upload, with one database record per
 * file that holds the storage key. Every lookup uses the company as well as the id, so another
 * company's records read as not found. The class-level @Transactional makes the writing methods
 * transactional, while list and getMeta override it as read-only.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.response.AttachmentDto;
import dalmelia.cexport.domain.partner.SupplierAttachment;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.SupplierAttachmentRepository;
import dalmelia.cexport.repository.SupplierRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
@Transactional
public class SupplierAttachmentService {

    private final SupplierAttachmentRepository attachmentRepository;
    private final SupplierRepository supplierRepository;
    private final S3Upload s3Upload;

    public AttachmentDto upload(Long companyId, Long supplierId, MultipartFile file, String uploadedBy) {
        // Upload is refused with SUPPLIER_NOT_FOUND before anything reaches storage when the
        // supplier does not exist or belongs to another company.
        supplierRepository.findByIdAndCompanyId(supplierId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));

        // The file goes to storage before the record is saved; the returned key is what download
        // and delete later use to reach it.
        String s3Key = s3Upload.uploadAttachment(companyId, "supplier", supplierId, file);

        SupplierAttachment attachment = SupplierAttachment.of(
            companyId, supplierId, file, s3Key, uploadedBy);

        return AttachmentDto.from(attachmentRepository.save(attachment));
    }

    @Transactional(readOnly = true)
    public List<AttachmentDto> list(Long companyId, Long supplierId) {
        return attachmentRepository
            .findBySupplierIdAndCompanyIdOrderByUploadedAtDesc(supplierId, companyId)
            .stream().map(AttachmentDto::from).toList();
    }

    @Transactional(readOnly = true)
    public AttachmentDto getMeta(Long companyId, Long attachmentId) {
        SupplierAttachment attachment = attachmentRepository.findByIdAndCompanyId(attachmentId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        return AttachmentDto.from(attachment);
    }

    public byte[] download(Long companyId, Long attachmentId) {
        SupplierAttachment attachment = attachmentRepository.findByIdAndCompanyId(attachmentId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        byte[] bytes = s3Upload.download(attachment.getS3Key());
        // A null result from storage becomes ENTITY_NOT_FOUND, so a record whose stored object is
        // gone gives callers the same error code as a missing record, with its own message.
        if (bytes == null) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "파일을 찾을 수 없습니다.");
        }
        return bytes;
    }

    public void delete(Long companyId, Long attachmentId) {
        SupplierAttachment attachment = attachmentRepository.findByIdAndCompanyId(attachmentId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        // The stored object is removed first and the record second, so if the storage call throws,
        // the record deletion is never reached.
        s3Upload.delete(attachment.getS3Key());
        attachmentRepository.delete(attachment);
    }
}
