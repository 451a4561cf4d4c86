/*
 * JPA entity for one owner ID-card file attached to a vehicle within a company. It stores the
 * file's name, size, content type and storage key, not the file bytes. Instances are built through
 * the static factory, which copies metadata from an uploaded MultipartFile and stamps the upload
 * time. The company and vehicle columns share a composite index for per-vehicle lookups.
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

/**
 * 차량별 소유자 신분증 첨부.
 * 한 차량에 여러 장 첨부 가능하며 sort_order로 순서를 정한다.
 */
@Getter
@Entity
@Table(name = "vehicle_owner_id_card", indexes = {
        @Index(name = "idx_vehicle_owner_id_card_company_vehicle", columnList = "company_id, vehicle_id")
})
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class VehicleOwnerIdCard {

    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "vehicle_id", nullable = false)
    private Long vehicleId;

    @Column(nullable = false, length = 255)
    private String fileName;

    @Column(nullable = false)
    private Long fileSize;

    @Column(nullable = false, length = 100)
    private String contentType;

    @Column(nullable = false, length = 500)
    private String s3Key;

    // Position of this card among a vehicle's cards, supplied by the caller; nothing in this class
    // checks it for duplicates or gaps.
    @Column(name = "sort_order", nullable = false)
    private int sortOrder;

    @Column(nullable = false)
    private LocalDateTime uploadedAt;

    @Column(length = 200)
    private String uploadedBy;

    public static VehicleOwnerIdCard of(
            Long companyId, Long vehicleId, MultipartFile file, String s3Key,
            int sortOrder, String uploadedBy) {
        VehicleOwnerIdCard c = new VehicleOwnerIdCard();
        c.companyId = companyId;
        c.vehicleId = vehicleId;
        String original = file.getOriginalFilename();
        // fileName is a non-null column, so a null or blank original filename falls back to
        // "id-card".
        c.fileName = (original != null && !original.isBlank()) ? original : "id-card";
        c.fileSize = file.getSize();
        // A null content type falls back to application/octet-stream so the non-null column is
        // always filled.
        c.contentType = file.getContentType() != null
                ? file.getContentType() : "application/octet-stream";
        c.s3Key = s3Key;
        c.sortOrder = sortOrder;
        // Taken from the server's local clock when the object is built, not when it is persisted.
        c.uploadedAt = LocalDateTime.now();
        c.uploadedBy = uploadedBy;
        return c;
    }
}
