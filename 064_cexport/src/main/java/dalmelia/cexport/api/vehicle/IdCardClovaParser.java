/*
 * Turns OCR words read from a Korean resident registration card or driver's licence into four
 * fields: holder name, resident number, address and issue date. The constructor filters the words
 * once and groups them into lines, and both lists are shared by every extractor. `parse()` then
 * runs the four extractors independently. Each extractor tries its strategies in a fixed order and
 * returns the first hit, or null. `detectType` is static and classifies the card from the
 * unfiltered words it is given.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.response.ParsedIdCard;
import dalmelia.cexport.global.clova.LineGrouper;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.clova.TextLine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class IdCardClovaParser {

    /**
     * Six digits, an optional hyphen or whitespace, then seven digits. Callers strip whitespace
     * first, so in practice the separator is a hyphen or nothing, and groups 1 and 2 are rejoined
     * with a hyphen.
     */
    private static final Pattern ID_NUMBER_PATTERN =
            Pattern.compile("(\\d{6})[-\\s]?(\\d{7})");

    /**
     * A year from 1900 to 2099, then a one- or two-digit month and day, separated by '.', '-' or
     * '/'. For example, "2021.3.5" yields groups 2021, 3, 5 and becomes "2021-03-05" in
     * `toIsoDate`.
     */
    private static final Pattern DATE_PATTERN =
            Pattern.compile("((?:19|20)\\d{2})[.\\-/](\\d{1,2})[.\\-/](\\d{1,2})");

    /**
     * Matched against the Hangul-only residue of a word, so the whole residue must be 2 to 5
     * syllables.
     */
    private static final Pattern KOR_NAME_PATTERN =
            Pattern.compile("^[가-힣]{2,5}$");

    /**
     * A word that also contains this licence-number shape is never accepted as the resident
     * number.
     */
    private static final Pattern LICENSE_NO_PATTERN =
            Pattern.compile("\\d{2}-\\d{2}-\\d{6}-\\d{2}");

    /**
     * Compared with the trimmed, lowercased text of a word; an exact match marks the whole word as
     * noise.
     */
    private static final Set<String> NOISE_KEYWORDS = Set.of(
            "driver", "driver's", "license", "licence",
            "icense", "icence", "ense", "lice", "cense",
            "oronse", "loons", "duver's", "diver's",
            "dityes", "ouvgis", "seafood", "sushey", "death"
    );

    /**
     * Card titles, regions, licence classes and field labels. A name candidate is rejected if it
     * contains one of these or is contained in one.
     */
    private static final Set<String> LABEL_NOISE = Set.of(
            "자동차운전면허증", "주민등록증", "대한민국",
            "서울특별시경찰청장", "부산광역시",
            "서울특별시", "대구광역시", "인천광역시",
            "광주광역시", "대전광역시", "울산광역시",
            "세종특별자치시", "경기도",
            "2종보통", "1종보통", "1종대형", "2종소형", "1종특수",
            "갱신기간", "면허", "조건", "소유자", "소유자명",
            "성명", "이름", "주소", "도로명주소"
    );

    /**
     * Name candidates starting with one of these are rejected, and a line starting with one can
     * begin an address.
     */
    private static final Set<String> ADDRESS_STARTERS = Set.of(
            "서울", "부산", "대구", "인천", "광주", "대전", "울산",
            "세종", "경기", "강원", "충북", "충남",
            "전북", "전남", "경북", "경남", "제주",
            "충청북도", "충청남도", "전라북도", "전라남도",
            "경상북도", "경상남도", "제주특별자치도", "강원특별자치도"
    );

    /**
     * Filtered words, still in input order; every extractor scans this list.
     */
    private final List<OcrWord> words;
    /**
     * Built from `words`, so each line holds the same word objects, which `findLineOf` and the `w
     * == idWord` check rely on.
     */
    private final List<TextLine> lines;

    public IdCardClovaParser(List<OcrWord> words) {
        // A word below 0.45 confidence survives only if it contains Hangul; noise words are then
        // dropped even when confident.
        this.words = words.stream()
                .filter(w -> w.getConfidence() >= 0.45 || isKorean(w.getText()))
                .filter(w -> !isNoiseWord(w))
                .collect(Collectors.toList());
        this.lines = LineGrouper.group(this.words, 0.5);
    }

    public ParsedIdCard parse() {
        String idNumber = extractIdNumber();
        String holderName = extractHolderName();
        String idAddress = extractAddress();
        String issueDate = extractIssueDate();

        // The log records only whether each field was found, not its value.
        ParsedIdCard result = ParsedIdCard.idCard(holderName, idNumber, idAddress, issueDate);
        log.info("[IdCard-CLOVA] Parsed: holderName={}, idNumber={}, idAddress={}, issueDate={}",
                holderName != null, idNumber != null, idAddress != null, issueDate != null);
        return result;
    }

    /**
     * The title pass covers all words before the licence-number pass, so a title anywhere outranks
     * a number pattern. Whitespace is removed first, so "운전 면허증" still matches.
     */
    public static IdCardType detectType(List<OcrWord> words) {
        Pattern dlNoPattern = Pattern.compile("\\d{2}-\\d{2}-\\d{6}-\\d{2}");
        for (OcrWord w : words) {
            String t = w.getText().replaceAll("\\s+", "");
            if (t.contains("운전면허증") || t.contains("자동차운전면허")) return IdCardType.DRIVER_LICENSE;
            if (t.contains("주민등록증")) return IdCardType.ID_CARD;
        }
        for (OcrWord w : words) {
            String t = w.getText().replaceAll("\\s+", "");
            if (dlNoPattern.matcher(t).find()) return IdCardType.DRIVER_LICENSE;
        }
        return IdCardType.UNKNOWN;
    }

    // ========== Field Extractors ==========

    private String extractIdNumber() {
        // First pass: a single word holding the whole number, skipping words that look like a
        // licence number.
        for (OcrWord w : words) {
            String cleaned = w.getText().replaceAll("\\s+", "");
            Matcher m = ID_NUMBER_PATTERN.matcher(cleaned);
            if (m.find() && !LICENSE_NO_PATTERN.matcher(cleaned).find()) {
                return m.group(1) + "-" + m.group(2);
            }
        }
        // Second pass: the number split across two adjacent words. Non-digits are deleted first,
        // so "900101-" followed by "1234567" gives "900101-1234567".
        for (int i = 0; i < words.size() - 1; i++) {
            String t1 = words.get(i).getText().replaceAll("\\D", "");
            String t2 = words.get(i + 1).getText().replaceAll("\\D", "");
            if (t1.length() == 6 && t2.length() == 7 && (t1 + t2).matches("\\d{13}")) {
                return t1 + "-" + t2;
            }
        }
        return null;
    }

    private String extractHolderName() {
        // 전략 A: 주민등록번호가 있는 줄 위쪽에서 이름 탐색 (주민등록증 공통)
        OcrWord idWord = findIdNumberWord();
        if (idWord != null) {
            TextLine idLine = findLineOf(idWord);
            // If the number word lies in no line, the index is -1 and the upward scan stops at
            // once.
            int idLineIdx = lines.indexOf(idLine);

            // Checks up to three lines above the number line, nearest first, taking the first
            // valid name in each line's word order.
            for (int delta = -1; delta >= -3; delta--) {
                int idx = idLineIdx + delta;
                if (idx < 0) break;
                for (OcrWord w : lines.get(idx).getWords()) {
                    String candidate = w.getText().trim();
                    if (isValidName(candidate)) {
                        return extractKorName(candidate);
                    }
                }
            }

            if (idLine != null) {
                for (OcrWord w : idLine.getWords()) {
                    if (w == idWord) continue;
                    // Only words to the left of the number on its own line are considered.
                    if (w.getX() >= idWord.getX()) continue;
                    if (isValidName(w.getText().trim())) {
                        return extractKorName(w.getText().trim());
                    }
                }
            }
        }

        // 전략 B: "성명"/"이름" 레이블 오른쪽 또는 다음 줄
        for (int i = 0; i < lines.size(); i++) {
            for (OcrWord w : lines.get(i).getWords()) {
                String t = w.getText().replaceAll("\\s+", "");
                // The label must be the entire word once whitespace is removed. Words to its right
                // are tried in x order, then every word on the next line.
                if ("성명".equals(t) || "이름".equals(t)) {
                    for (OcrWord r : getRightOf(lines.get(i), w)) {
                        if (isValidName(r.getText().trim())) {
                            return extractKorName(r.getText().trim());
                        }
                    }
                    if (i + 1 < lines.size()) {
                        for (OcrWord r : lines.get(i + 1).getWords()) {
                            if (isValidName(r.getText().trim())) {
                                return extractKorName(r.getText().trim());
                            }
                        }
                    }
                }
            }
        }

        // 전략 C: high-confidence 이름 후보
        for (OcrWord w : words) {
            // Last resort: the first valid name in input order with confidence of at least 0.95.
            if (isValidName(w.getText().trim()) && w.getConfidence() >= 0.95) {
                return extractKorName(w.getText().trim());
            }
        }

        return null;
    }

    private String extractAddress() {
        // 전략 A: "주소"/"도로명주소" 레이블 옆
        for (int i = 0; i < lines.size(); i++) {
            OcrWord labelWord = findLabelWord(lines.get(i), "주소", "도로명주소");
            if (labelWord == null) continue;

            List<String> parts = new ArrayList<>();
            // Non-noise words right of the label are joined with single spaces.
            String rightText = getRightOf(lines.get(i), labelWord).stream()
                    .filter(w -> !isNoiseWord(w))
                    .map(w -> w.getText().trim())
                    .collect(Collectors.joining(" "));
            if (!rightText.isBlank()) parts.add(rightText);

            // Up to four following lines are appended, stopping at a blank line or an
            // end-of-address marker.
            for (int j = i + 1; j < lines.size() && j < i + 5; j++) {
                String next = lineToText(lines.get(j));
                if (next.isBlank()) break;
                if (looksLikeEndOfAddress(next)) break;
                parts.add(next);
            }

            if (!parts.isEmpty()) return normalizeAddress(String.join(" ", parts));
            if (i + 1 < lines.size()) {
                String result = extractAddressFromLines(i + 1);
                if (result != null) return result;
            }
        }

        // 전략 B: 주소 시작 패턴 (시/도 감지)
        for (int i = 0; i < lines.size(); i++) {
            String lineText = lineToText(lines.get(i));
            if (lineText.isBlank()) continue;

            // Removes a leading label, then all spaces, so "주소 서울특별시" is tested as "서울특별시".
            String cleaned = lineText
                    .replaceAll("^주소\\s*", "")
                    .replaceAll("^도로명주소\\s*", "")
                    .replaceAll("\\s+", "");

            if (startsWithAddress(cleaned)) {
                // This is a loose containment test. "서울특별시" contains "시", so it qualifies on its
                // own; otherwise the next line is checked.
                boolean hasDistrict = hasAddressUnit(cleaned);
                if (!hasDistrict && i + 1 < lines.size()) {
                    hasDistrict = hasAddressUnit(lineToText(lines.get(i + 1)).replaceAll("\\s+", ""));
                }
                if (hasDistrict) {
                    return extractAddressFromLines(i);
                }
            }
        }

        return null;
    }

    private String extractIssueDate() {
        // 전략 A: 하단부터 발급기관(경찰청/시장/구청장) 줄과 그 윗줄에서 날짜 탐색
        for (int i = lines.size() - 1; i >= 0; i--) {
            // Words are joined without spaces, so a date split as "2021." "3." "5." still matches
            // `DATE_PATTERN`.
            String lineText = lines.get(i).getWords().stream()
                    .map(w -> w.getText().trim())
                    .collect(Collectors.joining(""));
            if (lineText.contains("경찰청") || lineText.contains("시장") || lineText.contains("구청장")) {
                Matcher m = DATE_PATTERN.matcher(lineText);
                if (m.find()) return toIsoDate(m);
                if (i > 0) {
                    String prev = lines.get(i - 1).getWords().stream()
                            .map(w -> w.getText().trim())
                            .collect(Collectors.joining(""));
                    Matcher pm = DATE_PATTERN.matcher(prev);
                    if (pm.find()) return toIsoDate(pm);

                    // 날짜가 구분자 없는 숫자로 인식된 경우 처리
                    String prevNums = prev.replaceAll("[^\\d]", "");
                    if (prevNums.length() >= 7) {
                        String parsed = parseRawDateDigits(prevNums);
                        if (parsed != null) return parsed;
                    }
                }
            }
        }

        // 전략 B: 전체 전역 스캔
        List<DateCandidate> candidates = new ArrayList<>();
        for (OcrWord w : words) {
            String t = w.getText().replaceAll("\\s+", "");
            Matcher m = DATE_PATTERN.matcher(t);
            if (m.find()) {
                candidates.add(new DateCandidate(toIsoDate(m), w.centerY()));
            }
        }
        for (int i = 0; i < words.size() - 1; i++) {
            String combined = words.get(i).getText().trim() + words.get(i + 1).getText().trim();
            Matcher m = DATE_PATTERN.matcher(combined);
            if (m.find()) {
                double avgY = (words.get(i).centerY() + words.get(i + 1).centerY()) / 2.0;
                candidates.add(new DateCandidate(toIsoDate(m), avgY));
            }
        }

        if (candidates.isEmpty()) return null;
        // Dates beginning "203" or "204" are discarded. The one with the largest y wins, and the
        // result is null if the filter leaves nothing.
        return candidates.stream()
                .filter(d -> !d.date.startsWith("203") && !d.date.startsWith("204"))
                .max(Comparator.comparingDouble(d -> d.y))
                .map(d -> d.date)
                .orElse(null);
    }

    // ========== Helpers ==========

    private OcrWord findIdNumberWord() {
        for (OcrWord w : words) {
            String cleaned = w.getText().replaceAll("\\s+", "");
            if (ID_NUMBER_PATTERN.matcher(cleaned).find() && !LICENSE_NO_PATTERN.matcher(cleaned).find()) return w;
        }
        return null;
    }

    private TextLine findLineOf(OcrWord target) {
        for (TextLine line : lines) {
            if (line.getWords().contains(target)) return line;
        }
        return null;
    }

    /**
     * Keeps words that start strictly past the anchor's right edge, sorted left to right.
     */
    private List<OcrWord> getRightOf(TextLine line, OcrWord anchor) {
        return line.getWords().stream()
                .filter(w -> w.getX() > anchor.rightX())
                .sorted(Comparator.comparingDouble(OcrWord::getX))
                .collect(Collectors.toList());
    }

    private OcrWord findLabelWord(TextLine line, String... labels) {
        for (OcrWord w : line.getWords()) {
            // Removes whitespace plus ASCII and full-width colons, so "주소:" matches the label
            // "주소".
            String t = w.getText().replaceAll("[\\s:：]", "");
            for (String label : labels) {
                if (label.equals(t)) return w;
            }
        }
        return null;
    }

    private String extractAddressFromLines(int startIdx) {
        List<String> parts = new ArrayList<>();
        // Collects at most five lines from `startIdx`, with the same stop rules as strategy A.
        for (int i = startIdx; i < lines.size() && i < startIdx + 5; i++) {
            String lineText = lines.get(i).getWords().stream()
                    .filter(w -> !isNoiseWord(w))
                    .map(w -> w.getText().trim())
                    .collect(Collectors.joining(" "));
            if (lineText.isBlank()) break;
            if (looksLikeEndOfAddress(lineText)) break;
            parts.add(lineText);
        }
        return parts.isEmpty() ? null : normalizeAddress(String.join(" ", parts));
    }

    private String lineToText(TextLine line) {
        return line.getWords().stream()
                .filter(w -> !isNoiseWord(w))
                .map(w -> w.getText().trim())
                .collect(Collectors.joining(" "));
    }

    /**
     * Rules applied in order: the Hangul residue must be 2–5 syllables, must not overlap a label
     * in either direction, and must not start like an address. For example, "대한" fails because
     * "대한민국" contains it.
     */
    private boolean isValidName(String text) {
        if (text == null || text.isBlank()) return false;
        String korOnly = text.replaceAll("[^가-힣]", "");
        if (!KOR_NAME_PATTERN.matcher(korOnly).matches()) return false;
        String lower = text.toLowerCase();
        for (String noise : LABEL_NOISE) {
            if (noise.contains(korOnly) || korOnly.contains(noise)) return false;
        }
        for (String addr : ADDRESS_STARTERS) {
            if (korOnly.startsWith(addr)) return false;
        }
        return true;
    }

    /** 한글만 추출 (노이즈 제거) */
    private String extractKorName(String text) {
        if (text == null) return null;
        String kor = text.replaceAll("[^가-힣]", "");
        return kor.isBlank() ? null : kor;
    }

    private boolean isNoiseWord(OcrWord w) {
        // Uppercase Latin text is lowercased first, so "DRIVER" is matched as "driver".
        String lower = w.getText().trim().toLowerCase();
        if (NOISE_KEYWORDS.contains(lower)) return true;
        // Below 0.7 confidence, a word made only of Latin letters, apostrophes and periods is also
        // treated as noise.
        return w.getConfidence() < 0.7 && lower.matches("[a-z'.]+");
    }

    private boolean isKorean(String text) {
        return text != null && text.matches(".*[가-힣].*");
    }

    private boolean startsWithAddress(String text) {
        for (String starter : ADDRESS_STARTERS) {
            if (text.startsWith(starter)) return true;
        }
        return false;
    }

    private boolean hasAddressUnit(String text) {
        // A single-syllable containment check anywhere in the text, not a suffix check.
        return text.contains("구") || text.contains("군")
                || text.contains("시") || text.contains("면") || text.contains("읍");
    }

    private boolean looksLikeEndOfAddress(String text) {
        String c = text.replaceAll("\\s+", "");
        // Licence, renewal, issuer and condition keywords end an address block.
        if (c.contains("면허") || c.contains("갱신") || c.contains("경찰청")
                || c.contains("시장") || c.contains("구청장") || c.contains("조건")) return true;
        // 구분자가 있는 날짜 패턴
        if (DATE_PATTERN.matcher(c).find()) return true;
        // 구분자 없이 연도로 시작하는 숫자열도 종료 신호로 취급
        if (c.matches("(?:19|20)\\d{2}\\d{1,4}")) return true;
        return false;
    }

    private String normalizeAddress(String raw) {
        if (raw == null) return null;
        // Strips English licence words and the characters '日' and '@', collapses space runs, and
        // returns null if nothing remains.
        String c = raw
                .replaceAll("(?i)driver'?s?", "")
                .replaceAll("(?i)licen[sc]e", "")
                .replaceAll("[日@]", "")
                .replaceAll("\\s{2,}", " ")
                .trim();
        return c.isBlank() ? null : c;
    }

    private String toIsoDate(Matcher m) {
        // `Locale.ROOT` keeps ASCII digits, and month and day are zero-padded to two places.
        return String.format(Locale.ROOT, "%04d-%02d-%02d",
                Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)));
    }

    /**
     * 구분자 없는 날짜 숫자 파싱: YYYYMDD 또는 YYYYMMDD 형식
     */
    private String parseRawDateDigits(String digits) {
        if (digits == null || digits.length() < 7) return null;
        int year;
        try { year = Integer.parseInt(digits.substring(0, 4)); } catch (NumberFormatException e) { return null; }
        // Years outside 1990–2030 are rejected.
        if (year < 1990 || year > 2030) return null;
        // The caller guarantees at least seven digits, so `rest` has at least three.
        String rest = digits.substring(4);
        // Three digits means a one-digit month: "2021305" gives 2021-03-05.
        if (rest.length() == 3) {
            // YYYY M DD 형식
            int mo = Integer.parseInt(rest.substring(0, 1));
            int d  = Integer.parseInt(rest.substring(1, 3));
            if (mo >= 1 && mo <= 12 && d >= 1 && d <= 31)
                return String.format("%04d-%02d-%02d", year, mo, d);
        } else if (rest.length() >= 4) {
            // YYYY MM DD 형식
            int mo = Integer.parseInt(rest.substring(0, 2));
            int d  = Integer.parseInt(rest.substring(2, 4));
            if (mo >= 1 && mo <= 12 && d >= 1 && d <= 31)
                return String.format("%04d-%02d-%02d", year, mo, d);
        }
        return null;
    }

    /**
     * `y` is the vertical centre, used to pick the lowest date on the card.
     */
    private record DateCandidate(String date, double y) {}
}
