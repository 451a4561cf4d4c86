/*
 * Keeps buyer attachment rows in step with object storage. An upload writes the file to S3 and
 * then saves a row holding its key; downloads and deletes look the row up by id and company before
 * touching S3. The class-level transaction wraps each method, and the two pure queries run
 * read-only.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.response.AttachmentDto;
import dalmelia.cexport.domain.partner.BuyerAttachment;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerAttachmentRepository;
import dalmelia.cexport.repository.BuyerRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
@Transactional
public class BuyerAttachmentService {

    private final BuyerAttachmentRepository attachmentRepository;
    private final BuyerRepository buyerRepository;
    private final S3Upload s3Upload;

    public AttachmentDto upload(Long companyId, Long buyerId, MultipartFile file, String uploadedBy) {
        // 바이어 존재 확인
        buyerRepository.findByIdAndCompanyId(buyerId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));

        // S3 업로드
        String s3Key = s3Upload.uploadAttachment(companyId, "buyer", buyerId, file);

        // DB 저장
        BuyerAttachment attachment = BuyerAttachment.of(companyId, buyerId, file, s3Key, uploadedBy);
        return AttachmentDto.from(attachmentRepository.save(attachment));
    }

    @Transactional(readOnly = true)
    public List<AttachmentDto> list(Long companyId, Long buyerId) {
        // Newest upload first; a buyer with no attachments yields an empty list, not an error.
        return attachmentRepository.findByBuyerIdAndCompanyIdOrderByUploadedAtDesc(buyerId, companyId)
                .stream().map(AttachmentDto::from).toList();
    }

    @Transactional(readOnly = true)
    public AttachmentDto getMeta(Long companyId, Long attachmentId) {
        BuyerAttachment attachment = attachmentRepository.findByIdAndCompanyId(attachmentId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        return AttachmentDto.from(attachment);
    }

    public byte[] download(Long companyId, Long attachmentId) {
        BuyerAttachment attachment = attachmentRepository.findByIdAndCompanyId(attachmentId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        byte[] bytes = s3Upload.download(attachment.getS3Key());
        // A null read from storage becomes the same ENTITY_NOT_FOUND code used for a missing row,
        // with a file-not-found message.
        if (bytes == null) throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "파일을 찾을 수 없습니다.");
        return bytes;
    }

    public void delete(Long companyId, Long attachmentId) {
        BuyerAttachment attachment = attachmentRepository.findByIdAndCompanyId(attachmentId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        // The storage object is removed before the row, so if this call throws, the repository
        // delete is never reached.
        s3Upload.delete(attachment.getS3Key());
        attachmentRepository.delete(attachment);
    }
}
