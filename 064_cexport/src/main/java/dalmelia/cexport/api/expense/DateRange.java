package dalmelia.cexport.api.expense;

import java.time.LocalDate;

/**
 * 기간 필터 (from~to, ISO yyyy-MM-dd, 양끝 포함). 빈 경계는 열려 있고, 둘 다 비면 전체.
 * 날짜가 없는 행은 경계가 하나라도 있으면 빠진다.
 */
final class DateRange {

    private DateRange() {
    }

    static boolean contains(LocalDate date, String from, String to) {
        return contains(date != null ? date.toString() : null, from, to);
    }

    static boolean contains(String date, String from, String to) {
        boolean noRange = (from == null || from.isBlank()) && (to == null || to.isBlank());
        if (noRange) return true;
        if (date == null) return false;
        if (from != null && !from.isBlank() && date.compareTo(from.trim()) < 0) return false;
        return to == null || to.isBlank() || date.compareTo(to.trim()) <= 0;
    }
}
