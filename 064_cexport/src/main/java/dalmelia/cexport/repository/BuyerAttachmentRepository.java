/*
 * Looks up, lists and deletes buyer attachments; each declared method also matches the company id,
 * so these methods never find or delete another company's row.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.partner.BuyerAttachment;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BuyerAttachmentRepository extends JpaRepository<BuyerAttachment, Long> {

    List<BuyerAttachment> findByBuyerIdAndCompanyIdOrderByUploadedAtDesc(Long buyerId, Long companyId);

    Optional<BuyerAttachment> findByIdAndCompanyId(Long id, Long companyId);

    void deleteByIdAndCompanyId(Long id, Long companyId);
}
