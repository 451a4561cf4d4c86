/*
 * Stores the metadata of a file uploaded for a buyer: name, size, content type, uploader and
 * upload time. The file bytes are not kept here but referenced by s3Key. Unlike the tenant
 * entities, this class holds company_id as its own column. It also keeps buyerId as a plain id
 * rather than a relation. The company-plus-buyer index serves listing a buyer's attachments.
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

@Getter
@Entity
@Table(
    name = "buyer_attachment",
    indexes = @Index(name = "idx_buyer_attachment_company_owner", columnList = "company_id, buyer_id")
)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class BuyerAttachment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false) private Long companyId;
    @Column(name = "buyer_id", nullable = false) private Long buyerId;
    @Column(nullable = false, length = 255) private String fileName;
    @Column(nullable = false) private Long fileSize;
    @Column(nullable = false, length = 100) private String contentType;
    @Column(nullable = false, length = 500) private String s3Key;
    @Column(nullable = false) private LocalDateTime uploadedAt;
    @Column(length = 200) private String uploadedBy;

    /**
     * Copies the name, size and content type from the upload without reading its bytes. uploadedAt
     * comes from the local clock at the moment the entity is built, not when the row is saved.
     */
    public static BuyerAttachment of(Long companyId, Long buyerId, MultipartFile file, String s3Key, String uploadedBy) {
        var a = new BuyerAttachment();
        a.companyId = companyId;
        a.buyerId = buyerId;
        a.fileName = file.getOriginalFilename();
        a.fileSize = file.getSize();
        // Falls back to the generic binary type when the client sends no content type, because the
        // column is not null.
        a.contentType = file.getContentType() != null ? file.getContentType() : "application/octet-stream";
        a.s3Key = s3Key;
        a.uploadedAt = LocalDateTime.now();
        a.uploadedBy = uploadedBy;
        return a;
    }
}
