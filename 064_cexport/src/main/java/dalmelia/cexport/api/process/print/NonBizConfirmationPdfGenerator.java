/*
 * Builds the non-business confirmation PDF for one vehicle. generate loads the classpath HTML
 * template and re-serializes it through jsoup. It then replaces the {{...}} placeholders with
 * escaped vehicle and owner fields plus an optional seal image, and renders the final string to
 * PDF bytes. Placeholders are replaced in the already-serialized text, so loading must come before
 * filling. Any failure, including a missing template, reaches the caller as an
 * IllegalStateException wrapping the cause.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.vehicle.Vehicle;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 비사업용 확인서 PDF 생성기
 * - classpath:/templates/비사업용확인서.html 에 {{변수}} 치환 후 openhtmltopdf 로 렌더링
 * - OWNER_STAMP 는 매도인 인감(buildOwnerStamp()에서 주입)
 */
@Slf4j
@Component
public class NonBizConfirmationPdfGenerator {

    private static final String TEMPLATE = "/templates/비사업용확인서.html";
    private static final String FONT_PATH = "/fonts/NanumGothic-Regular.ttf";
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy년  MM월  dd일");

    public byte[] generate(Vehicle vehicle, dalmelia.cexport.domain.company.Company company) {
        try {
            // 회사 인감 비활성화 시 buildOwnerStamp → 빈 문자열.
            String html = loadTemplate(TEMPLATE);
            // A null company counts as seal-enabled, so the owner's seal is attempted by default;
            // only a company reporting the seal disabled gets an empty stamp.
            html = fillTemplate(html, vehicle, company == null || company.isOwnerSealEnabled());
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[NonBizConfirmationPdfGenerator] 비사업용확인서 PDF 생성 실패 vehicleId={}",
                    vehicle.getId(), e);
            throw new IllegalStateException("비사업용확인서 PDF 생성 실패", e);
        }
    }

    private String loadTemplate(String path) throws java.io.IOException {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(raw);
            // XML syntax output turns loose HTML such as unclosed or void tags into well-formed
            // markup for the XML parser openhtmltopdf uses; plain {{...}} text passes through
            // unchanged.
            doc.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    private String fillTemplate(String html, Vehicle vehicle, boolean ownerSeal) {
        String plateNo     = safe(vehicle.getPlateNo());
        String vin         = safe(vehicle.getVin());
        String vehicleDesc = buildVehicleDesc(vehicle);
        // Null year and mileage become empty strings, so their placeholders are cleared rather
        // than left visible; under a comma-grouping locale, mileage 123456 prints as "123,456 KM".
        String year        = vehicle.getYear() != null ? String.valueOf(vehicle.getYear()) : "";
        // 주행거리 — 단위(KM) 포함.
        String mileage = vehicle.getMileage() != null ? String.format("%,d KM", vehicle.getMileage()) : "";
        String ownerName   = safe(vehicle.getOwnerName());
        String ownerSsn    = safe(vehicle.getOwnerSsn());
        String ownerAddress = safe(vehicle.getOwnerAddress());
        // 신고일자: 구매일(purchasedAt) → 등록일(createdAt을 LocalDate로 변환) → 오늘
        java.time.LocalDate docDate = vehicle.getPurchasedAt() != null
                ? vehicle.getPurchasedAt()
                : (vehicle.getCreatedAt() != null
                        ? vehicle.getCreatedAt().toLocalDate()
                        : java.time.LocalDate.now());
        String date = docDate.format(DATE_FMT);

        // Each value is escaped before insertion; String.replace swaps every occurrence, so a
        // placeholder repeated in the template is filled everywhere.
        html = html.replace("{{PLATE_NO}}",       esc(plateNo));
        html = html.replace("{{VIN}}",            esc(vin));
        html = html.replace("{{VEHICLE_DESC}}",   esc(vehicleDesc));
        html = html.replace("{{YEAR}}",           esc(year));
        html = html.replace("{{MILEAGE}}",        esc(mileage));
        html = html.replace("{{OWNER_NAME}}",     esc(ownerName));
        html = html.replace("{{OWNER_SSN}}",      esc(ownerSsn));
        html = html.replace("{{OWNER_ADDRESS}}",  esc(ownerAddress));
        html = html.replace("{{DATE}}",           esc(date));
        // The stamp is inserted unescaped because it is markup itself: an empty string, a text
        // span, or an inline img.
        html = html.replace("{{OWNER_STAMP}}",    buildOwnerStamp(ownerName, ownerSeal));
        return html;
    }

    /**
     * 매도인(양도인) 인감 이미지 인라인. 성명으로 인감 이미지를 자체생성.
     * 인감 비활성화 시 빈 문자열, 생성 불가(빈 이름/생성 실패) 시 '(도장)' 표기.
     */
    private static String buildOwnerStamp(String ownerName, boolean ownerSeal) {
        if (!ownerSeal) return "";
        // ownerName arrives trimmed and possibly empty; SealImageGenerator returns null for a
        // blank name or on any drawing failure, which selects the text span below.
        byte[] seal = SealImageGenerator.generate(ownerName);
        if (seal == null) return "<span class=\"lang-ko charshape-8\">  (도장)</span>";
        // Embedding the PNG as a base64 data URI needs no base URI or file access, and the 74px
        // box fixes its printed size whatever the source resolution.
        String b64 = Base64.getEncoder().encodeToString(seal);
        return "<img src=\"data:image/png;base64," + b64 + "\" "
                + "style=\"width:74px; height:74px; vertical-align:middle; margin-left:6px;\"/>";
    }

    private byte[] renderPdf(String html) throws Exception {
        html = dalmelia.cexport.global.pdf.PdfGlyphs.normalize(html);  // 글리프 사전 정규화
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // The font is registered only when its resource exists; otherwise rendering continues
            // with the renderer's built-in fonts instead of failing.
            if (getClass().getResource(FONT_PATH) != null) {
                builder.useFont(() -> getClass().getResourceAsStream(FONT_PATH), "NanumGothic");
            }
            builder.withHtmlContent(html, "");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }

    private static String buildVehicleDesc(Vehicle vehicle) {
        String make  = safe(vehicle.getMake());
        String model = safe(vehicle.getModel());
        if (make.isBlank() && model.isBlank()) return "";
        if (make.isBlank()) return model;
        if (model.isBlank()) return make;
        return make + " " + model;
    }

    private static String safe(String v) { return v != null ? v.trim() : ""; }

    /**
     * & is replaced first so the entities produced for < and > are not escaped a second time.
     */
    private static String esc(String s) {
        if (s == null || s.isEmpty()) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
