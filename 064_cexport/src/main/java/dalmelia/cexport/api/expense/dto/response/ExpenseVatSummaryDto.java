/*
 * Holds a VAT amount together with a count.
 */
package dalmelia.cexport.api.expense.dto.response;

import java.math.BigDecimal;

public record ExpenseVatSummaryDto(
        BigDecimal vat,
        long count
) {}
