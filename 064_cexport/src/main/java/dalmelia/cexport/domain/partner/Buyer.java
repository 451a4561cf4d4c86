/*
 * Buyer record of a company, attached to exactly one Shipper, with its contact details. When the
 * companyFilter is enabled with a companyId parameter, Hibernate adds that company condition to
 * Buyer queries. updateInfo rewrites the contact fields but leaves the shipper, the type and the
 * temporary flag alone. Only temporary rows can be moved to another shipper, through
 * reattachTemporaryTo, and only within the same company.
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

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Filter;

@Getter
@Entity
@Table(name = "buyer", indexes = {
        @Index(name = "idx_buyer_company_id", columnList = "company_id"),
        @Index(name = "idx_buyer_shipper_id", columnList = "shipper_id")
})
@NoArgsConstructor(access = AccessLevel.PROTECTED)
// 필터가 켜지면 Buyer 조회 쿼리에 company_id = :companyId 자동 주입
@Filter(name = "companyFilter", condition = "company_id = :companyId")
public class Buyer extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Required and lazily loaded: the Shipper is fetched only when it is first accessed, and a
    // buyer cannot be saved without one.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "shipper_id", nullable = false)
    private Shipper shipper;

    // Stored by constant name within 20 characters.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private BuyerType type;

    @Column(nullable = false, length = 100)
    private String name;

    @Column(name = "buyer_name", length = 100)
    private String buyerName;

    @Column(nullable = false, length = 10)
    private String country;

    @Column(length = 300)
    private String address;

    @Column(length = 50)
    private String taxId;

    @Column(length = 40)
    private String phone;

    @Column(length = 40)
    private String fax;

    @Column(length = 100)
    private String email;

    /** 임시 row 여부. 임시 row 만 shipper 재할당 가능. */
    @Column(name = "is_temporary", nullable = false)
    private boolean temporary;

    // Takes companyId separately from the shipper. Unlike reattachTemporaryTo, the constructor
    // does not compare the two companies.
    @Builder
    private Buyer(Long companyId, Shipper shipper, BuyerType type, String name,
                  String buyerName, String country,
                  String address, String taxId, String phone, String fax, String email,
                  boolean temporary) {
        this.setCompanyId(companyId);
        this.shipper = shipper;
        this.type = type;
        this.name = name;
        this.buyerName = buyerName;
        this.country = country;
        this.address = address;
        this.taxId = taxId;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.temporary = temporary;
    }

    // Overwrites all eight fields as given, so passing null clears a field. For the not-null name
    // and country columns, a null is caught only by the database.
    public void updateInfo(String name, String buyerName, String country,
                           String address, String taxId, String phone, String fax, String email) {
        this.name = name;
        this.buyerName = buyerName;
        this.country = country;
        this.address = address;
        this.taxId = taxId;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
    }

    /** 임시 row 를 같은 회사의 target shipper 로 재할당. */
    public void reattachTemporaryTo(Shipper target) {
        // Silently does nothing for a non-temporary row, a null target or a company mismatch, and
        // the caller gets no signal. A temporary buyer of company 7 with a target of company 8
        // stays put. Objects.equals treats two null company ids as equal. The row stays temporary
        // after the move.
        if (!temporary || target == null || !Objects.equals(target.getCompanyId(), this.getCompanyId())) return;
        this.shipper = target;
    }
}
