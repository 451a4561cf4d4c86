/*
 * Builds the v2 malso application PDF, which adds a POA section with a stamp to the vehicle and
 * owner fields. The generate overloads all funnel into the four-argument form, which loads the
 * template, fills placeholders and renders, in that order. The POA party comes from the vehicle's
 * Shipper when the company is of type AGENCY and from the Company otherwise. A given stamp image
 * is embedded inline as a base64 data URI, and the applicant fields and owner phone are always
 * left blank.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.pdf.PdfGlyphs;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 말소신청서 v2 PDF (위임장 포함 양식)
 * templates/말소신청서_v2.html 기반
 *  - 신청서 본문: 차량/소유자 정보
 *  - 위임장: 수출대행사 모드면 Shipper, 아니면 Company 정보 + 도장
 */
@Slf4j
@Component
public class MalsoApplicationV2PdfGenerator {

    private static final String TEMPLATE   = "/templates/말소신청서_v2.html";
    private static final String FONT_PATH  = "/fonts/NanumGothic-Regular.ttf";
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("yyyy년  MM월  dd일");
    public static final int LARGE_STAMP_PX = 96;

    public byte[] generate(Vehicle vehicle, Company company) {
        // Chains through the three-argument overload with no stamp, so the placeholder text is
        // printed, at the normal size.
        return generate(vehicle, company, null);
    }

    /**
     * @param poaStampBytes 위임자 인감 PNG/JPEG 바이트 (없으면 「인감날인」 플레이스홀더)
     */
    public byte[] generate(Vehicle vehicle, Company company, byte[] poaStampBytes) {
        // Defaults to the 44pt stamp.
        return generate(vehicle, company, poaStampBytes, false);
    }

    /**
     * @param largeStamp true 면 위임장 도장을 96px 로 렌더
     */
    public byte[] generate(Vehicle vehicle, Company company, byte[] poaStampBytes, boolean largeStamp) {
        // A failure in any step is logged with the vehicle id and rethrown as
        // IllegalStateException carrying the cause.
        try {
            String html = loadTemplate(TEMPLATE);
            html = fillTemplate(html, vehicle, company, poaStampBytes, largeStamp);
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[MalsoApplicationV2PdfGenerator] 말소신청서 v2 PDF 생성 실패 vehicleId={}", vehicle.getId(), e);
            throw new IllegalStateException("말소신청서 v2 PDF 생성 실패", e);
        }
    }

    private String loadTemplate(String path) throws IOException {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) {
                throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            }
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            // Re-serialised as XML so the renderer receives well-formed markup before placeholders
            // are filled.
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(raw);
            doc.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    private String fillTemplate(String html, Vehicle vehicle, Company company,
                                  byte[] poaStampBytes, boolean largeStamp) {
        // --- 차량/소유자 ---
        String ownerName    = safe(vehicle.getOwnerName());
        String ownerSsn     = safe(vehicle.getOwnerSsn());
        String ownerAddress = safe(vehicle.getOwnerAddress());
        // Owner phone is never filled; its placeholder is always cleared.
        String ownerPhone   = "";
        String plateNo      = safe(vehicle.getPlateNo());
        String vin          = safe(vehicle.getVin());
        // Unlike the first form, no "km" suffix is added here: 123456 becomes "123,456" under the
        // default locale.
        String mileage      = vehicle.getMileage() != null
                                  ? String.format("%,d", vehicle.getMileage()) : "";
        String date         = LocalDate.now().format(DATE_FMT);

        html = html.replace("{{OWNER_NAME}}",    esc(ownerName));
        html = html.replace("{{OWNER_SSN}}",     esc(ownerSsn));
        html = html.replace("{{OWNER_ADDRESS}}", esc(ownerAddress));
        html = html.replace("{{OWNER_PHONE}}",   esc(ownerPhone));
        html = html.replace("{{PLATE_NO}}",      esc(plateNo));
        html = html.replace("{{VIN}}",           esc(vin));
        html = html.replace("{{MILEAGE}}",       esc(mileage));
        html = html.replace("{{DATE}}",          esc(date));

        // --- 위임장 위임자 정보 (수출대행사 모드면 Shipper, 아니면 Company) ---
        boolean isAgency = company != null && company.getType() == CompanyType.AGENCY;
        String poaName, poaRepName, poaBizNo, poaAddress;
        if (isAgency) {
            // In agency mode the vehicle's Shipper supplies the POA fields; a vehicle without a
            // Shipper gets all four blank.
            Shipper shipper = vehicle.getShipper();
            poaName    = shipper != null ? safe(shipper.getName())        : "";
            poaRepName = shipper != null ? safe(shipper.getCeoName())     : "";
            poaBizNo   = shipper != null ? safe(shipper.getBusinessNo())  : "";
            poaAddress = shipper != null ? safe(shipper.getAddress())     : "";
        } else {
            poaName    = company != null ? safe(company.getName())        : "";
            poaRepName = company != null ? safe(company.getCeoName())     : "";
            poaBizNo   = company != null ? safe(company.getBusinessNo())  : "";
            poaAddress = company != null ? safe(company.getAddress())     : "";
        }
        html = html.replace("{{POA_NAME}}",       esc(poaName));
        html = html.replace("{{POA_REP_NAME}}",   esc(poaRepName));
        html = html.replace("{{POA_BIZNO}}",      esc(poaBizNo));
        html = html.replace("{{POA_ADDRESS}}",    esc(poaAddress));
        // 위임장 도장 — largeStamp 여부에 따라 96px 또는 44pt 렌더
        html = html.replace("{{POA_STAMP_CELL}}", largeStamp ? largeStampCell(poaStampBytes)
                                                              : stampCell(poaStampBytes));

        // 신청인 성명/생년월일은 비워 둠
        html = html.replace("{{APPLICANT_NAME}}",      "");
        html = html.replace("{{APPLICANT_BIRTH}}",     "");

        return html;
    }

    private byte[] renderPdf(String html) throws Exception {
        // 유니코드 특수문자 정규화
        html = PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();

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
     * Besides turning null into blank and trimming, rewrites both enclosed-character forms to the
     * plain three-character "(주)".
     */
    private static String safe(String v) {
        if (v == null) return "";
        return v.trim()
                .replace("㈜", "(주)")
                .replace("\u3210", "(주)");
    }

    private static String esc(String s) {
        if (s == null || s.isEmpty()) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 도장 PNG/JPEG 바이트 → data URI img 태그 (44pt). 도장이 없으면 「인감날인」 텍스트
     */
    private static String stampCell(byte[] bytes) {
        // Null or empty bytes print the placeholder text at 10pt instead of an image.
        if (bytes == null || bytes.length == 0) {
            return "<p style=\"margin: 0; text-align: center;\"><span style=\"font-size: 10.0pt\">인감날인</span></p>";
        }
        // JPEG is recognised by its first two bytes 0xFF 0xD8, masked with 0xff because Java bytes
        // are signed; every other input, including arrays of two bytes or fewer, is labelled PNG.
        String mime = (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8)
                      ? "image/jpeg" : "image/png";
        // The whole image goes into a data URI, so the renderer needs no file or URL to fetch it.
        String b64 = Base64.getEncoder().encodeToString(bytes);
        return "<img src=\"data:" + mime + ";base64," + b64
                + "\" style=\"width:44pt; height:44pt; vertical-align:middle;\"/>";
    }

    /**
     * 큰 도장 셀 — 높이 0 인 div 위에 96px img 를 절대 위치로 띄워 셀 중앙에 겹침.
     * 도장이 없으면 일반 셀과 동일.
     */
    private static String largeStampCell(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            // 도장 없을 때는 일반 셀처럼 placeholder 텍스트만
            return stampCell(bytes);
        }
        // Same type detection as stampCell.
        String mime = (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8)
                      ? "image/jpeg" : "image/png";
        String b64 = Base64.getEncoder().encodeToString(bytes);
        int half = LARGE_STAMP_PX / 2;  // 96px 정사각형을 셀 중앙에 — 절반(48px)만큼 좌·위로 빼면 정중앙
        // 셀 자체를 0 높이로 두고 그 위로 절대 위치 이미지를 띄움.
        // left:50% + margin-left:-48px 로 정중앙 정렬 (96 변 → 가로/세로 중앙)
        return "<div style=\"position:relative; height:0; overflow:visible;\">"
                + "<img src=\"data:" + mime + ";base64," + b64 + "\""
                + " style=\"position:absolute; left:50%; top:-" + half + "px;"
                +         " margin-left:-" + half + "px; width:96px; height:96px;\"/>"
                + "</div>";
    }
}
