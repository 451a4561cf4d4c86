/*
 * Holds metadata for a tax invoice file attached to an extra cost item. It is linked by company
 * id, vehicle id and item name rather than by entity reference. of copies the file's facts and the
 * S3 key. The issue date starts as null and is set later through updateIssueDate.
 */
package dalmelia.cexport.domain.vehicle;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.web.multipart.MultipartFile;

/** 차량 추가비용 항목의 세금계산서 첨부. */
@Entity
@Table(name = "vehicle_extra_cost_invoice", indexes = {
        @Index(name = "idx_vehicle_extra_cost_invoice_company_vehicle", columnList = "company_id, vehicle_id")
})
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class VehicleExtraCostInvoice {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "vehicle_id", nullable = false)
    private Long vehicleId;

    // Ties the invoice to a cost item by name only. No foreign key connects it to a
    // VehicleExtraCost row.
    @Column(name = "item_name", nullable = false, length = 100)
    private String itemName;

    @Column(nullable = false, length = 255)
    private String fileName;

    @Column(nullable = false)
    private Long fileSize;

    @Column(nullable = false, length = 100)
    private String contentType;

    @Column(nullable = false, length = 500)
    private String s3Key;

    @Column(nullable = false)
    private LocalDateTime uploadedAt;

    /** 발행일. null=미입력. */
    @Column(name = "issue_date")
    private LocalDate issueDate;

    public static VehicleExtraCostInvoice of(Long companyId, Long vehicleId, String itemName,
                                             MultipartFile file, String s3Key) {
        VehicleExtraCostInvoice inv = new VehicleExtraCostInvoice();
        inv.companyId = companyId;
        inv.vehicleId = vehicleId;
        inv.itemName = itemName;
        String original = file.getOriginalFilename();
        // A null or blank original name becomes "tax-invoice", so fileName is never empty.
        inv.fileName = (original != null && !original.isBlank()) ? original : "tax-invoice";
        inv.fileSize = file.getSize();
        // A missing content type falls back to the generic binary type.
        inv.contentType = file.getContentType() != null ? file.getContentType() : "application/octet-stream";
        inv.s3Key = s3Key;
        inv.uploadedAt = LocalDateTime.now();
        return inv;
    }

    public void updateIssueDate(LocalDate issueDate) {
        // Accepts null, which puts the date back into the not-entered state.
        this.issueDate = issueDate;
    }
}
