/*
 * Builds the malso application form PDF from a classpath HTML template: generate loads the
 * template, fills its {{...}} placeholders from the Vehicle, and renders the result to bytes.
 * Loading re-serialises the markup in XML syntax before any values are inserted, and each inserted
 * vehicle value is trimmed by safe and escaped by esc. The Company argument is passed along but
 * never read, and only static constants are held, so calls share no state.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.pdf.PdfGlyphs;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 말소등록 신청서 PDF
 * templates/말소신청서.html 기반 — 차량/소유자 정보를 채워 렌더링
 */
@Slf4j
@Component
public class MalsoApplicationPdfGenerator {

    private static final String TEMPLATE = "/templates/말소신청서.html";
    private static final String FONT_PATH = "/fonts/NanumGothic-Regular.ttf";

    /** 말소신청서 PDF — Vehicle 정보 기반 자동 기재 */
    public byte[] generate(Vehicle vehicle, Company company) {
        // Any failure, including a missing template, is logged with the vehicle id and rethrown as
        // IllegalStateException with the cause attached, so callers see one exception type.
        try {
            String html = loadTemplate(TEMPLATE);
            html = fillTemplate(html, vehicle, company);
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[MalsoApplicationPdfGenerator] 말소등록 신청서 PDF 생성 실패 vehicleId={}", vehicle.getId(), e);
            throw new IllegalStateException("말소등록 신청서 PDF 생성 실패", e);
        }
    }

    private String loadTemplate(String path) throws IOException {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) {
                throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            }
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            // Parsing with jsoup and printing in XML syntax closes void tags and repairs loose
            // markup, so the renderer receives well-formed XML.
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(raw);
            doc.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    private String fillTemplate(String html, Vehicle vehicle, Company company) {
        String ownerName      = safe(vehicle.getOwnerName());
        String ownerSsn       = safe(vehicle.getOwnerSsn());
        String ownerAddress   = safe(vehicle.getOwnerAddress());
        String plateNo        = safe(vehicle.getPlateNo());
        String vin            = safe(vehicle.getVin());
        // Grouped with the default locale and suffixed without a space, e.g. 123456 becomes
        // "123,456km"; a null mileage leaves the field blank.
        String mileage        = vehicle.getMileage() != null
                                    ? String.format("%,d", vehicle.getMileage()) + "km" : "";
        String applicantName  = ownerName;
        String applicantBirth = extractBirthDate(ownerSsn);
        // Taken from the system clock, with two spaces after the year part and after the month
        // part.
        String today          = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy년  MM월  dd일"));

        // String.replace swaps every occurrence, so a placeholder repeated in the template is
        // filled in each place.
        html = html.replace("{{OWNER_NAME}}", esc(ownerName));
        html = html.replace("{{OWNER_SSN}}", esc(ownerSsn));
        html = html.replace("{{OWNER_ADDRESS}}", esc(ownerAddress));
        html = html.replace("{{PLATE_NO}}", esc(plateNo));
        html = html.replace("{{VIN}}", esc(vin));
        html = html.replace("{{MILEAGE}}", esc(mileage));
        html = html.replace("{{DATE}}", esc(today));
        html = html.replace("{{APPLICANT_NAME}}", esc(applicantName));
        html = html.replace("{{APPLICANT_BIRTH}}", esc(applicantBirth));

        // Both check marks are set to "V" for every vehicle, whatever its data.
        html = html.replace("{{MALSO_REASON_EXPORT_CHECK}}", "V");
        html = html.replace("{{MALSO_CERT_CHECK}}", "V");

        return html;
    }

    private byte[] renderPdf(String html) throws Exception {
        // 유니코드 특수문자 정규화
        html = PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // The font is registered only if the resource exists; otherwise rendering goes on with
            // the renderer's own fonts.
            if (getClass().getResource(FONT_PATH) != null) {
                builder.useFont(() -> getClass().getResourceAsStream(FONT_PATH), "NanumGothic");
            }
            builder.withHtmlContent(html, "");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }

    private static String safe(String v) {
        return v != null ? v.trim() : "";
    }

    /**
     * Ampersand is replaced first so the entities added for < and > are not escaped a second time.
     */
    private static String esc(String s) {
        if (s == null || s.isEmpty()) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Reads the first six digits as yymmdd and the seventh as a century marker: "900101-1234567"
     * gives "1990 01 01", while a seventh digit of 3 or 4 switches the prefix to 20. Only dashes
     * are removed, and input with fewer than six digits is returned as it stands.
     */
    private static String extractBirthDate(String ssn) {
        if (ssn == null || ssn.isBlank()) return "";
        String digits = ssn.replace("-", "");
        if (digits.length() < 6) return ssn;
        String yy = digits.substring(0, 2);
        String mm = digits.substring(2, 4);
        String dd = digits.substring(4, 6);
        String century = "19";
        if (digits.length() >= 7) {
            char g = digits.charAt(6);
            if (g == '3' || g == '4') century = "20";
        }
        return century + yy + " " + mm + " " + dd;
    }
}
