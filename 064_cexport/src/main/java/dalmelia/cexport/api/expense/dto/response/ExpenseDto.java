/*
 * Response form of one expense entry, built from the entity by the static factory.
 */
package dalmelia.cexport.api.expense.dto.response;

import dalmelia.cexport.domain.expense.Expense;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExpenseDto {
    private Long id;
    private LocalDate expenseDate;
    private String bank;
    private String content;
    private BigDecimal price;
    private boolean income;
    private boolean vatIncluded;
    private Long staffUserId;
    private String etcName;

    /**
     * The arguments follow the Lombok all-args constructor, whose parameter order is the field
     * declaration order. Reordering same-typed fields such as bank and content would silently swap
     * their values.
     */
    public static ExpenseDto from(Expense expense) {
        return new ExpenseDto(
                expense.getId(),
                expense.getExpenseDate(),
                expense.getBank(),
                expense.getContent(),
                expense.getPrice(),
                expense.isIncome(),
                expense.isVatIncluded(),
                expense.getStaffUserId(),
                expense.getEtcName()
        );
    }
}
