/*
 * JPA entity for one named default item in a company's extra-cost list. It is scoped by the
 * company id inherited from TenantEntity and ordered by sort_order, and the index on (company_id,
 * sort_order) serves that per-company ordered lookup.
 */
package dalmelia.cexport.domain.vehicle;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * '기타 내역' 기본 지원 항목 — 회사(테넌트)마다 가지는 항목 이름 목록.
 */
@Entity
@Table(name = "default_extra_cost_item",
        indexes = @Index(name = "idx_default_extra_cost_item_company",
                columnList = "company_id, sort_order"))
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class DefaultExtraCostItem extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, length = 100)
    private String name;

    @Column(name = "sort_order", nullable = false)
    private int sortOrder;

    /**
     * Sets the tenant id through the inherited setter. The sort order is stored as given, so
     * nothing here stops two items of one company from sharing a value.
     */
    public static DefaultExtraCostItem of(Long companyId, String name, int sortOrder) {
        DefaultExtraCostItem item = new DefaultExtraCostItem();
        item.setCompanyId(companyId);
        item.name = name;
        item.sortOrder = sortOrder;
        return item;
    }
}
