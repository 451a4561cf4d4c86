/*
 * Issues sequential invoice numbers for each company and year. The unique constraint keeps a
 * single counter row per pair, and both of those columns are non-updatable. A counter starts at
 * zero, nextNumber advances it before formatting, and currentNumber re-reads the last value. A new
 * year needs its own row through init, so its numbering starts again from one.
 */
package dalmelia.cexport.domain.ledger;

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

@Getter
@Entity
@Table(name = "invoice_number_counter",
       uniqueConstraints = @UniqueConstraint(
           name = "uq_invoice_counter_company_year",
           columnNames = {"company_id", "year"}))
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class InvoiceNumberCounter {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false, updatable = false)
    private Long companyId;

    @Column(nullable = false, updatable = false)
    private int year;

    @Column(nullable = false)
    private int seq;

    public static InvoiceNumberCounter init(Long companyId, int year) {
        InvoiceNumberCounter c = new InvoiceNumberCounter();
        c.companyId = companyId;
        c.year = year;
        c.seq = 0;
        return c;
    }

    /** 다음 번호 반환 */
    public String nextNumber() {
        // Increments before formatting, so the first call on a fresh counter for year Y returns
        // EXP-Y-0001. %04d only pads: seq 10000 prints as EXP-Y-10000.
        this.seq++;
        return String.format("EXP-%d-%04d", year, seq);
    }

    /** 이미 발급된 번호 */
    public String currentNumber() {
        // Uses the same format without incrementing. On a counter that has never issued a number
        // it returns the ...-0000 value, which was never handed out.
        return String.format("EXP-%d-%04d", year, seq);
    }
}
