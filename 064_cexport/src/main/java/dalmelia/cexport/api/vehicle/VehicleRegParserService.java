/*
 * Turns a document-parse response for a vehicle registration certificate into a VehicleRegParsed
 * record. parse walks each table element that has HTML content and splits it into rows of cell
 * text with Jsoup. Whenever a cell matches a label list, the next non-blank cell in the same row
 * becomes that label's value, stored under a string key in one shared map. putIfAbsent keeps only
 * the first non-blank value per key, so earlier tables and rows win. fillFromRawText then searches
 * the joined text of all elements for a plate, VIN or owner ID still missing, and the map is
 * converted to the record with year, date and integer normalisation.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.shipper.dto.response.UpstageContent;
import dalmelia.cexport.api.shipper.dto.response.UpstageElement;
import dalmelia.cexport.api.shipper.dto.response.UpstageResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegParsed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Holds no per-call state: every field is a static constant, and the working map is created inside
 * parse.
 */
@Slf4j
@Service
public class VehicleRegParserService {

    // 라벨
    private static final List<String> PLATE_LABELS = List.of("자동차등록번호");
    private static final List<String> CAR_TYPE_LABELS = List.of("차종");
    private static final List<String> USE_LABELS = List.of("용도");
    private static final List<String> MODEL_LABELS = List.of("차명");
    private static final List<String> VIN_LABELS = List.of("차대번호");
    private static final List<String> ENGINE_LABELS = List.of("원동기형식");
    /**
     * Because matchLabel tests containment, any cell whose text contains 성명 or 명칭 counts as an
     * owner label, including longer labels.
     */
    private static final List<String> OWNER_LABELS = List.of("소유자", "성명", "명칭");
    private static final List<String> OWNER_ID_LABELS = List.of("생년월일", "법인등록번호");
    private static final List<String> ADDRESS_LABELS = List.of("사용본거지");
    private static final List<String> FIRST_REG_LABELS = List.of("최초등록일");
    /**
     * 형식 is contained in 원동기형식, so that cell also feeds approvalNo, and the single approvalNo
     * value fills both typeCertNo and madeYM.
     */
    private static final List<String> APPROVAL_LABELS = List.of("형식", "제작연월", "형식및제작연월");
    private static final List<String> FUEL_LABELS = List.of("연료의종류", "연료의 종류", "연료종류", "연료");
    private static final List<String> DISP_LABELS = List.of("배기량");
    private static final List<String> WEIGHT_LABELS = List.of("총중량");
    private static final List<String> SEATING_LABELS = List.of("승차정원");
    private static final List<String> CYLINDER_LABELS = List.of("기통수", "기통");
    private static final List<String> ISSUER_LABELS = List.of("시장", "구청장", "군수", "도지사");
    private static final List<String> ISSUE_DATE_LABELS = List.of("발급일", "교부일");

    // 정규식
    private static final Pattern VIN_PATTERN = Pattern.compile("\\b([A-HJ-NPR-Z0-9]{17})\\b");

    // 한국 번호판 패턴 (지역명 선택, 두/세 자리 숫자 + 한글 + 네 자리 숫자)
    private static final Pattern PLATE_PATTERN = Pattern.compile(
            "((?<![0-9])(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?[0-9]{2,3}[가-힣][0-9]{4}(?![0-9]))"
    );

    // 앞 6자리-뒤 7자리 등록번호 패턴
    private static final Pattern KOR_ID_PATTERN = Pattern.compile("(\\d{6})[-\\s]?\\d{7}");
    // 앞 6자리만 있는 패턴
    private static final Pattern FRONT_ID_PATTERN = Pattern.compile("\\b(\\d{6})\\b");
    /**
     * Matches the first run of digits only; callers strip commas and spaces beforehand.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+)");
    /**
     * Accepts only four-digit years from 1900 to 2099.
     */
    private static final Pattern YEAR_PATTERN = Pattern.compile("\\b(19\\d{2}|20\\d{2})\\b");
    /**
     * Year, month and day may be split by a dot, hyphen, slash, 년/월 or whitespace, and the day has
     * no trailing bound; for example 2015-3-7 becomes 2015.03.07 in normalizeDate.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("\\b(19\\d{2}|20\\d{2})[.\\-/년\\s](\\d{1,2})[.\\-/월\\s](\\d{1,2})");

    /**
     * res must not be null, because elements() is called on it before any check; a null element
     * list is treated as empty.
     */
    public VehicleRegParsed parse(UpstageResponse res) {
        Map<String, String> map = new HashMap<>();

        // table만 대상
        List<UpstageElement> tableEls = Optional.ofNullable(res.elements()).orElse(List.of())
                .stream()
                .filter(e -> "table".equalsIgnoreCase(e.category()))
                .filter(e -> e.content() != null && StringUtils.hasText(e.content().html()))
                .toList();

        // 라벨-값 1차 매칭
        for (UpstageElement table : tableEls) {
            // Rows come back in document order, so a label found in an earlier row or table takes
            // precedence through putIfAbsent.
            List<List<String>> rows = parseHtmlTable(table.content().html());
            for (List<String> row : rows) {
                // Each cell is tested against every label list rather than an if-else chain, so
                // one cell can fill several keys.
                for (int i = 0; i < row.size(); i++) {
                    String cell = row.get(i);
                    if (isBlank(cell)) continue;

                    // Empty padding cells are skipped to reach the value; this is null when the
                    // label is the last non-blank cell in its row.
                    String next = nextNonBlank(row, i + 1);

                    // With no value cell, the label cell itself is searched, which covers a label
                    // and plate number written in the same cell.
                    if (matchLabel(cell, PLATE_LABELS))
                        putIfAbsent(map, "plateNo", extractPlate(coalesce(next, cell)));
                    if (matchLabel(cell, CAR_TYPE_LABELS))
                        putIfAbsent(map, "carType", next);
                    if (matchLabel(cell, USE_LABELS))
                        putIfAbsent(map, "vehicleUse", next);
                    if (matchLabel(cell, MODEL_LABELS))
                        putIfAbsent(map, "modelName", next);
                    if (matchLabel(cell, VIN_LABELS))
                        putIfAbsent(map, "vin", extractVin(coalesce(next, cell)));
                    if (matchLabel(cell, ENGINE_LABELS))
                        putIfAbsent(map, "engineType", next);
                    if (matchLabel(cell, OWNER_LABELS))
                        putIfAbsent(map, "ownerName", sanitizeOwnerName(next));
                    // Kept as written here; extractOwnerIdFront reformats it only when the record
                    // is built.
                    if (matchLabel(cell, OWNER_ID_LABELS))
                        putIfAbsent(map, "ownerId", next); // 원문 보관
                    if (matchLabel(cell, ADDRESS_LABELS))
                        putIfAbsent(map, "ownerAddress", next);
                    if (matchLabel(cell, FIRST_REG_LABELS))
                        putIfAbsent(map, "firstReg", next);
                    if (matchLabel(cell, APPROVAL_LABELS))
                        putIfAbsent(map, "approvalNo", next);
                    if (matchLabel(cell, FUEL_LABELS))
                        putIfAbsent(map, "fuelType", next);
                    // Only digits survive, so a value such as 1,998cc is stored as 1998 and can
                    // later be parsed as an integer.
                    if (matchLabel(cell, DISP_LABELS))
                        putIfAbsent(map, "displacement", extractNumber(next));
                    if (matchLabel(cell, WEIGHT_LABELS))
                        putIfAbsent(map, "weightKg", extractNumber(next));
                    if (matchLabel(cell, SEATING_LABELS))
                        putIfAbsent(map, "seating", extractNumber(next));
                    if (matchLabel(cell, CYLINDER_LABELS))
                        putIfAbsent(map, "cylinders", extractNumber(next));
                    if (matchLabel(cell, ISSUE_DATE_LABELS))
                        putIfAbsent(map, "issuedAt", next);
                    // When the label cell has nothing after it, the label text itself becomes the
                    // issuer, since coalesce falls back to cell.
                    if (matchLabel(cell, ISSUER_LABELS))
                        putIfAbsent(map, "issuer", coalesce(next, cell));
                }
            }
        }

        // 라벨 매칭 실패한 경우 대비: 레이블 없이 값만 있는 케이스 정규식 백업
        fillFromRawText(res, map);

        // Logs only whether the plate and VIN were found, not their values.
        log.info("[VehicleReg] OCR parsing completed. plateNo={}, vin={}",
                map.get("plateNo") != null ? "present" : "absent",
                map.get("vin") != null ? "present" : "absent");

        // VehicleRegParsed(schema 순서에 맞춤: 누락 null)
        return new VehicleRegParsed(
                map.get("plateNo"),            // plateNo
                map.get("vin"),
                map.get("modelName"),
                parseYear(map.get("modelName"), map.get("firstReg")),          //  year
                null,                          //  variant
                map.get("carType"),            // body
                map.get("vehicleUse"),         // vehicleUse
                map.get("fuelType"),           // fuel
                parseInteger(map.get("displacement")), // engineCC
                parseInteger(map.get("weightKg")),     // weightGvwr
                null, null, null,              // lenMm, widthMm, heightMm
                null, null,                    // maxLoadKg, power
                map.get("engineType"),         // engineModel
                normalizeDate(map.get("firstReg")), // firstRegistrationDate
                parseInteger(map.get("seating")), // seatingCapacity
                map.get("approvalNo"),         // typeCertNo
                map.get("approvalNo"),         // madeYM
                map.get("ownerName"),          // ownerName
                extractOwnerIdFront(map.get("ownerId")), // ownerId
                map.get("ownerAddress"),       // ownerAddress
                null,                          // ownerRegNo
                parseInteger(map.get("cylinders")), // cylinders
                map.get("issuer"),             // issuer
                normalizeDate(map.get("issuedAt")), // issuedDate
                null                           // rawText
        );
    }

    // ==== 보조 정규식 백업 채우기 ====
    private void fillFromRawText(UpstageResponse res, Map<String, String> out) {
        // Covers every element, not only tables, so values outside any table can still be found.
        String raw = collectRawText(res);
        if (isBlank(raw)) return;

        // 차량번호(자동차등록번호)
        if (isBlank(out.get("plateNo"))) {
            String plate = extractPlate(raw);
            putIfAbsent(out, "plateNo", plate);
        }
        // 차대번호
        if (isBlank(out.get("vin"))) {
            String vin = extractVin(raw);
            putIfAbsent(out, "vin", vin);
        }
        // 소유자ID(생년월일/법인등록번호)
        if (isBlank(out.get("ownerId"))) {
            // Only the full six-plus-seven-digit form is accepted here, and the whole match,
            // including any separator, is stored.
            Matcher m1 = KOR_ID_PATTERN.matcher(raw);
            if (m1.find()) {
                putIfAbsent(out, "ownerId", m1.group(0));
            }
        }
    }

    // ==== 추출/정제 helpers ====
    private String extractPlate(String text) {
        if (isBlank(text)) return null;
        // Runs of whitespace are collapsed first because the pattern allows at most one space
        // after the region name; for example 서울  12가3456 matches as 서울 12가3456 and is returned as
        // 서울12가3456.
        String t = text.replaceAll("\\s+", " ");
        Matcher m = PLATE_PATTERN.matcher(t);
        return m.find() ? m.group(1).replace(" ", "") : null;
    }

    private String extractVin(String text) {
        if (isBlank(text)) return null;
        // The text is first matched as written; failing that, whitespace is dropped so a VIN split
        // by spaces rejoins. Uppercasing is needed because the class has no lowercase letters and
        // excludes I, O and Q.
        String u = text.toUpperCase();
        // The word boundaries keep a 17-character run inside a longer alphanumeric run from
        // matching on this first pass.
        Matcher m = VIN_PATTERN.matcher(u);
        if (m.find()) return m.group(1);
        String t = u.replaceAll("\\s+", "");
        m = VIN_PATTERN.matcher(t);
        return m.find() ? m.group(1) : null;
    }

    private String extractNumber(String text) {
        if (isBlank(text)) return null;
        // 4,032 cc -> 4032
        String t = text.replaceAll("[,\\s]", "");
        // Only the first number is kept, so 승차 5인 gives 5.
        Matcher m = NUMBER_PATTERN.matcher(t);
        return m.find() ? m.group(1) : null;
    }

    private String extractOwnerIdFront(String raw) {
        if (isBlank(raw)) return null;
        // Whitespace is removed first so that 123456 - 1234567 still matches the full pattern.
        String cleaned = raw.replaceAll("\\s+", "");
        // 우선 완전 패턴 먼저
        Matcher m = Pattern.compile("(\\d{6})[-\\s]?(\\d{7})").matcher(cleaned);
        if (m.find()) {
            // A full match returns all thirteen digits in 123456-1234567 form, not only the front
            // part.
            return m.group(1) + "-" + m.group(2); // 앞6 - 뒤7 형식
        }
        // 부분 노출/있으면 앞6만
        Matcher front = FRONT_ID_PATTERN.matcher(raw);
        return front.find() ? front.group(1) : null;
    }

    private String sanitizeOwnerName(String v) {
        if (isBlank(v)) return null;
        // 연속 공백을 한 칸으로 정리
        return v.replaceAll("\\s+", " ").trim();
    }

    private Integer parseYear(String model, String firstReg) {
        // The year is taken only from the first-registration text, for example 2018 from
        // 2018-05-03; null when none is found.
        if (!isBlank(firstReg)) {
            Matcher m = YEAR_PATTERN.matcher(firstReg);
            if (m.find()) return Integer.valueOf(m.group(1));
        }
        return null;
    }

    private String normalizeDate(String raw) {
        if (isBlank(raw)) return null;
        Matcher m = DATE_PATTERN.matcher(raw);
        if (m.find()) {
            String y = m.group(1);
            String mo = String.format("%02d", Integer.parseInt(m.group(2)));
            String d = String.format("%02d", Integer.parseInt(m.group(3)));
            return y + "." + mo + "." + d;
        }
        // When no date shape matches, the trimmed input is returned unchanged rather than null.
        return raw.trim();
    }

    private Integer parseInteger(String v) {
        if (isBlank(v)) return null;
        // Values outside the int range throw NumberFormatException and so come back as null.
        try { return Integer.parseInt(v.replaceAll("[,\\s]", "")); }
        catch (NumberFormatException e) { return null; }
    }

    /**
     * Returns the first argument that is not null or whitespace-only, or null if there is none.
     */
    private String coalesce(String... vals) {
        for (String v : vals) if (!isBlank(v)) return v;
        return null;
    }

    private String collectRawText(UpstageResponse res) {
        if (res == null || res.elements() == null) return null;
        List<String> acc = new ArrayList<>();
        for (UpstageElement el : res.elements()) {
            UpstageContent c = el.content();
            if (c == null) continue;
            // For each element, plain text is preferred, then markdown, then HTML reduced to its
            // text, so each element contributes at most one entry.
            if (StringUtils.hasText(c.text())) { acc.add(c.text()); continue; }
            if (StringUtils.hasText(c.markdown())) { acc.add(c.markdown()); continue; }
            if (StringUtils.hasText(c.html())) { acc.add(Jsoup.parse(c.html()).text()); }
        }
        // Entries are joined with newlines; the result is null rather than empty when no element
        // had text.
        return acc.isEmpty() ? null : String.join("\n", acc);
    }

    private List<List<String>> parseHtmlTable(String html) {
        List<List<String>> out = new ArrayList<>();
        if (isBlank(html)) return out;
        Document doc = Jsoup.parse(html);
        for (Element tr : doc.select("tr")) {
            // Only direct child cells are taken so a nested table's cells are not merged into the
            // outer row; doc.select still visits the nested rows on their own.
            Elements cells = tr.select("> th, > td");
            if (cells.isEmpty()) continue;
            // A row whose only cell wraps a nested table is skipped, because that table's rows are
            // already visited separately.
            if (cells.size() == 1 && !cells.get(0).select("table").isEmpty()) continue;
            List<String> row = cells.stream()
                    .map(Element::text)
                    .map(String::trim)
                    .collect(Collectors.toList());
            // Rows in which every cell is blank are dropped.
            if (row.stream().anyMatch(v -> !isBlank(v))) out.add(row);
        }
        return out;
    }

    private boolean matchLabel(String text, List<String> labels) {
        if (isBlank(text)) return false;
        // Whitespace, ASCII colons and full-width colons are removed before comparison, so 자동차
        // 등록번호 : matches 자동차등록번호.
        String n = text.replaceAll("\\s+", "").replace(":", "").replace("：", "").toLowerCase();
        // Cells longer than 80 characters after normalisation are never treated as labels.
        if (n.isEmpty() || n.length() > 80) return false;
        for (String lab : labels) {
            String ln = lab.replaceAll("\\s+", "").toLowerCase();
            // Matching is by containment, so a value cell that happens to contain a label word,
            // such as 시장, also counts as a label.
            if (n.equals(ln) || n.contains(ln)) return true;
        }
        return false;
    }

    private String nextNonBlank(List<String> row, int start) {
        for (int i = start; i < row.size(); i++) {
            if (!isBlank(row.get(i))) return row.get(i);
        }
        return null;
    }

    private void putIfAbsent(Map<String, String> map, String key, String value) {
        // The first non-blank value wins and is stored trimmed; blank values never overwrite or
        // fill a key.
        if (!isBlank(value) && isBlank(map.get(key))) map.put(key, value.trim());
    }

    /**
     * Whitespace-only strings count as blank as well as null.
     */
    private boolean isBlank(String v) { return v == null || v.trim().isEmpty(); }
}
