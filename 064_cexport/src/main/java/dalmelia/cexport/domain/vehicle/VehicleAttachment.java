/*
 * Stores metadata for a file attached to a vehicle, keyed by company and vehicle ids, while the
 * file content itself sits under an S3 object key. The factory of fills every non-null column from
 * the multipart file and supplies defaults when the name or content type is missing. After
 * creation, rename is the only method that changes an instance.
 */
package dalmelia.cexport.domain.vehicle;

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

/** 차량별 첨부 파일 메타데이터. */
@Entity
@Table(name = "vehicle_attachment", indexes = {
        @Index(name = "idx_vehicle_attachment_company_vehicle", columnList = "company_id, vehicle_id")
})
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class VehicleAttachment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "vehicle_id", nullable = false)
    private Long vehicleId;

    /** 사용자가 입력한 라벨. */
    @Column(nullable = false, length = 255)
    private String label;

    /** 원본 파일명. */
    @Column(nullable = false, length = 255)
    private String fileName;

    @Column(nullable = false)
    private Long fileSize;

    @Column(nullable = false, length = 100)
    private String contentType;

    /** S3 오브젝트 키. */
    @Column(nullable = false, length = 500)
    private String s3Key;

    @Column(nullable = false)
    private LocalDateTime uploadedAt;

    @Column(length = 200)
    private String uploadedBy;

    /** 서류 종류 ID. null=미지정. */
    @Column(name = "doc_type_id")
    private Long docTypeId;

    // Reads only the file's name, size and content type, not its bytes. The s3Key and uploadedBy
    // are stored exactly as passed.
    public static VehicleAttachment of(Long companyId, Long vehicleId, String label,
                                       MultipartFile file, String s3Key, String uploadedBy,
                                       Long docTypeId) {
        VehicleAttachment a = new VehicleAttachment();
        a.docTypeId = docTypeId;
        a.companyId = companyId;
        a.vehicleId = vehicleId;
        String original = file.getOriginalFilename();
        // A null or blank original name becomes "attachment", so the non-null fileName column is
        // always filled.
        a.fileName = (original != null && !original.isBlank()) ? original : "attachment";
        // The label falls back to the resolved file name. With a blank label and original
        // "car.pdf", the label is "car.pdf". With a blank label and no original name, it is
        // "attachment". A given label is trimmed.
        a.label = (label != null && !label.isBlank()) ? label.trim() : a.fileName;
        a.fileSize = file.getSize();
        // A missing content type is recorded as the generic binary type so the non-null column is
        // satisfied.
        a.contentType = file.getContentType() != null ? file.getContentType() : "application/octet-stream";
        a.s3Key = s3Key;
        // The timestamp comes from the server clock when the object is built, not when it is
        // persisted.
        a.uploadedAt = LocalDateTime.now();
        a.uploadedBy = uploadedBy;
        return a;
    }

    /** 라벨 변경. 빈 값이면 무시. */
    public void rename(String label) {
        // Null or blank input leaves the old label in place, so the label never becomes empty
        // through rename.
        if (label != null && !label.isBlank()) {
            this.label = label.trim();
        }
    }
}
