package dalmelia.cexport.domain.process;

import dalmelia.cexport.domain.shipper.Shipper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * 인보이스 번호 헬퍼.
 *
 * <p>
 * 형식: {@code <화주이름영문4자>-<사업자번호끝4자리>-<YYMMDD>-<5자리 시퀀스>}
 * </p>
 * <ul>
 *   <li>화주이름영문4자: shipper.nameEn 의 알파벳/숫자만 첫 4자 추출 (uppercase). 없으면 "NA".</li>
 *   <li>사업자번호 끝 4자리: shipper.businessNo 의 숫자 끝 4자리 (4자리 미만이면 그대로, 없으면 "0000").</li>
 *   <li>YYMMDD: 전달받은 일자.</li>
 *   <li>5자리 시퀀스: 0 으로 채운 순번.</li>
 * </ul>
 */
public final class InvoiceNo {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyMMdd");

	private InvoiceNo() {
	}

	/** 미리보기용 — 시퀀스를 알 수 없을 때. 후보 표시용. */
	public static String preview(Shipper shipper, LocalDate date, long itemId) {
		// 시퀀스 자리에 "P" + itemId 를 임시로 쓴다
		return head(shipper, date) + "-P" + itemId;
	}

	/** 시퀀스가 확정된 invoice 번호. */
	public static String confirmed(Shipper shipper, LocalDate date, int seq) {
		// %05d sets a minimum width. For example, seq 42 gives 00042, and seq 123456 prints all
		// six digits.
		return head(shipper, date) + "-" + String.format("%05d", seq);
	}

	/**
	 * Shipper may be null, but date must not be. For example, nameEn "K-Auto Co." and businessNo
	 * "123-45-67890" give KAUT-7890-yyMMdd.
	 */
	private static String head(Shipper shipper, LocalDate date) {
		String namePart = "NA";
		String bizTail = "0000";
		if (shipper != null) {
			if (shipper.getNameEn() != null) {
				// Only ASCII letters and digits survive, so a name with none of them leaves NA.
				String alnum = shipper.getNameEn().replaceAll("[^A-Za-z0-9]", "").toUpperCase();
				if (!alnum.isEmpty()) {
					namePart = alnum.length() >= 4 ? alnum.substring(0, 4) : alnum;
				}
			}
			if (shipper.getBusinessNo() != null) {
				String digits = shipper.getBusinessNo().replaceAll("[^0-9]", "");
				if (digits.length() >= 4) {
					bizTail = digits.substring(digits.length() - 4);
				} else if (!digits.isEmpty()) {
					bizTail = digits;
				}
			}
		}
		return namePart + "-" + bizTail + "-" + date.format(DATE);
	}
}
