/*
 * Lists, fetches and deletes supplier attachment rows, each filtered by company id as well as by
 * the row or supplier id.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.partner.SupplierAttachment;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SupplierAttachmentRepository extends JpaRepository<SupplierAttachment, Long> {

    List<SupplierAttachment> findBySupplierIdAndCompanyIdOrderByUploadedAtDesc(
            Long supplierId, Long companyId);

    Optional<SupplierAttachment> findByIdAndCompanyId(Long id, Long companyId);

    /**
     * As a derived delete, it loads the matching rows and removes each one, so it needs an active
     * transaction; when nothing matches, nothing is deleted and no error is raised.
     */
    void deleteByIdAndCompanyId(Long id, Long companyId);
}
