/*
 * Base for entities owned by one company. The company id is required, is left out of updates once
 * inserted, and only subclasses can set it.
 */
package dalmelia.cexport.domain.common;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class TenantEntity extends BaseEntity {

    @Column(name = "company_id", nullable = false, updatable = false)
    private Long companyId;

    public Long getCompanyId() {
        return companyId;
    }

    protected void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }
}
