package dalmelia.cexport.api.expense;

import java.math.BigDecimal;
import java.time.LocalDate;

/** Excel 한 행 — 지출/수입/환전을 공통 구조로 담는다. (구분 값: 지출/수입/환전) */
record Line(LocalDate date, String gubun, String bank, String content, BigDecimal price, String vat, String staff) {}
