/*
 * Stores one supplier for a company, tied to a required Shipper and holding registration and
 * contact details. A Lombok builder over the private constructor sets every field, including the
 * tenant company id. After creation, updateInfo is the only way to change fields, and only name
 * and contact data. The shipper, type and business number stay as they were built.
 */
package dalmelia.cexport.domain.partner;

import dalmelia.cexport.domain.common.TenantEntity;
import dalmelia.cexport.domain.shipper.Shipper;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Filter;

/**
 * The Hibernate filter adds the company_id condition to queries only in sessions where
 * companyFilter is enabled with a companyId parameter.
 */
@Entity
@Table(name = "supplier",
       indexes = {
           @Index(name = "idx_supplier_company_id", columnList = "company_id"),
           @Index(name = "idx_supplier_shipper_id",  columnList = "shipper_id")
       })
@Filter(name = "companyFilter", condition = "company_id = :companyId")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Supplier extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The shipper is required and loaded lazily on first access.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "shipper_id", nullable = false)
    private Shipper shipper;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private SupplierType type;

    @Column(nullable = false, length = 100)
    private String name;

    @Column(length = 20)
    private String businessNo;

    @Column(length = 50)
    private String ceoName;

    @Column(length = 200)
    private String address;

    @Column(length = 30)
    private String phone;

    @Column(length = 100)
    private String email;

    @Column(length = 30)
    private String fax;

    // Values are stored exactly as given, with no checks or trimming here.
    @Builder
    private Supplier(Long companyId, Shipper shipper, SupplierType type, String name, String businessNo,
                     String ceoName, String address, String phone, String email, String fax) {
        setCompanyId(companyId);
        this.shipper = shipper;
        this.type = type;
        this.name = name;
        this.businessNo = businessNo;
        this.ceoName = ceoName;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
    }

    // Every listed field is overwritten, so passing null clears it. The shipper, type and
    // businessNo are not touched.
    public void updateInfo(String name, String ceoName, String address,
                          String phone, String email, String fax) {
        this.name = name;
        this.ceoName = ceoName;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
    }
}
