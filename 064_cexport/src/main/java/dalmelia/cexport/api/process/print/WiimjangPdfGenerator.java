/*
 * Builds a PDF for one vehicle from an HTML template on the classpath. generate runs three steps
 * in order: loadTemplate reads the template and reserializes it as XML, fillTemplate swaps the
 * {{...}} placeholders for owner, plate, VIN, make/model, year and today's date, and renderPdf
 * passes the markup to openhtmltopdf with a bundled font. Each value goes through safe and esc, so
 * nulls become empty text and markup characters cannot break the document.
 */
package dalmelia.cexport.api.process.print;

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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class WiimjangPdfGenerator {

    private static final String TEMPLATE = "/templates/위임장.html";
    private static final String FONT_PATH = "/fonts/NanumGothic-Regular.ttf";

    /**
     * Checked and unchecked failures alike, including a missing template, are logged with the
     * vehicle id and rethrown as IllegalStateException with the cause attached, so callers handle
     * one type.
     */
    public byte[] generate(Vehicle vehicle) {
        try {
            String html = loadTemplate(TEMPLATE);
            html = fillTemplate(html, vehicle);
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[WiimjangPdfGenerator] 위임장 PDF 생성 실패 vehicleId={}", vehicle.getId(), e);
            throw new IllegalStateException("위임장 PDF 생성 실패", e);
        }
    }

    private String loadTemplate(String path) throws IOException {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            // Reserializing with XML syntax writes void tags such as br in closed form, giving the
            // well-formed XHTML that openhtmltopdf's XML parser needs; the placeholders pass
            // through as plain text.
            Document doc = Jsoup.parse(raw);
            doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    private String fillTemplate(String html, Vehicle vehicle) {
        String ownerName = safe(vehicle.getOwnerName());
        String ownerSsn = safe(vehicle.getOwnerSsn());
        String ownerDob = extractBirthDate(ownerSsn);
        String ownerAddress = safe(vehicle.getOwnerAddress());

        String shipperName = "";
        String shipperBizNo = "";
        if (vehicle.getShipper() != null) {
            shipperName = safe(vehicle.getShipper().getName());
            shipperBizNo = safe(vehicle.getShipper().getBusinessNo());
        }

        String plateNo = safe(vehicle.getPlateNo());
        String vin = safe(vehicle.getVin());
        String vehicleDesc = buildVehicleDesc(vehicle);
        String year = vehicle.getYear() != null ? String.valueOf(vehicle.getYear()) : "";
        // The pattern yields a four-digit year and a zero-padded two-digit month and day, with two
        // spaces between parts.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy년  MM월  dd일"));

        // Values are escaped only at substitution, so an owner name containing '<' lands in the
        // markup as '&lt;' rather than as a tag.
        html = html.replace("{{OWNER_NAME}}", esc(ownerName));
        html = html.replace("{{OWNER_DOB}}", esc(ownerDob));
        html = html.replace("{{OWNER_ADDRESS}}", esc(ownerAddress));
        html = html.replace("{{OWNER_SSN}}", esc(ownerSsn));
        // 대표자 성명 및 사업자등록번호는 항상 빈칸
        html = html.replace("{{SHIPPER_NAME}}", "");
        html = html.replace("{{SHIPPER_BIZNO}}", "");
        html = html.replace("{{PLATE_NO}}", esc(plateNo));
        html = html.replace("{{VIN}}", esc(vin));
        html = html.replace("{{VEHICLE_DESC}}", esc(vehicleDesc));
        html = html.replace("{{YEAR}}", esc(year));
        html = html.replace("{{DATE}}", esc(date));

        return html;
    }

    private byte[] renderPdf(String html) throws Exception {
        html = PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // The font is registered only when the resource exists; otherwise rendering still runs
            // with the renderer's default fonts. The supplier opens a fresh stream each time the
            // renderer asks, and the family name must match what the template's styles request.
            if (getClass().getResource(FONT_PATH) != null) {
                builder.useFont(() -> getClass().getResourceAsStream(FONT_PATH), "NanumGothic");
            }
            builder.withHtmlContent(html, "");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }

    /**
     * Joins the trimmed make and model with one space, dropping whichever is blank: a blank make
     * with model 'X' gives 'X', while both present gives 'M X'.
     */
    private static String buildVehicleDesc(Vehicle vehicle) {
        String make = safe(vehicle.getMake());
        String model = safe(vehicle.getModel());
        if (make.isBlank() && model.isBlank()) return "";
        if (make.isBlank()) return model;
        if (model.isBlank()) return make;
        return make + " " + model;
    }

    private static String safe(String v) { return v != null ? v.trim() : ""; }

    private static String esc(String s) {
        if (s == null || s.isEmpty()) return "";
        // The ampersand is replaced first; doing it later would turn the '&lt;' just produced into
        // '&amp;lt;'. Quotes are left unchanged.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 주민등록번호에서 생년월일 추출 (YYYY.MM.DD 포맷)
     * 지원 형식: 하이픈 포함, 하이픈 없음
     * 성별 코드(7번째 자리) 3·4=2000년대, 그 외=1900년대
     */
    private static String extractBirthDate(String ssn) {
        if (ssn == null || ssn.isBlank()) return "";

        // 하이픈 제거
        String digits = ssn.replace("-", "");
        // Hyphens are removed wherever they appear; input with fewer than six remaining characters
        // comes back unchanged instead of as a date.
        if (digits.length() < 6) return ssn; // 파싱 불가 시 원본 반환

        String yy = digits.substring(0, 2);
        String mm = digits.substring(2, 4);
        String dd = digits.substring(4, 6);

        // 성별코드(7번째)로 세기 판별 (3·4 = 2000년대 이후)
        String century = "19";
        // Only a seventh character of '3' or '4' selects the 2000s; any other value, or a
        // six-character input, stays in the 1900s. For example, '990101-1234567' gives
        // '1999.01.01' and '050315-3000000' gives '2005.03.15'.
        if (digits.length() >= 7) {
            char g = digits.charAt(6);
            if (g == '3' || g == '4') century = "20";
        }

        return century + yy + "." + mm + "." + dd;
    }
}
