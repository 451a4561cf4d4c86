/*
 * Produces an English-language malso certificate PDF, only for a vehicle that already has a malso
 * date. generate checks that date, fills the raw template's placeholders from Vehicle fields, and
 * renders with two optional fonts. Car type and usage go through fixed keyword tables first; other
 * Korean text goes to KorEnTranslateService only when it contains Hangul, and a translation
 * failure is logged and the trimmed original kept. Verification, certificate and issue-date fields
 * stay blank, and the owner ID column depends on whether the owner type is corporate.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.api.document.KorEnTranslateService;
import dalmelia.cexport.api.vehicle.VehicleNameEnService;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.global.pdf.PdfGlyphs;
import dalmelia.cexport.global.text.HangulText;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 영문 말소증 PDF 생성기
 *
 * 양식: templates/말소증_en.html.
 * 값은 vehicle(소유자·제원) 기반이며 한국어 값은 영문으로 매핑/번역한다.
 * 말소일이 없는 차량은 생성하지 않는다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MalsoCertificateEnPdfGenerator {

    private static final String TEMPLATE = "/templates/말소증_en.html";
    private static final String FONT_MYEONGJO = "/fonts/NanumMyeongjo-Regular.ttf";
    private static final String FONT_NANUM    = "/fonts/NanumGothic-Regular.ttf";
    private static final String BLANK = "";
    private static final DateTimeFormatter EN_DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH);

    private final KorEnTranslateService korEnTranslateService;

    public byte[] generate(Vehicle vehicle) {
        // The check sits outside the try, so a vehicle without a malso date gets this exception
        // directly, with its plate number, rather than the wrapped one below.
        if (vehicle.getMalsoDate() == null) {
            throw new IllegalStateException("말소가 완료되지 않은 차량입니다: " + vehicle.getPlateNo());
        }
        try {
            String html = fillTemplate(loadTemplate(), vehicle);
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[MalsoCertificateEn] PDF 생성 실패 vehicleId={}", vehicle.getId(), e);
            throw new IllegalStateException("영문 말소증 PDF 생성 실패", e);
        }
    }

    private String fillTemplate(String html, Vehicle v) {
        // Values are escaped except the year, the blank literals and the output of mileage, date
        // and count, which hold only digits, separators and English month names; ownerId and
        // malsoReason handle their own output.
        html = html
                .replace("{{VERIFY_NO}}", BLANK)          // 번호류는 비워 둠
                .replace("{{CERT_NO}}", BLANK)
                .replace("{{ISSUE_DATE}}", BLANK)
                .replace("{{PLATE_NO}}", esc(v.getPlateNo()))
                .replace("{{VIN}}", esc(v.getVin()))
                .replace("{{MODEL}}", esc(vehicleName(v)))
                .replace("{{YEAR}}", v.getYear() == null ? "" : String.valueOf(v.getYear()))
                .replace("{{CAR_TYPE}}", esc(toEnglishCarType(v.getCarType())))
                .replace("{{MILEAGE}}", mileage(v.getMileage()))
                .replace("{{ENGINE_TYPE}}", esc(v.getEngineType()))
                .replace("{{APPROVAL_NO}}", esc(v.getSpecManagementNo()))
                .replace("{{VEHICLE_USE}}", esc(toEnglishUsage(v.getVehicleUse())))
                .replace("{{FIRST_REG_DATE}}", date(v.getFirstRegistratedAt()))
                .replace("{{BIZ_PERIOD}}", esc(v.getBusinessUsePeriod()))
                .replace("{{OWNER_NAME}}", esc(toEnglish(v.getOwnerName())))
                .replace("{{OWNER_ID}}", ownerId(v, v.getOwnerType()))
                .replace("{{MALSO_DATE}}", date(v.getMalsoDate()))
                .replace("{{CERT_USE}}", "for Certificate")           // 고정값
                .replace("{{MALSO_REASON}}", malsoReason(v))
                .replace("{{SEIZURE}}", count(v.getSeizureCount()))
                .replace("{{MORTGAGE}}", count(v.getMortgageCount()));
        return html;
    }

    /**
     * 말소사유 — ownerType 이 SCRAP 이면 폐차 말소, 아니면 수출 말소.
     */
    private String malsoReason(Vehicle v) {
        // Every owner type other than SCRAP, including null, is reported as an export
        // cancellation.
        return v.getOwnerType() == VehicleOwnerType.SCRAP
                ? "Scrapping (Scrap De-registration)"
                : "For export (Export Cancellation)";
    }

    /**
     * 소유자 ID 열.
     * - 법인: vehicle.ownerSsn 원본 그대로 (trim 만 적용).
     * - 개인: 생년월일을 영문 포맷으로. vehicle.ownerBirthDate 우선, 없으면 ownerSsn 에서 추출.
     */
    private String ownerId(Vehicle v, VehicleOwnerType ownerType) {
        String ssn = v.getOwnerSsn();
        // Corporate owners show the stored number trimmed and escaped; no birth date is derived.
        if (isCorporate(ownerType)) {
            return esc(ssn == null ? "" : ssn.trim());
        }
        // An explicit birth date wins over anything parsed from the number.
        if (v.getOwnerBirthDate() != null) return v.getOwnerBirthDate().format(EN_DATE);
        if (!StringUtils.hasText(ssn)) return "";
        String digits = ssn.replaceAll("[^0-9]", "");
        if (digits.length() < 6) return "";
        String head = digits.substring(0, 6);
        try {
            int yy = Integer.parseInt(head.substring(0, 2));
            int mm = Integer.parseInt(head.substring(2, 4));
            int dd = Integer.parseInt(head.substring(4, 6));
            // Range check only; an impossible day such as month 02 day 31 passes here, makes
            // LocalDate.of throw, and the catch turns it into a blank.
            if (mm < 1 || mm > 12 || dd < 1 || dd > 31) return "";
            int century = 1900;
            // A seventh digit of 3, 4, 7 or 8 selects the 2000s, so "850615-2…" stays in the 1900s
            // and prints "June 15, 1985". With exactly six digits, two-digit years up to the
            // current year's last two digits become 20yy and larger ones 19yy.
            if (digits.length() >= 7) {
                char c = digits.charAt(6);
                if (c == '3' || c == '4' || c == '7' || c == '8') century = 2000;
            } else if (yy <= java.time.LocalDate.now().getYear() % 100) {
                century = 2000;
            }
            return java.time.LocalDate.of(century + yy, mm, dd).format(EN_DATE);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the three CORP_ types count as corporate; any other value, or null, takes the personal
     * branch.
     */
    private boolean isCorporate(VehicleOwnerType ownerType) {
        return ownerType == VehicleOwnerType.CORP_PROFIT
                || ownerType == VehicleOwnerType.CORP_NONPROFIT
                || ownerType == VehicleOwnerType.CORP_ZERO_RATE;
    }

    /** 차명: 사용 가능한 vehicle.nameEn 우선. make 없으면 model 만 번역, 아니면 make + model 번역 */
    String vehicleName(Vehicle v) {
        // VehicleNameEnService.isUsable decides whether the stored English name is taken; the
        // method has package access, so other classes in this package can call it directly.
        if (VehicleNameEnService.isUsable(v.getNameEn())) return v.getNameEn().trim();
        if (!StringUtils.hasText(v.getMake())) return toEnglishModelOnly(v.getModel());
        return toEnglish(joinName(v.getMake(), v.getModel()));
    }

    private String toEnglishModelOnly(String model) {
        if (!StringUtils.hasText(model)) return "";
        // Only text containing Hangul reaches the model-only translation, and a failure there
        // falls back to the trimmed model.
        if (!HangulText.contains(model)) return model.trim();
        try {
            return korEnTranslateService.translateVehicleModelOnly(model.trim());
        } catch (Exception e) {
            log.warn("[MalsoCertificateEn] 차명 번역 실패 — 원문 사용: {}", e.getMessage());
            return model.trim();
        }
    }

    private String joinName(String make, String model) {
        // Callers pass a make that has text; with no model the make is returned untrimmed, and
        // toEnglish trims it afterwards.
        if (!StringUtils.hasText(model)) return make;
        return make.trim() + " " + model.trim();
    }

    /** 차종: 한국어 분류 → 영문 매핑 */
    private String toEnglishCarType(String carType) {
        if (!StringUtils.hasText(carType)) return "";
        String s = carType.trim();
        // The first matching keyword wins; unmatched values go to the general translation.
        if (s.contains("승용")) return "Passenger Car";
        if (s.contains("승합")) return "Van / Minibus";
        if (s.contains("화물")) return "Truck / Cargo";
        if (s.contains("특수")) return "Special Purpose";
        if (s.contains("이륜")) return "Motorcycle";
        return toEnglish(s);
    }

    /** 용도: 한국어 분류 → 영문 매핑 */
    private String toEnglishUsage(String use) {
        if (!StringUtils.hasText(use)) return "";
        String s = use.trim();
        // "비사업용" also contains "사업용", so this private check must come before the commercial one or
        // it would map to Commercial.
        if (s.contains("자가용") || s.contains("비사업용")) return "Private";
        if (s.contains("영업용") || s.contains("사업용")) return "Commercial";
        if (s.contains("관용")) return "Official";
        return toEnglish(s);
    }

    private String toEnglish(String s) {
        if (!StringUtils.hasText(s)) return "";
        // Non-Hangul text is returned trimmed without a service call.
        if (!HangulText.contains(s)) return s.trim();
        try {
            return korEnTranslateService.translateToEnglish(s.trim());
        } catch (Exception e) {
            log.warn("[MalsoCertificateEn] 번역 실패 — 원문 사용: {}", e.getMessage());
            return s.trim();
        }
    }

    private String mileage(Integer km) {
        // Default-locale grouping with a spaced unit, e.g. 12345 becomes "12,345 km".
        return km == null ? "" : String.format("%,d km", km);
    }

    private String count(Integer n) {
        return n == null ? "" : String.valueOf(n);
    }

    private String date(LocalDate d) {
        // EN_DATE prints the full English month name and an unpadded day regardless of the
        // server's default locale.
        return d == null ? "" : d.format(EN_DATE);
    }

    private String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String loadTemplate() throws IOException {
        try (InputStream is = getClass().getResourceAsStream(TEMPLATE)) {
            if (is == null) {
                throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + TEMPLATE);
            }
            // Returned as read, without the jsoup XML re-serialisation the other generators apply,
            // so the template file itself has to be markup the renderer can parse.
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private byte[] renderPdf(String html) throws Exception {
        // 유니코드 특수문자 정규화
        html = PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // Each font is registered only when its resource exists, so a missing font file leaves
            // the renderer on its defaults instead of failing.
            if (getClass().getResource(FONT_MYEONGJO) != null) {
                builder.useFont(() -> getClass().getResourceAsStream(FONT_MYEONGJO), "NanumMyeongjo");
            }
            if (getClass().getResource(FONT_NANUM) != null) {
                builder.useFont(() -> getClass().getResourceAsStream(FONT_NANUM), "NanumGothic");
            }
            builder.withHtmlContent(html, "");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }
}
