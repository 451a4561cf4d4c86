/*
 * Holds metadata for one file uploaded for a supplier, including the storage key where its content
 * lives. It does not extend TenantEntity, so companyId is a plain column filled by the factory. It
 * carries no filter annotation, and supplierId is a raw id rather than a relation. Instances are
 * created only through of, which copies name, size and type from the upload and stamps the time.
 */
package dalmelia.cexport.domain.partner;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.web.multipart.MultipartFile;

@Entity
@Table(name = "supplier_attachment",
       indexes = @Index(name = "idx_supplier_attachment_company_owner",
                        columnList = "company_id, supplier_id"))
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class SupplierAttachment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "supplier_id", nullable = false)
    private Long supplierId;

    @Column(nullable = false, length = 255)
    private String fileName;

    @Column(nullable = false)
    private Long fileSize;

    @Column(nullable = false, length = 100)
    private String contentType;

    /**
     * Key of the stored object in S3, supplied by the caller after the upload.
     */
    @Column(nullable = false, length = 500)
    private String s3Key;

    @Column(nullable = false)
    private LocalDateTime uploadedAt;

    @Column(length = 200)
    private String uploadedBy;

    /**
     * Takes file name and size from the multipart upload; uploadedAt uses the server's local clock
     * at creation time.
     */
    public static SupplierAttachment of(Long companyId, Long supplierId,
                                         MultipartFile file, String s3Key,
                                         String uploadedBy) {
        SupplierAttachment a = new SupplierAttachment();
        a.companyId = companyId;
        a.supplierId = supplierId;
        a.fileName = file.getOriginalFilename();
        a.fileSize = file.getSize();
        // Falls back to a generic binary type because the column does not allow null.
        a.contentType = file.getContentType() != null ? file.getContentType() : "application/octet-stream";
        a.s3Key = s3Key;
        a.uploadedAt = LocalDateTime.now();
        a.uploadedBy = uploadedBy;
        return a;
    }
}
