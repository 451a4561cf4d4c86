package dalmelia.cexport.repository;

import dalmelia.cexport.domain.process.CertApplicationAttachment;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CertApplicationAttachmentRepository extends JpaRepository<CertApplicationAttachment, Long> {

    /**
     * Newest upload first. Matching companyId keeps another company's attachments out.
     */
    List<CertApplicationAttachment> findByCertApplicationIdAndCompanyIdOrderByUploadedAtDesc(Long certAppId, Long companyId);

    Optional<CertApplicationAttachment> findByIdAndCompanyId(Long id, Long companyId);

    /**
     * 여러 면허 신청의 첨부 목록을 한 쿼리로 업로드 오름차순 로드.
     */
    List<CertApplicationAttachment> findByCompanyIdAndCertApplicationIdInOrderByUploadedAtAsc(
            Long companyId, List<Long> certAppIds);

    /**
     * Matching companyId as well means an id from another company deletes nothing.
     */
    void deleteByIdAndCompanyId(Long id, Long companyId);

    /** 회사 내 S3 key 로 첨부 조회. */
    Optional<CertApplicationAttachment> findByCompanyIdAndS3Key(Long companyId, String s3Key);
}
