/*
 * Builds an English vehicle registration PDF from a Vehicle. generate loads an HTML template from
 * the classpath and reserializes it as XML with Jsoup. It then replaces each {{...}} placeholder
 * with an escaped value: Korean codes go through keyword maps first, and any remaining Hangul goes
 * to the translation service. Inspection rows are appended as raw markup, and the result is
 * rendered with openhtmltopdf. The translation service is the only injected state and the class
 * keeps no per-call fields. Translation failures keep the original text, while any other failure
 * in generate is logged and rethrown as IllegalStateException.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.api.document.KorEnTranslateService;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleInspection;
import dalmelia.cexport.global.pdf.PdfGlyphs;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Slf4j
@Component
@RequiredArgsConstructor
public class VehicleRegistrationEnPdfGenerator {

    /**
     * The leading slash makes Class.getResourceAsStream resolve this path from the classpath root
     * rather than from this class's package.
     */
    private static final String TEMPLATE  = "/templates/\uc790\ub3d9\ucc28\ub4f1\ub85d\uc99d_en.html";
    private static final String FONT_NANUM = "/fonts/NanumGothic-Regular.ttf";
    /** 검사 이력 테이블은 데이터 수와 무관하게 항상 13행으로 고정한다. */
    private static final int INSPECTION_TABLE_ROWS = 13;
    private static final DateTimeFormatter DATE_FMT  = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Locale.ENGLISH keeps the full month name in English whatever the server's default locale is;
     * the day is always two digits.
     */
    private static final DateTimeFormatter ISSUE_FMT = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH);

    /**
     * Final, so Lombok's RequiredArgsConstructor adds it as the constructor parameter Spring
     * injects.
     */
    private final KorEnTranslateService korEnTranslateService;

    // 번호판의 한글 글자를 로마자 표기로 매핑한다.
    private static final Map<Character, String> PLATE_KOR_TO_ENG = Map.ofEntries(
        Map.entry('\uac00', "GA"), Map.entry('\ub098', "NA"), Map.entry('\ub2e4', "DA"), Map.entry('\ub77c', "RA"),
        Map.entry('\ub9c8', "MA"), Map.entry('\ubc14', "BA"), Map.entry('\uc0ac', "SA"), Map.entry('\uc544', "A"),
        Map.entry('\uc790', "JA"), Map.entry('\ud558', "HA"),

        Map.entry('\uac70', "GEO"), Map.entry('\ub108', "NEO"), Map.entry('\ub354', "DEO"), Map.entry('\ub7ec', "REO"),
        Map.entry('\uba38', "MEO"), Map.entry('\ubc84', "BEO"), Map.entry('\uc11c', "SEO"), Map.entry('\uc5b4', "EO"),
        Map.entry('\uc800', "JEO"), Map.entry('\ud5c8', "HEO"),

        Map.entry('\uace0', "GO"), Map.entry('\ub178', "NO"), Map.entry('\ub3c4', "DO"), Map.entry('\ub85c', "RO"),
        Map.entry('\ubaa8', "MO"), Map.entry('\ubcf4', "BO"), Map.entry('\uc18c', "SO"), Map.entry('\uc624', "O"),
        Map.entry('\uc870', "JO"), Map.entry('\ud638', "HO"),

        Map.entry('\uad6c', "GU"), Map.entry('\ub204', "NU"), Map.entry('\ub450', "DU"), Map.entry('\ub8e8', "RU"),
        Map.entry('\ubb34', "MU"), Map.entry('\ubd80', "BU"), Map.entry('\uc218', "SU"), Map.entry('\uc6b0', "U"),
        Map.entry('\uc8fc', "JU"),

        Map.entry('\ubc30', "BAE")
    );

    /**
     * The three steps must run in this order, since renderPdf needs the filled XML text. Any
     * exception, including the missing-template IllegalStateException from loadTemplate, is
     * wrapped again with the vehicle id in the log.
     */
    public byte[] generate(Vehicle vehicle) {
        try {
            String html = loadTemplate(TEMPLATE);
            html = fillTemplate(html, vehicle);
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[VehicleRegistrationEnPdfGenerator] PDF 생성 실패 vehicleId={}", vehicle.getId(), e);
            throw new IllegalStateException("영문 자동차등록증 PDF 생성 실패", e);
        }
    }

    // ──────────────────────────────────────────────
    // Template loading & filling
    // ──────────────────────────────────────────────

    private String loadTemplate(String path) throws IOException {
        // getResourceAsStream returns null instead of throwing when the resource is absent, hence
        // the explicit check below.
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            Document doc = Jsoup.parse(raw);
            // XML syntax makes outerHtml emit well-formed markup, such as closed void tags, which
            // the renderer needs because it parses its input as XML. This is also why values are
            // escaped and entities are written numerically elsewhere.
            doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    /**
     * 템플릿의 {{...}} 자리표시자를 차량 정보로 치환한다.
     * 숫자 값은 천 단위 구분 기호로 포맷하고, 한글이 포함된 값은 영문으로 번역해 넣는다.
     */
    private String fillTemplate(String html, Vehicle vehicle) {
        // safe trims and maps null to "", so every value below is a non-null string and absent
        // fields print as empty text.
        String plate        = translatePlateNo(safe(vehicle.getPlateNo()));
        String firstReg     = vehicle.getFirstRegistratedAt() != null
                                    ? vehicle.getFirstRegistratedAt().format(DATE_FMT) : "";
        String carTypeEn    = toEnglishCarType(safe(vehicle.getCarType()));
        String usageEn      = toEnglishUsage(safe(vehicle.getVehicleUse()));
        String fuelEn       = toEnglishFuelType(safe(vehicle.getFuelType()));
        String modelEn      = translateIfHangul(safe(vehicle.getModel()));
        String modelCode    = safe(vehicle.getModelCode());
        String yearStr      = vehicle.getYear() != null ? String.valueOf(vehicle.getYear()) : "";
        String ownerEn      = translateIfHangul(safe(vehicle.getOwnerName()));
        String ownerId      = safe(vehicle.getOwnerSsn());
        String addrEn       = translateIfHangul(safe(vehicle.getOwnerAddress()));
        String docNo        = safe(vehicle.getDocNo());
        // fmtInt groups digits in US style: 4 stays "4", and 1998 becomes "1,998".
        String cylStr       = fmtInt(vehicle.getCylinderCount());
        String issuerStr    = translateIssuer(safe(vehicle.getIssuer()));
        String issueDate    = vehicle.getIssuedAt() != null ? vehicle.getIssuedAt().format(ISSUE_FMT) : "";

        String lengthStr    = fmtInt(vehicle.getLengthMm());
        String widthStr     = fmtInt(vehicle.getWidthMm());
        String heightStr    = fmtInt(vehicle.getHeightMm());
        String gwStr        = fmtInt(vehicle.getWeightKg());
        String dispStr      = fmtInt(vehicle.getDisplacement());
        String powerStr     = safe(vehicle.getPower());
        String seatStr      = fmtInt(vehicle.getSeating());
        String loadStr      = fmtInt(vehicle.getMaxLoadKg());
        String approvalStr  = safe(vehicle.getApprovalNo());
        // longValue() drops any fractional part before grouping, so an amount of 12345678.9 prints
        // as "12,345,678".
        String price        = vehicle.getPurchaseAmount() != null
                                    ? NumberFormat.getNumberInstance(Locale.US).format(vehicle.getPurchaseAmount().longValue())
                                    : "";

        // String.replace substitutes every occurrence of a placeholder, and a placeholder the
        // template lacks is silently skipped. esc is applied to each value because raw '&' or '<'
        // would break the XML.
        html = html.replace("{{DOC_NO}}",       esc(docNo));
        html = html.replace("{{FIRST_REG}}",    esc(firstReg));
        html = html.replace("{{PLATE}}",        esc(plate));
        html = html.replace("{{CAR_TYPE_EN}}",  esc(carTypeEn));
        html = html.replace("{{USAGE_EN}}",     esc(usageEn));
        html = html.replace("{{MODEL_EN}}",     esc(modelEn));
        html = html.replace("{{MODEL_CODE}}",   esc(modelCode));
        html = html.replace("{{YEAR}}",         esc(yearStr));
        // The VIN and engine type are inserted as stored, with neither keyword mapping nor
        // translation.
        html = html.replace("{{VIN}}",          esc(safe(vehicle.getVin())));
        html = html.replace("{{ENGINE}}",       esc(safe(vehicle.getEngineType())));
        html = html.replace("{{ADDR_EN}}",      esc(addrEn));
        html = html.replace("{{OWNER_EN}}",     esc(ownerEn));
        html = html.replace("{{OWNER_ID}}",     esc(ownerId));
        html = html.replace("{{ISSUE_DATE}}",   esc(issueDate));
        html = html.replace("{{ISSUER}}",       esc(issuerStr));
        html = html.replace("{{APPROVAL}}",     esc(approvalStr));

        html = html.replace("{{L}}",            esc(lengthStr));
        html = html.replace("{{W}}",            esc(widthStr));
        html = html.replace("{{H}}",            esc(heightStr));
        html = html.replace("{{GW}}",           esc(gwStr));
        html = html.replace("{{DISP}}",         esc(dispStr));
        html = html.replace("{{POWER}}",        esc(powerStr));
        html = html.replace("{{SEAT}}",         esc(seatStr));
        html = html.replace("{{LOAD}}",         esc(loadStr));
        html = html.replace("{{CYL}}",          esc(cylStr));
        html = html.replace("{{FUEL_EN}}",      esc(fuelEn));
        html = html.replace("{{PRICE}}",        esc(price));

        // Not passed through esc, because this is markup; each cell's text is escaped inside
        // cell().
        html = html.replace("{{INSPECTION_ROWS}}", buildInspectionRows(vehicle));

        return html;
    }

    /** 검사시작/검사종료/검사장소/주행거리/확인자/검사종류 6칸 행을 렌더. 부족분은 빈 행으로 채워 13행 고정. */
    private String buildInspectionRows(Vehicle vehicle) {
        List<VehicleInspection> inspections = vehicle.getInspections();
        StringBuilder sb = new StringBuilder();
        // Capped at 13, so inspections past the thirteenth are not printed, and a null list yields
        // only blank rows. For example, 5 inspections give 5 data rows followed by 8 blank rows.
        int dataRows = (inspections != null) ? Math.min(inspections.size(), INSPECTION_TABLE_ROWS) : 0;

        for (int i = 0; i < dataRows; i++) {
            VehicleInspection ins = inspections.get(i);
            // normalizeDate only swaps separators, so a dotted value in the form yyyy.MM.dd
            // becomes yyyy-MM-dd and any other text passes through apart from its dots.
            String from     = normalizeDate(safe(ins.getInspectFrom()));
            String until    = normalizeDate(safe(ins.getInspectUntil()));
            String place    = translateIfHangul(safe(ins.getPlace()));
            // The odometer is kept as its stored text, with no thousand grouping applied.
            String odometer = safe(ins.getOdometer());
            String verified = translateIfHangul(safe(ins.getVerifiedBy()));
            String type     = inspectTypeEn(safe(ins.getInspectType()));

            sb.append("<tr>")
              .append(cell(from))
              .append(cell(until))
              .append(cell(place))
              .append(cell(odometer))
              .append(cell(verified))
              .append(cell(type))
              .append("</tr>\n");
        }

        // Blank rows keep the table at exactly 13 rows whatever the data count; the blank-row
        // class lets the template style them separately.
        for (int i = dataRows; i < INSPECTION_TABLE_ROWS; i++) {
            sb.append("<tr class=\"blank-row\">")
              .append("<td>&#160;</td><td>&#160;</td><td>&#160;</td>")
              .append("<td>&#160;</td><td>&#160;</td><td>&#160;</td>")
              .append("</tr>\n");
        }
        return sb.toString();
    }

    /** 빈 셀은 줄바꿈 없는 공백(&#160;)으로 채운다. */
    private static String cell(String value) {
        // An empty cell gets a non-breaking space so the row keeps its height when rendered.
        String v = esc(value);
        // Uses the numeric entity &#160; because the template is XML after loading, and XML does
        // not define the named entity &nbsp;.
        return "<td>" + (v.isEmpty() ? "&#160;" : v) + "</td>";
    }

    /** 점(.) 구분 날짜를 하이픈(-) 구분으로 바꾼다. 값이 없으면 빈 문자열. */
    private static String normalizeDate(String raw) {
        // hasText is false for null, empty and whitespace-only strings.
        if (!StringUtils.hasText(raw)) return "";
        return raw.trim().replace('.', '-');
    }

    private String inspectTypeEn(String type) {
        if (!StringUtils.hasText(type)) return "";
        String s = type.trim();
        // The keyword checks run in order and the first match wins, so a value containing several
        // keywords takes the earliest label; a value matching none is translated as a whole.
        if (s.contains("종합")) return "Comprehensive";
        if (s.contains("정기")) return "Periodic";
        if (s.contains("재검") || s.contains("부재검")) return "Re-inspection";
        if (s.contains("신규")) return "New";
        if (s.contains("튜닝")) return "Tuning";
        return translateIfHangul(s);
    }

    /**
     * 번호판의 한글 글자는 매핑표로 로마자화하고, 영문 소문자는 대문자로 바꾼다.
     * 그 밖의 문자는 그대로 둔다.
     */
    static String translatePlateNo(String plateNo) {
        // Text-less input is returned unchanged, including null. Each mapped syllable becomes a
        // multi-letter romanization, so the output can be longer than the input. Only ASCII a–z is
        // uppercased, so "12ab" yields "12AB", and digits and spaces are copied as-is.
        if (!StringUtils.hasText(plateNo)) return plateNo;
        StringBuilder sb = new StringBuilder();
        for (char c : plateNo.toCharArray()) {
            String mapped = PLATE_KOR_TO_ENG.get(c);
            if (mapped != null) {
                sb.append(mapped);
            } else if (c >= 'a' && c <= 'z') {
                sb.append(Character.toUpperCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 승용은 Passenger Car, 승합은 Van / Minibus, 화물은 Truck / Cargo, 특수는 Special Purpose, 이륜은 Motorcycle 로 답한다. 그 외에는 영문 키워드를 보거나 번역한다. */
    private String toEnglishCarType(String carType) {
        if (!StringUtils.hasText(carType)) return "";
        String s = carType.trim();
        String lower = s.toLowerCase();
        // Korean keywords are tested on the original text, English keywords on the lowercased
        // copy. Because "suv" is tested before "van", a value containing both maps to SUV.
        if (s.contains("승용")) return "Passenger Car";
        if (s.contains("승합")) return "Van / Minibus";
        if (s.contains("화물")) return "Truck / Cargo";
        if (s.contains("특수")) return "Special Purpose";
        if (s.contains("이륜")) return "Motorcycle";
        if (lower.contains("suv")) return "SUV";
        if (lower.contains("sedan")) return "Sedan";
        if (lower.contains("van")) return "Van";
        if (lower.contains("truck")) return "Truck";
        return translateIfHangul(s);
    }

    /** 자가용/비사업용은 Private, 영업용/사업용은 Commercial, 관용은 Official 로 답한다. */
    private String toEnglishUsage(String use) {
        if (!StringUtils.hasText(use)) return "";
        String s = use.trim();
        // "비사업용" contains "사업용", so the Private check must stay ahead of the Commercial one or
        // non-business use would be labelled Commercial.
        if (s.contains("자가용") || s.contains("비사업용")) return "Private";
        if (s.contains("영업용") || s.contains("사업용")) return "Commercial";
        if (s.contains("관용")) return "Official";
        return translateIfHangul(s);
    }

    /** 연료타입이 PHEV(플러그인하이브리드) 인지, HEV(하이브리드) 인지, 수소 혹은 수소연료전지(FCEV) 인지, BEV(순수 전기차) 인지, 디젤(경유) 인지, 휘발유(가솔린)인지, LPG(LPI/엘피지/엘피아이) 인지, CNG 인지 판별 후, 매칭되는 영문을 반환 */
    private String toEnglishFuelType(String fuelType) {
        if (!StringUtils.hasText(fuelType)) return "";
        String s = fuelType.trim();
        String lower = s.toLowerCase();
        // "phev" contains "hev", so PHEV must be tested before Hybrid. Hydrogen is likewise tested
        // before Electric, so a value naming both maps to Hydrogen.
        if (lower.contains("phev") || s.contains("플러그인")) return "PHEV";
        if (lower.contains("hev") || s.contains("하이브리드")) return "Hybrid";
        if (s.contains("수소") || lower.contains("hydrogen") || lower.contains("fcev")) return "Hydrogen";
        if (s.contains("전기") || lower.contains("electric") || lower.contains("bev")) return "Electric";
        if (s.contains("디젤") || s.contains("경유") || lower.contains("diesel")) return "Diesel";
        if (s.contains("휘발유") || s.contains("가솔린") || lower.contains("gasoline") || lower.contains("petrol")) return "Gasoline";
        if (lower.contains("lpg") || lower.contains("lpi") || s.contains("엘피지") || s.contains("엘피아이")) return "LPG";
        if (lower.contains("cng") || s.contains("씨엔지")) return "CNG";
        return translateIfHangul(s);
    }

    /**
     * 번역서비스를 통해 한국어 문자열을 영문으로 변환한다.
     * 한글이 하나도 없으면 번역 호출 없이 원문을 그대로 반환한다.
     * 번역 실패 시 예외를 삼키고 원문을 반환하도록 한다.
     * */
    private String translateIfHangul(String s) {
        if (!StringUtils.hasText(s)) return s;
        // Only Hangul syllables (U+AC00–U+D7A3) and conjoining Jamo (U+1100–U+11FF) count, so
        // ASCII-only text never reaches the translation service.
        boolean hasHangul = s.codePoints().anyMatch(c -> (c >= 0xAC00 && c <= 0xD7A3) || (c >= 0x1100 && c <= 0x11FF));
        if (!hasHangul) return s;
        try {
            // A failed call keeps the untranslated text, so one bad field does not abort the whole
            // PDF.
            return korEnTranslateService.translateToEnglish(s);
        } catch (Exception e) {
            log.warn("[VehicleRegistrationEnPdfGenerator] 번역 실패 input={} err={}", s, e.getMessage());
            return s;
        }
    }

    /**
     * 발급기관의 행정구역 접미사(구청장/시장/군수)를 분리해 지역명만 번역하고
     * "HEAD OF 지역-GU", "MAYOR OF 지역-SI", "GOVERNOR OF 지역-GUN" 형태로 조합한다.
     * 지역명이 비거나 번역 결과가 비면 원문을 반환하고, 접미사가 없으면 전체를 번역한다.
     */
    private String translateIssuer(String issuer) {
        if (!StringUtils.hasText(issuer)) return issuer;
        // Text without Hangul skips both the suffix parsing and the translation.
        boolean hasHangul = issuer.codePoints().anyMatch(c -> (c >= 0xAC00 && c <= 0xD7A3) || (c >= 0x1100 && c <= 0x11FF));
        if (!hasHangul) return issuer;

        String s = issuer.trim();
        // The suffix is stripped from the trimmed text and only the region is translated. For
        // example, if the region translates to "Jongno", the result is "HEAD OF JONGNO-GU".
        if (s.endsWith("구청장")) {
            return buildIssuer("HEAD OF", s.substring(0, s.length() - "구청장".length()), "GU", issuer);
        }
        if (s.endsWith("시장")) {
            return buildIssuer("MAYOR OF", s.substring(0, s.length() - "시장".length()), "SI", issuer);
        }
        if (s.endsWith("군수")) {
            return buildIssuer("GOVERNOR OF", s.substring(0, s.length() - "군수".length()), "GUN", issuer);
        }
        return translateIfHangul(issuer);
    }

    /**
     * fallback is the whole original issuer text, used when the stripped region is empty or its
     * translation comes back blank.
     */
    private String buildIssuer(String prefix, String region, String suffix, String fallback) {
        String trimmed = region.trim();
        if (!StringUtils.hasText(trimmed)) return fallback;
        String romanized = translateIfHangul(trimmed);
        if (!StringUtils.hasText(romanized)) return fallback;
        // Locale.ENGLISH keeps uppercasing independent of the server locale, whose rules could map
        // letters such as 'i' differently.
        return prefix + " " + romanized.trim().toUpperCase(Locale.ENGLISH) + "-" + suffix;
    }

    private static String fmtInt(Integer value) {
        if (value == null) return "";
        // A new NumberFormat per call avoids sharing one across threads; NumberFormat is not
        // thread-safe and this component is a Spring singleton.
        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }

    private static String safe(String v) {
        return v != null ? v.trim() : "";
    }

    /**
     * Only &, < and > are escaped; quotes pass through unchanged.
     */
    private static String esc(String s) {
        if (s == null || s.isEmpty()) return "";
        // & must be replaced first, otherwise the &lt; and &gt; produced here would be escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ──────────────────────────────────────────────
    // PDF rendering
    // ──────────────────────────────────────────────

    private byte[] renderPdf(String html) throws Exception {
        // 렌더 전 글리프 정규화
        html = PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();

            // The font is registered only if the resource exists; the supplier opens the stream
            // when the renderer asks for it. "NanumGothic" is the family name a stylesheet must
            // reference to use it.
            if (getClass().getResource(FONT_NANUM) != null)
                builder.useFont(() -> getClass().getResourceAsStream(FONT_NANUM), "NanumGothic");

            // An empty base URI is passed, so relative URLs in the template have no document
            // location to resolve against.
            builder.withHtmlContent(html, "");
            builder.toStream(out);
            // run() writes the whole PDF into out, so the bytes are read only after it returns.
            builder.run();
            return out.toByteArray();
        }
    }
}
