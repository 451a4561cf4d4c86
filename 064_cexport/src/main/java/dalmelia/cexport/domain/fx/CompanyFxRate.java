/*
 * Stores one exchange rate per company and currency. Rows are created through the factory. After
 * that only the rate can change, through changeRate, while the company and the currency stay fixed
 * on the entity. The company id goes through the inherited tenant setter.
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

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회사 환율.
 * 통화당 1행만 허용.
 */
@Getter
@Entity
@Table(name = "company_fx_rate",
       uniqueConstraints = @UniqueConstraint(name = "uq_company_fx_rate",
                                             columnNames = {"company_id", "currency"}))
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CompanyFxRate extends TenantEntity {

        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Long id;

        @Column(nullable = false, length = 3)
        private String currency;

        // Precision 12 with scale 4 leaves room for eight integer digits and four decimals, so
        // 1350.5 is held as 1350.5000 and 123456789 does not fit.
        @Column(nullable = false, precision = 12, scale = 4)
        private BigDecimal rate;

        public static CompanyFxRate of(Long companyId, String currency, BigDecimal rate) {
                CompanyFxRate fx = new CompanyFxRate();
                fx.setCompanyId(companyId);
                fx.currency = currency;
                fx.rate = rate;
                return fx;
        }

        // Replaces the rate in place without any check. The only guards against null or oversized
        // values are the column's not-null and precision limits.
        public void changeRate(BigDecimal rate) {
                this.rate = rate;
        }
}
