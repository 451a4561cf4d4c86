/*
 * Persists the per-company currency switches for automatic rate collection through a single
 * factory. The company id goes through the inherited tenant setter, and this class keeps no
 * company field of its own.
 */
package dalmelia.cexport.domain.fx;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 자동 환율 수집을 개별 ON 시킨 통화.
 * 행 존재 = ON. 회사·통화당 1행.
 */
@Getter
@Entity
@Table(name = "company_fx_auto_on",
       uniqueConstraints = @UniqueConstraint(name = "uq_company_fx_auto_on",
                                             columnNames = {"company_id", "currency"}))
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CompanyFxAutoOn extends TenantEntity {

        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Long id;

        // Holds at most three characters. The entity itself does not check the length or the case
        // of the code.
        @Column(nullable = false, length = 3)
        private String currency;

        // Builds an unsaved row whose id stays null until the identity column assigns it on
        // insert. A second row for the same company and currency is rejected by the unique
        // constraint.
        public static CompanyFxAutoOn of(Long companyId, String currency) {
                CompanyFxAutoOn on = new CompanyFxAutoOn();
                on.setCompanyId(companyId);
                on.currency = currency;
                return on;
        }
}
