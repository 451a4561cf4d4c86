/*
 * Builds the compact list-row form of a supplier: identity, type key, business number, CEO name,
 * phone, shipper name and a yyyy-MM-dd registration date taken from createdAt, or null when
 * createdAt is missing.
 */
package dalmelia.cexport.api.partner.dto.response;

import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.partner.SupplierType;

import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SupplierDto {
    private Long id;
    private String name;
    private String type;
    /**
     * Filled from getBusinessNo, so regNo here means the business number.
     */
    private String regNo;
    private String ceo;
    private String phone;
    /**
     * Holds only the shipper's name; supplier.getShipper() must be non-null.
     */
    private String shipper;
    private String registeredAt;

    public static SupplierDto from(Supplier supplier) {
        String regDate = supplier.getCreatedAt() != null
                ? supplier.getCreatedAt().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                : null;
        return new SupplierDto(
                supplier.getId(),
                supplier.getName(),
                mapType(supplier.getType()),
                supplier.getBusinessNo(),
                supplier.getCeoName(),
                supplier.getPhone(),
                supplier.getShipper().getName(),
                regDate
        );
    }

    /**
     * Repeats the mapping in SupplierDetailDto; keep both in step so list and detail views show
     * the same key.
     */
    private static String mapType(SupplierType type) {
        return switch (type) {
            case CORP     -> "corp";
            case SOLE     -> "sole";
            case PERSONAL -> "personal";
        };
    }
}
