package dalmelia.cexport.api.expense.dto.response;

import java.math.BigDecimal;

// 경비 목록 행 — KRW(원화) 또는 외화(환산).
public record ExpenseItemRow(
    String date,
    String vehiclePlate,
    String vehicleName,
    String bank,            // 은행명
    String content,
    BigDecimal price,       // KRW일 때 = 원화 금액
    BigDecimal vat,
    boolean income,         // 수입 여부
    String currency,        // KRW or 외화통화(USD 등)
    BigDecimal foreignAmount,
    BigDecimal rate,
    boolean settled         // 정산 여부
) {
    /**
     * Won rows have currency fixed to "KRW", with foreignAmount and rate left null.
     */
    public static ExpenseItemRow krw(String date, String plate, String name, String bank,
                                     String content, BigDecimal price, BigDecimal vat,
                                     boolean income, boolean settled) {
        return new ExpenseItemRow(date, plate, name, bank, content, price, vat, income,
                "KRW", null, null, settled);
    }

    /**
     * True for any currency except KRW, ignoring case. A null currency counts as won, not foreign.
     */
    public boolean foreign() {
        return currency != null && !"KRW".equalsIgnoreCase(currency);
    }
}
