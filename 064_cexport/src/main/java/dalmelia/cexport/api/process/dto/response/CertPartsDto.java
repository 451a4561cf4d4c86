/*
 * Builds a row for a parts item awaiting its export certificate from a Parts entity. Related
 * shipper, supplier and buyer are flattened into id and name pairs, and dates into strings. A
 * missing relation or date becomes null rather than failing.
 */
package dalmelia.cexport.api.process.dto.response;

import dalmelia.cexport.api.customs.BrokerKeyRef;
import dalmelia.cexport.domain.vehicle.Parts;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Schema(description = "신고필증 대기 파츠 row")
public class CertPartsDto {

    private Long id;
    private String itemType;
    private String description;
    private Integer qty;
    private String hsCode;
    private Long shipperId;
    private String shipper;
    private Long supplierId;
    private String supplierName;
    private Long buyerId;
    private String buyerName;
    private String registeredAt;
    private String purchasedAt;
    private String certDate;
    private String exportedAt;

    // 화주에 등록된 통관 업체
    private String shipperBrokerName;
    /**
     * Holds the shipper's broker key after it passes through BrokerKeyRef.of, not the raw key
     * stored on the shipper.
     */
    private String shipperBrokerKey;

    /**
     * Constructor arguments are positional, so their order must match the field declarations.
     * registeredAt keeps only the date part of the creation timestamp via toLocalDate, while the
     * other dates are rendered with their own toString.
     */
    public static CertPartsDto from(Parts p) {
        return new CertPartsDto(
                p.getId(),
                p.getItemType(),
                p.getDescription(),
                p.getQty(),
                p.getHsCode(),
                p.getShipper() != null ? p.getShipper().getId() : null,
                p.getShipper() != null ? p.getShipper().getName() : null,
                p.getSupplier() != null ? p.getSupplier().getId() : null,
                p.getSupplier() != null ? p.getSupplier().getName() : null,
                p.getBuyer() != null ? p.getBuyer().getId() : null,
                p.getBuyer() != null ? p.getBuyer().getName() : null,
                p.getCreatedAt() != null ? p.getCreatedAt().toLocalDate().toString() : null,
                p.getPurchasedAt() != null ? p.getPurchasedAt().toString() : null,
                p.getCertDate() != null ? p.getCertDate().toString() : null,
                p.getExportedAt() != null ? p.getExportedAt().toString() : null,
                p.getShipper() != null ? p.getShipper().getCustomsBrokerName() : null,
                p.getShipper() != null ? BrokerKeyRef.of(p.getShipper().getCustomsBrokerKey()) : null
        );
    }
}
